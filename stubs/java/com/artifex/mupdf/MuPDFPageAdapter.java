/* Stand-in for MuPDF's MuPDFPageAdapter: the adapter over a MuPDFCore's pages, one MuPDFPageView
 * per page. */
package com.artifex.mupdf;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public class MuPDFPageAdapter extends BaseAdapter {
	private final Context context;
	private final MuPDFCore core;

	public MuPDFPageAdapter(Context context, MuPDFCore core) {
		this.context = context;
		this.core = core;
	}

	public int getCount() {
		return core.countPages();
	}

	public Object getItem(int position) {
		return Integer.valueOf(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MuPDFPageView page = convertView instanceof MuPDFPageView
				? (MuPDFPageView) convertView : new MuPDFPageView(context, core);
		// Only the index is set; no page size is computed and nothing is rendered.
		page.setPage(position);
		return page;
	}
}
