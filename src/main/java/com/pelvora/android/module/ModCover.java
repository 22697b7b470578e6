/*
 * Shows a single cover image read from the app's assets in a fragment. newInstance records the
 * position, module id and items. onCreate runs init with the module id and application state, and
 * onCreateView decodes the fixed asset into the layout's ImageView. draw has nothing to do,
 * because the image is set once, when the view is inflated.
 */
package com.pelvora.android.module;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.pelvora.android.AppGlobals;
import com.pelvora.android.R;
import com.pelvora.android.thinProgressBar;

import java.io.IOException;
import java.io.InputStream;

public class ModCover extends ModClassF {
	protected static final String TAG = "ModCover";
	protected static final String FILENAME = "Default.png";
	WebView wv = null;
	thinProgressBar pb = null;
 
	 
	static public ModCover newInstance (int position, int moduleId, String showItems)
	{
		ModCover fragment = new ModCover();
		fragment.position = position;
		fragment.mid = ""+moduleId;
		fragment.showitems = showItems;
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.i(TAG,"onCreateView: started");
		this.v = inflater.inflate(R.layout.modcover, container, false);
	 
		ImageView iv = (ImageView)v.findViewById(R.id.cover);
		// Resolves to "ModCover/Default.png" under assets; if opening fails, the IOException is
		// logged and the image view keeps whatever the layout gives it.
		String imagePath = "ModCover/" + FILENAME;
		try {
			AssetManager mngr = getActivity().getAssets();
			InputStream in = mngr.open(imagePath); 
			iv.setImageBitmap(BitmapFactory.decodeStream(in));
			in.close();
		} catch (IOException e) {  
			e.printStackTrace();
		}
		 
		return v;
	}
 
 


	@Override
	public void draw()
	{
	} 

	public void onResume()
	{
		super.onResume();
		 
		Log.i(TAG,"onResume, mid="+mid);
        
	}	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i("** ModCover **","onCreate, should call droid mid="+mid);
	 
		// init runs in onCreate, with mid parsed back into an Integer and the application context
		// cast to AppGlobals.
		init(new Integer(mid),(AppGlobals) getActivity().getApplicationContext());
		 
	}

 
}
