/*
 * Shows a Flickr photo set as a strip of thumbnails under a large image switcher. draw starts
 * loadFlickrInBackground, which fetches the JSON list off the UI thread into the shared photos
 * array. Its onPostExecute then posts a message to showFlickrHandler, which attaches an
 * ImageAdapter to the gallery. The adapter loads each thumbnail from its url_t, and tapping one
 * starts fetchPhotoInBackground, which loads the url_m image and hands it to the switcher.
 * onCreateView must run before draw, because draw and the handler read their views from v.
 */
package com.pelvora.android.module;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.pelvora.android.R;
import com.pelvora.android.main;
import com.pelvora.android.thinProgressBar;
import com.pelvora.android.utility.DrawableManager;
import com.pelvora.android.utility.FetchURL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModFlickr extends ModClassF implements ViewSwitcher.ViewFactory {
	
 
	/**
	 * The large view; its child views are created by makeView through setFactory.
	 */
	ImageSwitcher imageSwitcher = null;
	// references to our images

	JSONArray photos = new JSONArray();
	/**
	 * Loader used by fetchPhotoInBackground; ImageAdapter keeps its own separate instance.
	 */
	DrawableManager dm = new DrawableManager();

	
	thinProgressBar pb = null;    
	
	static public ModFlickr newInstance (int moduleId, String showItems)
	{ 
		ModFlickr fragment = new ModFlickr();
		fragment.mid = ""+moduleId;
		fragment.showitems = showItems;
		return fragment;
	} 
 
	

	@Override
	public void draw()
	{
		Log.i(TAG,"draw, mid="+mid);  
		TextView tv = (TextView) v.findViewById(R.id.pagetitle);
		tv.setText(title);
		backbutton = (ImageView) v.findViewById(R.id.backbutton);
		pb = (thinProgressBar)v.findViewById(R.id.pb);
		backbutton.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				System.out.println("CLICK back ");
					
			}
		});
		// Each draw call starts a new load task, which replaces photos and rebuilds the gallery
		// adapter when it finishes.
		new loadFlickrInBackground().execute();
		 
	}

	public void onResume() {
		super.onResume();

		Log.i("** ModFlickr **", "onResume, mid=" + mid);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		 
		Log.i(TAG,"onCreateView: started");
		this.v = inflater.inflate(R.layout.modflickr, container, false);
		LinearLayout ll = (LinearLayout) v.findViewById(R.id.mainpage);
		ll.setOrientation(LinearLayout.VERTICAL);
		
		imageSwitcher = (ImageSwitcher)v.findViewById(R.id.switcher1);
		// The factory is set before anything is shown, so the switcher can create its ImageViews
		// through makeView.
		imageSwitcher.setFactory(this);
		imageSwitcher.setInAnimation(AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.fade_in));
		imageSwitcher.setOutAnimation(AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.fade_out));
		Button b = (Button) v.findViewById(R.id.uba_ubamenu);
		if(((main)getActivity()).hasMenuBar()) {
			b.setVisibility(View.GONE);
		}
		if (b != null) b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try { 
					((main)getActivity()).toggleMenu();
				} catch (Exception E) { }
			}  
		});
	 
		return v;
	} 

	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState); 
	}

	@Override
	public View makeView() {
		ImageView i = new ImageView(getActivity());
		// A black background fills the space around letterboxed photos, and FIT_CENTER keeps the
		// whole photo visible.
		i.setBackgroundColor(0xFF000000);
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		i.setLayoutParams(new ImageSwitcher.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));  
		return i;
		
	}
	public class ImageAdapter extends BaseAdapter {
		DrawableManager dm = new DrawableManager();
		private Context context;
		private int itemBackground;

		public ImageAdapter(Context c) {
			context = c; 
		}

		/** Returns the amount of images we have defined. */
		public int getCount() {
			// The adapter is created only after the load task has run; photos stays empty when the
			// list could not be read.
			return photos.length();
		}

		/* Use the array-Positions as unique IDs */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(context);

			// If the entry or its url_t is missing, the empty string is passed on to the loader.
			String url_t = "";
			try {
				url_t = photos.getJSONObject(position).getString("url_t");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			dm.fetchDrawableOnThread(url_t, imageView);
			imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			// Each thumbnail is a 75 by 75 cell, with the image scaled down to fit inside it.
			imageView.setLayoutParams(new Gallery.LayoutParams(75, 75));
			imageView.setBackgroundResource(itemBackground);
			return imageView;

		}

	}

	
	/**
	 * The handler is bound to the looper of the thread that constructs the fragment; the message's
	 * contents are never read, only its arrival.
	 */
	protected Handler showFlickrHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Log.d(getClass().getSimpleName(), "showFlickr=");
			final Gallery gallery = (Gallery) v.findViewById(R.id.gallery1);
			gallery.setAdapter(new ImageAdapter(getActivity()));

			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView parent, View v, int position,
						long id) {
					Log.d(TAG,
							"clicked on image=" + position);
					String url_m = "";
					try {
						// position indexes photos directly, matching the adapter's item ids; a
						// missing url_m leaves an empty URL for the fetch.
						url_m = photos.getJSONObject(position).getString(
								"url_m");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					new fetchPhotoInBackground().execute(url_m); 
				}
			});
		} 
	};
	private class loadFlickrInBackground extends AsyncTask<String, Void, Void> {
		String result;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... urls) {
			String apiurl = "http://api.flickr.com/services/rest?method=flickr.photosets.getPhotos&api_key=YOUR_FLICKR_API_KEY&photoset_id=72157624663431477&extras=url_t,url_m&format=json&nojsoncallback=1";
			// A missing apiurl key is logged and the built-in URL is kept; a configured value
			// shorter than two characters also falls back to it.
			try {
				apiurl = config.getString("apiurl");
			} catch (JSONException e1) {
				Log.e(TAG, "apiurl not set in Flickr config");
				e1.printStackTrace();
			}
			Log.i("**ModFlickr**", "apiurl=" + apiurl);
			if (apiurl == null || apiurl.length() < 2)
				apiurl = "http://api.flickr.com/services/rest?method=flickr.photosets.getPhotos&api_key=YOUR_FLICKR_API_KEY&photoset_id=72157624663431477&extras=url_t,url_m&format=json&nojsoncallback=1";
			// The fetch runs on this background thread; if the result does not parse as JSON, the
			// exception is caught and photos keeps its previous contents.
			String result = FetchURL.get(apiurl);
			try {
				JSONObject appJSON = new JSONObject(result);
				JSONObject photoset = appJSON.optJSONObject("photoset");
				// Accepts the photo array under either "photoset" or "photos"; with neither this throws.
				if (photoset == null)
					photoset = appJSON.getJSONObject("photos");
				// photos is replaced as a whole here and is read by the adapter on the UI thread
				// after onPostExecute.
				photos = photoset.getJSONArray("photo");
				// If the array is empty, this read throws and the exception is caught, but photos
				// has already been replaced.
				String url_t = photos.getJSONObject(0).getString("url_t");

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Void responseObj) {
			// Runs on the UI thread; the message only signals that loading ended, whether it
			// succeeded or not.
			Message.obtain(showFlickrHandler, 1, 0, 0).sendToTarget();

		}

	}

	
 
	private class fetchPhotoInBackground extends AsyncTask<String, Void, Void> {
		Drawable d;

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Void doInBackground(String... urls) {
			Log.i("**  fetchPhotoInBackground**", "URL = " + urls[0]);
			// The download happens on the background thread, and the drawable is passed to
			// onPostExecute through field d.
			d = dm.fetchDrawable(urls[0]); 
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		@Override
		protected void onPostExecute(Void responseObj) {  
			imageSwitcher.setImageDrawable(d);

		}

	}
}
