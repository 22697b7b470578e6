/* Stand-in for MuPDF's MuPDFCore: it opens a PDF file and counts its pages (the page objects,
 * "/Type /Page" not followed by "s", in the file's bytes). Pages are not rendered. */
package com.artifex.mupdf;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MuPDFCore {
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![s\\w])");
	private int pageCount;

	public MuPDFCore(String path) throws Exception {
		open(path);
	}

	/** Reads the file at path; it throws if the file cannot be read or is not a PDF. */
	public void open(String path) throws Exception {
		String text = new String(read(path), "ISO-8859-1");
		if (!text.startsWith("%PDF")) throw new Exception("not a PDF file: " + path);
		int n = 0;
		for (Matcher m = PAGE.matcher(text); m.find(); ) n++;
		pageCount = n;
	}

	public int countPages() {
		return pageCount;
	}

	private static byte[] read(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[16384];
			for (int len; (len = in.read(buf)) != -1; ) out.write(buf, 0, len);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
