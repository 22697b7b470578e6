/*
 * Displays a Facebook page feed in a WebView, driven by a Dispatcher that switches between login,
 * stream and logout handlers. onCreateView only inflates the layout and wires the menu button.
 * draw must run after the view exists: it sets the title, configures the WebView, builds the
 * dispatcher and picks the first handler. A stored session starts on the stream, otherwise on
 * login. The back button steps back through WebView history and, once none remains, re-runs the
 * stream handler.
 */
package com.pelvora.android.module;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvora.android.R;
import com.pelvora.android.facebook.Dispatcher;
import com.pelvora.android.facebook.LoginHandler;
import com.pelvora.android.facebook.LogoutHandler;
import com.pelvora.android.facebook.Session;
import com.pelvora.android.facebook.StreamHandler;
import com.pelvora.android.main;

import org.json.JSONException;

public class ModFacebook extends ModClassF {

	WebView wv = null;
	Dispatcher dispatcher = null;
	static public ModFacebook newInstance(int moduleId, String showItems) {
		ModFacebook fragment = new ModFacebook();
		fragment.mid = "" + moduleId;
		fragment.showitems = showItems;
		return fragment;
	}

	@Override
	public void onResume() {
		super.onResume();

		Log.i("** ModFacebook **", "onResume, mid=" + mid);

	}
 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView: started");
		v = inflater.inflate(R.layout.defaultwebview, container, false);
		Button b = (Button) v.findViewById(R.id.uba_ubamenu);
		if (((main)getActivity()).hasMenuBar()) {
			b.setVisibility(View.GONE);
		}
		if (b != null)
			b.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						((main) getActivity()).toggleMenu();
					} catch (Exception E) {
					}
				}
			});
		return v;
		} 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("** ModFacebook **", "onCreate, mid=" + mid);
	}

	public void draw() {
		
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.mainpage);
		ll.setOrientation(LinearLayout.VERTICAL);
		TextView tv = (TextView) v.findViewById(R.id.pagetitle);
		// title and config come from the base class; config has to carry page_id for the feed
		// path.
		tv.setText(title);
		if (title == null || title.equals(""))
			tv.setText("Facebook");
		backbutton = (ImageView) v.findViewById(R.id.backbutton);

		backbutton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// wv is assigned further down in draw, before any click can reach this listener.
				if (wv.canGoBack() == true) {
					Log.i("webview", "canGoBack=true so going back now");
					wv.goBack();
				} else {
					Log.i("webview", "canGoBack=false");
					dispatcher.runHandler("stream");
				}
			}
		});
		wv = (WebView) v.findViewById(R.id.webview);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setWebViewClient(new myWebViewClient());
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		AppHandlerClass myhandler = new AppHandlerClass(wv);
		wv.addJavascriptInterface(myhandler, "handler");
		
		try {
			// If constructing the Dispatcher throws, the exception is dropped, dispatcher stays
			// null and all handler setup below is skipped.
			dispatcher = new Dispatcher(this.getActivity(), wv);
		} catch (Exception E) {}
		
		if (dispatcher != null) {
			// Handlers are registered as classes under a name; runHandler later picks one by that
			// same string.
			dispatcher.addHandler("login", LoginHandler.class);
			dispatcher.addHandler("stream", StreamHandler.class);
			dispatcher.addHandler("logout", LogoutHandler.class);

			try {
				Log.i(TAG, "dispatcher set page_id" + config.getString("page_id")
						+ "/feed");
				// The page path is page_id plus "/feed", so page_id 12345 gives "12345/feed"; if
				// page_id is missing, the exception is logged and setPage is not called.
				dispatcher.setPage(config.getString("page_id") + "/feed");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// reuse a stored session if there is one, otherwise log in first
			Session session = Session.restore(getActivity());
			if (session != null) {
				Log.i("** ModFacebook **", "runHandler, stream");
				dispatcher.runHandler("stream");
			} else {
				Log.i("** ModFacebook **", "runHandler, login");
				dispatcher.runHandler("login");
			}
		}
		 
	}

}
