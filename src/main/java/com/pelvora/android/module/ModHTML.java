/*
 * Shows a module's HTML, taken from the "html" key of its config, in a WebView with a loading bar,
 * a history back button and a menu button. onCreateView inflates the layout, wires the buttons and
 * passes the numeric module id to init. draw needs config; it sets the page title from the
 * application's module map, can turn contact text into links, and loads the markup. The WebView is
 * only found and set up in draw, so before then the back button does nothing.
 */
package com.pelvora.android.module;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.pelvora.android.AppGlobals;
import com.pelvora.android.R;
import com.pelvora.android.main;
import com.pelvora.android.thinProgressBar;

import java.util.HashMap;

import org.json.JSONException;

public class ModHTML extends ModClassF {

	protected static final String TAG = "ModHTML";
	private PopupWindow Popup;

	public static ModHTML newInstance(int pos, int m,String showItems) {
		ModHTML fragment = new ModHTML();
		Log.d(TAG, "newInstance: ModHTML fragment created, position=" + pos);
		fragment.position = pos;
		fragment.mid = "" + m;
		fragment.showitems = showItems;

		return fragment;

	}

	WebView wv = null;
	thinProgressBar pb = null;
	/**
	 * Keeps its last value, at first this text, when the config has no readable "html" string.
	 */
	String html = "Hello World";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e(TAG, "onCreateView: started");

		// placeholder view; built but never attached
		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		text.setText("ModHTML");
		text.setTextSize(20 * getResources().getDisplayMetrics().density);
		text.setPadding(20, 20, 20, 20);

		LinearLayout layout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(llp);
		layout.setGravity(Gravity.CENTER);
		layout.addView(text);

		v = inflater.inflate(R.layout.defaultwebview, container, false);

		LinearLayout ll = (LinearLayout) v
				.findViewById(R.id.mainpage);
		ll.setOrientation(LinearLayout.VERTICAL);

		pb = (thinProgressBar) v.findViewById(R.id.pb);

		backbutton = (ImageView) v.findViewById(R.id.backbutton);
		backbutton.setVisibility(View.GONE);
		
		backbutton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				if(wv !=null && wv.canGoBack()){
					wv.goBack();
				}
			}
		});
		
		// wire up menu button (ubamenu)
						Button b = (Button) v.findViewById(R.id.uba_ubamenu);
						// When the activity shows its own menu bar, this button is hidden but
						// keeps its listener.
						if (((main) getActivity()).hasMenuBar()) {
							b.setVisibility(View.GONE);
						}

						if (b != null) {
							b.setOnClickListener(new View.OnClickListener() {
								public void onClick(View view) {
									try {
										((main) getActivity()).toggleMenu();
									} catch (Exception e) {
										// dont care that this windows close
									}
								}
							});
						}

		init(Integer.valueOf(mid), (AppGlobals) getActivity().getApplicationContext());

		return v;
	}



	@Override
	public void draw() {
		Log.i(TAG, "draw, mid=" + mid);
		if (v == null) {
			Log.e(TAG, "draw, v=null");
		}
		
		if (config == null) {
			Log.e(TAG, "draw, config=null, returning");
			return;
		}

		// The module is looked up once and cached in mod, so later draws reuse it.
		try {

			// page title shows the module title
			if(mod == null){
				AppGlobals appState = ((AppGlobals) getActivity().getApplicationContext());
				HashMap<Integer, Module> hm = appState.getModules();
				mod = hm.get(Integer.valueOf(mid));
			}
			
			TextView tv = (TextView) v.findViewById(R.id.pagetitle);
			tv.setText(mod.getTitle());
			
		} catch (NumberFormatException e1) {
			// A non-numeric mid lands here before mod is set, so it is reported with the id
			// attached and drawing goes on without a title; mod stays null, which is why the
			// contact_widget check below tests it.
			HashMap<String, String> extras = new HashMap<String, String>();
			extras.put("Module ID (mid)", mid + "");

			BugSenseHandler.addCrashExtraMap(extras);
			BugSenseHandler.sendException(e1);

		} catch(Exception e2){
			// Any other failure is reported and ends the draw.
			BugSenseHandler.sendException(e2);
			return;
		}

		// string formatting
		try {
			html = config.getString("html");

			// For contact widgets the HTML is flattened to styled text, Linkify.ALL turns web and
			// email addresses, phone numbers and map addresses into links, and the text is turned
			// back into HTML, so tags that Html does not handle are lost.
			if(mod != null && mod.getMtype().equals("contact_widget")){
				Log.i(TAG,"===== doing contact_widget Linkify  <======");
				
				Spannable sp = new SpannableString(Html.fromHtml(html));
				Linkify.addLinks(sp, Linkify.ALL);
				html = Html.toHtml(sp);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		wv = (WebView) v.findViewById(R.id.webview);
		wv.getSettings().setJavaScriptEnabled(true);

		wv.setWebViewClient(new myWebViewClient(html, true));
		wv.getSettings().setBuiltInZoomControls(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

		AppHandlerClass hh = new AppHandlerClass(wv);
		// Page JavaScript reaches the AppHandlerClass instance under the name "handler".
		wv.addJavascriptInterface(hh, "handler");

		// wire up progress bar
		wv.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				pb.setProgress(progress);
				if (progress == 100) {
					pb.setVisibility(View.INVISIBLE);
				} else {
					pb.setVisibility(View.VISIBLE);
				}
				pb.invalidate();
			}
		});

		wv.requestFocus(View.FOCUS_DOWN);
		wv.setOnTouchListener(new View.OnTouchListener() {
			// Taking focus on each press and release lets form fields in the page get keyboard
			// input; returning false leaves the event to the WebView's own handling.
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_UP:
					if (!v.hasFocus()) {
						v.requestFocus();
					}
					break;
				}
				return false;
			}
		});

        // When hideHeader is set, the whole header, page title included, is removed.
        if( hideHeader){
        	((RelativeLayout)v.findViewById(R.id.header)).setVisibility(View.GONE);
        	Log.e("ModHTML","JUST HID THE HEADER FOR AN HTML PAGE hideHeader="+hideHeader);
        }
		
		// load the page content
		wv.loadDataWithBaseURL("file:///android_asset/", html,"text/html", "utf-8", "default://");
		wv.requestFocus(View.FOCUS_DOWN);
	}


	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "onResume, mid=" + mid);

	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.e(TAG, "onCreate, should call droid mid=" + mid);

	}

}
