/* Stand-in for MuPDF's OutlineActivityData: the outline data kept for the open document, which
 * ModPDF drops (sets to null) when it opens a new file. */
package com.artifex.mupdf;

public class OutlineActivityData {
	private static OutlineActivityData singleton;

	public static void set(OutlineActivityData data) {
		singleton = data;
	}
}
