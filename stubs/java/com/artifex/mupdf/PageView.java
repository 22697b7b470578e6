/* Stand-in for MuPDF's PageView: the view of one page. Pages are not rendered; it is a text view
 * that MuPDFPageView fills with "Page n of N". Its text is grey until the page settles (high quality,
 * black), and it keeps the link-highlight switch. */
package com.artifex.mupdf;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class PageView extends TextView {
	private boolean linkHighlighting;

	public PageView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
		setTextColor(Color.GRAY);
	}

	public void setLinkHighlighting(boolean highlight) {
		linkHighlighting = highlight;
	}

	/** The page has settled: its text turns from grey to black. */
	public void addHq() {
		setTextColor(Color.BLACK);
	}

	public void removeHq() {
		setTextColor(Color.GRAY);
	}

	/** The page is no longer shown: drop what it shows. */
	public void releaseResources() {
		removeHq();
		setText("");
	}
}
