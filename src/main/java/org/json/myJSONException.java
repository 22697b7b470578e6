package org.json;

/**
 * Thrown by XML.toJSONObject for text it cannot read.
 */
public class myJSONException extends Exception {
	private static final long serialVersionUID = 1L;

	public myJSONException(String message) {
		super(message);
	}

	public myJSONException(String message, Throwable cause) {
		super(message, cause);
	}
}
