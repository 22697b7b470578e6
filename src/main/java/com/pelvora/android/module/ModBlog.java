/*
 * Shows a blog page from a bundled HTML asset inside a WebView fragment, with a title bar, a menu
 * button and a back button. onCreateView inflates the layout, wires the buttons and configures the
 * WebView, then calls draw. draw looks the module up in the application's module map to set the
 * title and load the page. The back button first walks WebView history; once that runs out, it
 * asks the hosting activity to open the module's parent menu.
 */
package com.pelvora.android.module;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvora.android.AppGlobals;
import com.pelvora.android.R;
import com.pelvora.android.main;
import com.pelvora.android.thinProgressBar;

import java.util.HashMap;

public class ModBlog extends ModClassF {	
	
	WebView wv = null;
	thinProgressBar pb = null;
	
	/**
	 * mid is kept as a string, so moduleId 7 becomes "7"; later lookups turn it back into an
	 * Integer key.
	 */
	static public ModBlog newInstance (int moduleId, String showItems)
	{
		ModBlog fragment = new ModBlog();
		fragment.mid = ""+moduleId;
		fragment.showitems = showItems;
		return fragment;
	}

	@Override
	public void onResume()
	{ 
		super.onResume();

	}
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.i(TAG,"onCreateView: started");
		v = inflater.inflate(R.layout.defaultwebview, container, false);
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.mainpage);
		ll.setOrientation(LinearLayout.VERTICAL);
		backbutton = (ImageView) v.findViewById(R.id.backbutton);
		pb = (thinProgressBar)v.findViewById(R.id.pb);

		Button b = (Button) v.findViewById(R.id.uba_ubamenu);
		if(((main)getActivity()).hasMenuBar()) {
			b.setVisibility(View.GONE);
		}
		// The menu button toggles the activity's menu; any exception from the cast or the call is
		// swallowed.
		if (b != null) b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try { 
					((main)getActivity()).toggleMenu();
				} catch (Exception E) { }
			}  
		});
		backbutton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				System.out.println("CLICK back ");
				// wv is assigned further down in this method, before the view is returned, so it
				// is set by the time a click can arrive.
				if (wv.canGoBack()==	true) {
					wv.goBack();
				} else {	
					  AppGlobals appState = (AppGlobals) getActivity().getApplicationContext();
					  HashMap<Integer,Module> hm = appState.getModules();
					  final Module thisModule = hm.get(new Integer(mid));
					  
					// no more web history: return to the module's menu
					if(thisModule.getMenu()>0) {
						// A menu id of 0 or less means there is no parent menu, so the click then
						// does nothing.
						final int newmid = thisModule.getMenu();
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								((main) getActivity()).gotoMid(newmid); 
							}
						});
					}
				}
			}
		});
		  
		//  need to initialize webview here.
		wv = (WebView)v.findViewById(R.id.webview);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setBuiltInZoomControls(true);
		wv.setWebViewClient(new myWebViewClient()); 
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		AppHandlerClass myhandler = new AppHandlerClass(wv);
		wv.addJavascriptInterface(myhandler, "handler");
	       wv.setWebChromeClient(new WebChromeClient() {
	           // progress runs from 0 to 100; the bar stays visible below 100 and is hidden once
	           // the page reports 100.
	           public void onProgressChanged(WebView view, int progress) 
	           {
	           pb.setProgress(progress);    
	           if(progress == 100) pb.setVisibility(View.INVISIBLE);
	           else pb.setVisibility(View.VISIBLE);
	           pb.invalidate();
	           }
	         });

		// draw needs v, wv and mid to be set already, so it runs after all setup.
		draw();
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState); 
	}



	@Override
	public int preFetch (int mid, AppGlobals appState)
	{
		int count = 0;
		Log.i("ModBlog","=====in preFetch "+mid+"<======");
		try {  
			HashMap<Integer,Module> hm = appState.getModules();
			
			// A non-positive mid skips the lookup; an unknown mid makes mod null, and the
			// resulting exception is caught and logged.
			if(mid>0) { 
				Module mod = hm.get(mid);
				String title = mod.getJSON("title");
				
				Log.i("ModBlog","=====in init title "+title+"<======");
				
				mod.setNewcount(count);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			count=0;
		}
		// count is 0 on every path, including the one after an exception.
		return (count);
	} 
	@Override
	public void draw()
	{ 
		try { 
			AppGlobals appState = (AppGlobals) getActivity().getApplicationContext(); 
			HashMap<Integer,Module> hm = appState.getModules(); 
			/**set the module title**/
			Module mod = hm.get(new Integer(mid));
			TextView tv  = (TextView) v.findViewById(R.id.pagetitle);
			tv.setText(mod.getTitle());
		 
			// The page is read from the app's assets folder; any exception from the module lookup
			// or the load is only logged.
			wv.loadUrl("file:///android_asset/ModBlog/ModBlog.html");		 
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
