/*
 * Shows one page in a full-screen dialog, with the WebView above a Close button. newInstance puts
 * the url into the arguments, so it survives when the fragment is recreated. onCreate removes the
 * title bar, and onCreateView builds the layout in code and loads the url. onStart then stretches
 * the window, which only exists once the dialog is created.
 */
package com.pelvora.android.dialogfragment;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A dialog showing one url in a WebView, with a Close button.
 */
public class PopupWebview extends DialogFragment {
	private static final String TAG = "PopupWebview";
	private static final String KEY_URL = "url";

	public static PopupWebview newInstance(String url) {
		PopupWebview fragment = new PopupWebview();
		Bundle args = new Bundle();
		// The arguments bundle, unlike a field, is restored by the framework when it recreates the
		// fragment.
		args.putString(KEY_URL, url);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Theme 0 keeps the default dialog theme, so only the title bar is removed.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		String url = getArguments().getString(KEY_URL);
		Log.i(TAG, "showing " + url);

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		WebView wv = new WebView(getActivity());
		wv.getSettings().setJavaScriptEnabled(true);
		// with a WebViewClient set, links open in this WebView instead of the browser
		wv.setWebViewClient(new WebViewClient());
		// A height of 0 with weight 1 gives the WebView all the height the button leaves free.
		layout.addView(wv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		Button close = new Button(getActivity());
		close.setText("Close");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		layout.addView(close, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		wv.loadUrl(url);
		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();
		// a web page needs the whole screen, not the dialog's wrap_content size
		if (getDialog() != null) {
			getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
	}
}
