/*
 * Builds a multipart/form-data body by hand over an HttpURLConnection opened in the constructor.
 * post writes each field or file part after a boundary line, adds the closing boundary, closes the
 * body and returns the response stream. Each instance can post only once, because the connection's
 * output is closed after the first body. The static post makes a new instance for each call.
 */
package com.pelvora.android.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sends a multipart/form-data POST and hands back the response stream. A String (or any other
 * value) is sent as a form field, a File as a file part; a File that does not exist is left out.
 */
public class ClientHttpRequest {
	private final HttpURLConnection connection;
	/**
	 * Taken from the nanosecond clock in hex, so separate requests get different separators.
	 */
	private final String boundary = "----pelvora" + Long.toHexString(System.nanoTime());

	public ClientHttpRequest(URL url) throws IOException {
		connection = (HttpURLConnection) url.openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	public InputStream post() throws IOException {
		return post(new Object[0]);
	}

	/** nameValuePairs: name, value, name, value... */
	public InputStream post(Object[] nameValuePairs) throws IOException {
		OutputStream os = connection.getOutputStream();
		try {
			// The test i + 1 < length drops a trailing name that has no value, for example 5
			// entries give 2 pairs.
			for (int i = 0; i + 1 < nameValuePairs.length; i += 2) {
				String name = String.valueOf(nameValuePairs[i]);
				Object value = nameValuePairs[i + 1];
				if (value instanceof File) {
					File file = (File) value;
					// isFile is false for a missing path and for a directory, so both are skipped.
					if (!file.isFile())
						continue;
					// The type is guessed from the file extension, and an unknown extension falls
					// back to a generic binary type.
					String type = URLConnection.guessContentTypeFromName(file.getName());
					if (type == null)
						type = "application/octet-stream";
					write(os, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
							+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: " + type + "\r\n\r\n");
					InputStream in = new FileInputStream(file);
					try {
						byte[] buf = new byte[8192];
						int len;
						while ((len = in.read(buf)) != -1)
							os.write(buf, 0, len);
					} finally {
						in.close();
					}
					// This CRLF ends the file bytes before the next boundary line.
					write(os, "\r\n");
				} else if (value != null) {
					// Reached only for a non-null value, which is sent as its toString text. A
					// null value leaves the name out.
					write(os, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name
							+ "\"\r\n\r\n" + value + "\r\n");
				}
			}
			// The closing boundary ends in two dashes. It is written even with no parts, so post()
			// sends an empty form.
			write(os, "--" + boundary + "--\r\n");
		} finally {
			os.close();
		}
		// For an error status such as 404, getInputStream throws an IOException, so callers get an
		// exception and not the error body.
		return connection.getInputStream();
	}

	public static InputStream post(URL url, Object[] nameValuePairs) throws IOException {
		return new ClientHttpRequest(url).post(nameValuePairs);
	}

	private static void write(OutputStream os, String s) throws IOException {
		// Header and field text is always encoded as UTF-8.
		os.write(s.getBytes("UTF-8"));
	}
}
