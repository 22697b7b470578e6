/*
 * Makes blocking HTTP requests with Apache HttpClient and turns response bodies into text or
 * bytes. get returns the body as a String and getByte returns it as a byte array; each builds a
 * new DefaultHttpClient per call. head stores the response headers in a static field that
 * getHeader reads afterwards, so getHeader must follow a head call and reflects whichever head
 * call ran last in the process. Network errors are printed and turned into an empty string, null
 * or a null header array instead of being thrown.
 */
package com.pelvora.android.utility;

import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class FetchURL {
	static Header[] headers;
	static String result = "";

	/**
	 * Reads line by line and appends "\n" after each line, so "\r\n" endings become "\n" and any
	 * non-empty result ends with a newline. Uses the platform default charset. Returns "" for a
	 * null stream or a read error, and closes the stream in both the success and error cases.
	 */
	public static String convertStreamToString(InputStream is) {

		if (is == null)
			return "";

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();

	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns -1; the stream is not closed here.
	 */
	public static byte[] getBytesFromInputStream(InputStream is)
			throws IOException {
		byte[] buf;

		// a ByteArrayInputStream reports its full size, so read it at once
		if (is instanceof ByteArrayInputStream) {
			int size = is.available();
			buf = new byte[size];
			is.read(buf, 0, size);
			return buf;
		}

		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		buf = new byte[1024];

		while (true) {

			int len = is.read(buf, 0, buf.length);
			if (len == -1) {
				break;
			}
			bos.write(buf, 0, len);
		}
		buf = bos.toByteArray();
		return buf;
	}

	public static Header[] head(String url) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpHead httpget = new HttpHead(url);
		// Resetting first makes a failed request leave null rather than the previous call's
		// headers, and getHeader then returns "".
		headers = null;
		try {
			HttpResponse response = httpclient.execute(httpget);
			headers = response.getAllHeaders();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return headers;
	}

	/**
	 * Matching ignores case, and the last matching header wins; an absent header gives "".
	 */
	public static String getHeader(String headerName) {
		String value = "";
		if (headers != null)
			for (int x = 0; x < headers.length; x++) {
				if (headers[x].getName().equalsIgnoreCase(headerName))
					value = headers[x].getValue();
			}
		else {
			return "";

		}
		return value;
	}

	/**
	 * A URL that cannot be parsed returns "" without any request. The status code is not checked,
	 * so the body of any response, error pages included, is returned; a response with no entity or
	 * an I/O failure gives "".
	 */
	public static String get(String url) {
		String result = "";

		HttpClient httpclient = new DefaultHttpClient();

		URI u = null;

		try {
			u = new URI(url);
		} catch (URISyntaxException e1) {
			Log.e("FETCH", "caught a bad url error: " + e1.toString());
			e1.printStackTrace();
			return "";
		}
		HttpGet httpget = new HttpGet(u);

		try {
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				result = FetchURL.convertStreamToString(instream);
				instream.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns null when the request fails or the response carries no entity.
	 */
	public static byte[] getByte(String url) {
		byte[] buf = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(url);

		try {
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				InputStream instream = entity.getContent();
				System.out.println("instream size = " + instream.available());
				buf = FetchURL.getBytesFromInputStream(instream);
				instream.close();
				System.out.println(url + "BUF size = " + buf.length);
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return buf;
	}

}
