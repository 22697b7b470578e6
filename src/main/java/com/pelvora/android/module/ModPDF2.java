/*
 * Shows the module's PDF, named by the "url" entry of its config, in a WebView through the public
 * Google Docs viewer instead of rendering it on the device. onCreateView inflates the web view
 * layout and wires the back button. draw then sets the page title from the AppGlobals module table
 * and loads the viewer page, so it relies on v from onCreateView. Back walks the WebView history
 * before it leaves for the parent menu module.
 */
package com.pelvora.android.module;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvora.android.AppGlobals;
import com.pelvora.android.R;
import com.pelvora.android.main;
import com.pelvora.android.thinProgressBar;

import java.util.HashMap;

import org.json.JSONException;

public class ModPDF2 extends ModClassF {

    /**
     * The tag is "ModPDF", the same as the on-device PDF module's, so log lines from both modules
     * share it.
     */
    protected static final String TAG = "ModPDF";

     /**
      * Stays null until draw runs, which is why the back button checks it before asking for
      * history.
      */
     WebView wv = null;
     thinProgressBar pb = null;
    
    String html = "Hello World";
    /**
     * mid keeps the module id as a string, and onCreate, draw and the back button turn it back
     * into an Integer key, so a non-numeric id makes new Integer throw NumberFormatException
     * there.
     */
    public static ModPDF2 newInstance(int position, int i, String showitems) {

    	ModPDF2 fragment = new ModPDF2();
        Log.i(TAG, "newInstance: fragment created");

        fragment.position = position;
        fragment.mid = ""+i;       
        fragment.showitems = showitems;

        return fragment;
    }


    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView: started");
        
        TextView text = new TextView(getActivity());
        text.setGravity(Gravity.CENTER);
        text.setText(TAG);
        text.setTextSize(20 * getResources().getDisplayMetrics().density);
        text.setPadding(20, 20, 20, 20);
        LinearLayout layout1 = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout1.setLayoutParams(lp);
        
        layout1.setGravity(Gravity.CENTER);
        layout1.addView(text);
		 
        v = inflater.inflate(
                 R.layout.defaultwebview, container, false);
        LinearLayout ll = (LinearLayout) v.findViewById(R.id.mainpage);
        ll.setOrientation(LinearLayout.VERTICAL); 
        backbutton = (ImageView) v.findViewById(R.id.backbutton);
        
        pb = (thinProgressBar) v.findViewById(R.id.pb);
        
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            	// Go back in the web history first, otherwise to the parent menu module
            	if (wv!=null && wv.canGoBack())
            	{
            	wv.goBack();
            	} else {
            	
                 AppGlobals appState = ((AppGlobals)getActivity().getApplicationContext());
                 HashMap<Integer, Module> hm = appState.getModules(); 
                  Module thisModule = hm.get(new Integer(mid));  
                 // With no web history left, back goes to the parent menu module only when this
                 // module's menu id is above 0; otherwise the tap does nothing.
                 if (thisModule.getMenu()>0) {
                                final int newmid = thisModule.getMenu();
                		getActivity().runOnUiThread(new Runnable() {
            				public void run(){
            					
                                ((main) getActivity()).gotoMid(newmid);
            				}
                		});
                 }

            	}

            }

          });
        

        return v;
    }
    
    
    public void draw() {
        Log.i(TAG, "draw, mid="+mid);
        
        if(v==null) {
        Log.e(TAG, "draw, v=null");     
        }
        
           AppGlobals appState = ((AppGlobals)getActivity().getApplicationContext());
		     HashMap<Integer, Module> hm = appState.getModules(); 
			   // The module is looked up under the same Integer key that init receives in
			   // onCreate.
			   Module mod = hm.get(new Integer(mid));
        TextView tv = (TextView) v.findViewById(
        R.id.pagetitle);
        tv.setText(mod.getTitle());
        String url="";
        // If config has no "url" entry, the JSONException is only printed and the viewer is still
        // loaded, with url left as it was set above.
        try {
			url = config.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}


        wv = (WebView) v.findViewById(R.id.webview);
        // Built-in zoom controls let the user pinch-zoom the rendered pages inside the WebView.
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setBuiltInZoomControls(true);
        
        // The document URL is passed to the Google Docs viewer as a query parameter
        String googleurl = "https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(url);
        Log.d(TAG,"Google Doc URL = "+googleurl);
        wv.loadUrl(googleurl);
    }




    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume, mid="+mid);
    }

    /**
     * init receives mid as an Integer and the application context cast to AppGlobals, so
     * newInstance must have set mid before the fragment is created.
     */
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        Log.i("** ModPDF **", "onCreate, should call droid mid="+mid);
        init(new Integer(mid), (AppGlobals)getActivity().getApplicationContext());
        }
}
