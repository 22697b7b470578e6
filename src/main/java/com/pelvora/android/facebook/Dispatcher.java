/*
 * Maps names to Handler classes. Each runHandler builds a new instance by reflection, gives it
 * this dispatcher and runs it at once on the caller's thread. Handlers reach the shared Activity,
 * WebView and page path through it and start one another by name, so any state kept between runs
 * lives here.
 */
package com.pelvora.android.facebook;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebView;

import java.util.HashMap;

/**
 * Runs Handler classes by name over one WebView; keeps the Graph path of the page to show.
 */
public class Dispatcher {
	private final Activity activity;
	private final WebView webView;
	private final HashMap<String, Class<? extends Handler>> handlers = new HashMap<String, Class<? extends Handler>>();
	private String page = null;

	public Dispatcher(Activity activity, WebView webView) {
		this.activity = activity;
		this.webView = webView;
	}

	public void addHandler(String name, Class<? extends Handler> handlerClass) {
		handlers.put(name, handlerClass);
	}

	public void runHandler(String name) {
		Class<? extends Handler> handlerClass = handlers.get(name);
		if (handlerClass == null) {
			Log.e("Dispatcher", "no handler named " + name);
			return;
		}
		Handler handler;
		try {
			// newInstance needs a public no-argument constructor. If the constructor is missing or
			// throws, the failure is logged and nothing runs.
			handler = handlerClass.newInstance();
		} catch (Exception e) {
			Log.e("Dispatcher", "cannot make handler " + name, e);
			return;
		}
		handler.setDispatcher(this);
		handler.run();
	}

	public void setPage(String graphPath) {
		page = graphPath;
	}

	public String getPage() {
		return page;
	}

	public Activity getActivity() {
		return activity;
	}

	public WebView getWebView() {
		return webView;
	}
}
