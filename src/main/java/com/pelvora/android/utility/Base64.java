package com.pelvora.android.utility;

import java.io.IOException;

/**
 * Decodes standard Base64 text (icon64 and pictures in the config and conversation data).
 */
public class Base64 {

	/**
	 * Whitespace (line breaks included) is skipped; padding may be left off. Anything else that is
	 * not in the standard alphabet gives an IOException.
	 */
	public static byte[] decode(String s) throws IOException {
		if (s == null)
			throw new IOException("Base64: no text to decode");
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (!Character.isWhitespace(c))
				sb.append(c);
		}
		try {
			return java.util.Base64.getDecoder().decode(sb.toString());
		} catch (IllegalArgumentException e) {
			throw new IOException("Base64: " + e.getMessage(), e);
		}
	}
}
