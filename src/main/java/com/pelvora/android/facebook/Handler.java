package com.pelvora.android.facebook;

import android.app.Activity;
import android.webkit.WebView;

/**
 * One step of the Facebook page (login, stream, logout), made and run by the Dispatcher.
 */
public abstract class Handler {
	protected Dispatcher dispatcher;

	public void setDispatcher(Dispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	public Activity getActivity() {
		return dispatcher.getActivity();
	}

	public WebView getWebView() {
		return dispatcher.getWebView();
	}

	public abstract void run();

	/** Shows an HTML body in the WebView, on the UI thread. */
	protected void showHtml(final String body) {
		final String html = "<html><head><meta name=\"viewport\" content=\"width=device-width\"/>"
				+ "<style>body{font-family:sans-serif;margin:8px}.post{border-bottom:1px solid #ccc;padding:6px 0}"
				+ ".time{color:#888;font-size:small}img{max-width:100%}</style></head><body>" + body + "</body></html>";
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				getWebView().loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
			}
		});
	}

	public static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&#39;");
	}
}
