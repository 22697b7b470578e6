/* Stand-in for MuPDF's MuPDFPageView: the PageView of one page of a MuPDFCore, showing
 * "Page n of N" in place of the rendered page. */
package com.artifex.mupdf;

import android.content.Context;

public class MuPDFPageView extends PageView {
	private final MuPDFCore core;

	public MuPDFPageView(Context context, MuPDFCore core) {
		super(context);
		this.core = core;
	}

	/** Shows page index (0-based). */
	public void setPage(int index) {
		setText("Page " + (index + 1) + " of " + core.countPages());
	}
}
