/*
 * Runs a 5 by 5 picture-flip puzzle page. It fetches a list of tagged photos, picks one at random,
 * crops it to a centered square, scales it to 320 pixels and slices it into 25 correct pieces. The
 * set-up is a chain of steps: onCreateView starts the list fetch, its completion posts
 * getNextPhoto, that starts the image fetch, and its completion posts showPics, which flips each
 * tile to a random piece. Tapping a tile runs a two-half 3D flip through applyRotation,
 * DisplayNextView, SwapViews and EndFlip, and each finished flip posts testSolved. The background
 * tasks and the main-thread handlers share photolist, dstBmp, isSolved and badAttempts.
 */
package com.pelvora.android.module;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bugsense.trace.BugSenseHandler;
import com.googlecode.flickrjandroid.Flickr;
import com.googlecode.flickrjandroid.FlickrException;
import com.googlecode.flickrjandroid.REST;
import com.googlecode.flickrjandroid.photos.PhotoList;
import com.googlecode.flickrjandroid.photos.PhotosInterface;
import com.googlecode.flickrjandroid.photos.SearchParameters;
import com.pelvora.android.AppGlobals;
import com.pelvora.android.R;
import com.pelvora.android.flip3d.Flip3dAnimation;
import com.pelvora.android.layout.PicflipprFrameLayout;
import com.pelvora.android.thinProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;

public class ModPicflippr extends ModClassF
{
	protected static final String TAG = "ModPicflippr";
	/**
	 * Counts empty photo-list results in a row; getNextPhoto refetches only while this is below 2,
	 * so one failure gets one retry and a second failure stops fetching until the view is rebuilt.
	 */
	int badAttempts;
	/**
	 * Set by testSolved when no tile is wrong and cleared by showPics for each new picture; while
	 * true, tile taps are ignored.
	 */
	boolean isSolved;
	WebView wv= null;
	thinProgressBar pb= null;
	/**
	 * Written by fetchPhotoListInBackground on its worker thread and read by getNextPhoto; stays
	 * as it was if the search throws.
	 */
	PhotoList photolist= null;
	TextView status= null;
	TextView pictitle= null;
	int picIndex;
	/**
	 * Square 320 by 320 copy of the current picture, made in fetchPhotoInBackground.onPostExecute
	 * and sliced by showPics, so showPics must only run after that assignment.
	 */
	Bitmap dstBmp;
	
	/**
	 * Length in milliseconds of each half of a flip, so a full tile flip takes 700 ms.
	 */
	protected static final int FLIP_DURATION = 350;
	/**
	 * The 25 tiles in row-major order, index = row * 5 + column counting from zero; handlers and
	 * applyRotation address tiles by this index.
	 */
	ArrayList<PicflipprFrameLayout> pfLayouts;

	/**
	 * Builds a page with its pager position, the module id kept as a decimal string and the items
	 * string; onCreateView and draw parse mid back into an Integer.
	 */
	public static ModPicflippr newInstance(int pos, int m, String showItems) 
	{
		ModPicflippr fragment = new ModPicflippr();
		Log.d(TAG, "newInstance: ModPicflippr fragment created, position="+pos);

		fragment.position= pos;  // This is page XX out of YY in the pager
		fragment.mid = ""+m;
		fragment.showitems= showItems;
		return fragment;
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		Log.e(TAG, "onCreateView: started");
		// Reset here so each newly built view gets a fresh retry allowance for the photo list.
		badAttempts = 0;

		TextView text = new TextView(getActivity());
		text.setGravity(Gravity.CENTER);
		text.setText("ModHTML");
		text.setTextSize(20 * getResources().getDisplayMetrics().density);
		text.setPadding(20, 20, 20, 20);

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		layout.setGravity(Gravity.CENTER);
		layout.addView(text);
		
		// The inflated root goes into the inherited field v, which draw also reads to set the page
		// title.
		v= inflater.inflate(R.layout.modpicflippr, container, false);		

		pfLayouts= new ArrayList<PicflipprFrameLayout>(25);
		status= (TextView) v.findViewById(R.id.status);
		pictitle= (TextView) v.findViewById(R.id.pictitle);
		
		Button nextButton = (Button)v.findViewById(R.id.nextbutton);
		// The buttons only post messages, so the work runs in the handlers on the thread whose
		// looper they were bound to when the fragment was constructed.
		nextButton.setOnClickListener(
                new View.OnClickListener() { public void onClick(View v) { Message.obtain(getNextPhoto,0,0,0).sendToTarget(); } 
                });
		
		Button solveButton = (Button)v.findViewById(R.id.solvebutton);
		solveButton.setOnClickListener(
                new View.OnClickListener() { public void onClick(View v) { Message.obtain(solve,0,0,0).sendToTarget(); } 
                });		
		
		// Each tile's tag must be its index as a decimal string, because the click listener passes
		// the tag to applyRotation, which parses it as a position in this list.
		pfLayouts.add(0, (PicflipprFrameLayout) v.findViewById(R.id.pfvf11));  // 5 rows by 5 columns
		pfLayouts.add(1, (PicflipprFrameLayout) v.findViewById(R.id.pfvf12));
		pfLayouts.add(2, (PicflipprFrameLayout) v.findViewById(R.id.pfvf13));
		pfLayouts.add(3, (PicflipprFrameLayout) v.findViewById(R.id.pfvf14));
		pfLayouts.add(4, (PicflipprFrameLayout) v.findViewById(R.id.pfvf15));
		pfLayouts.add(5, (PicflipprFrameLayout) v.findViewById(R.id.pfvf21));
		pfLayouts.add(6, (PicflipprFrameLayout) v.findViewById(R.id.pfvf22));
		pfLayouts.add(7, (PicflipprFrameLayout) v.findViewById(R.id.pfvf23));
		pfLayouts.add(8, (PicflipprFrameLayout) v.findViewById(R.id.pfvf24));
		pfLayouts.add(9, (PicflipprFrameLayout) v.findViewById(R.id.pfvf25));
		pfLayouts.add(10, (PicflipprFrameLayout) v.findViewById(R.id.pfvf31));
		pfLayouts.add(11, (PicflipprFrameLayout) v.findViewById(R.id.pfvf32));
		pfLayouts.add(12, (PicflipprFrameLayout) v.findViewById(R.id.pfvf33));
		pfLayouts.add(13, (PicflipprFrameLayout) v.findViewById(R.id.pfvf34));
		pfLayouts.add(14, (PicflipprFrameLayout) v.findViewById(R.id.pfvf35));
		pfLayouts.add(15, (PicflipprFrameLayout) v.findViewById(R.id.pfvf41));
		pfLayouts.add(16, (PicflipprFrameLayout) v.findViewById(R.id.pfvf42));
		pfLayouts.add(17, (PicflipprFrameLayout) v.findViewById(R.id.pfvf43));
		pfLayouts.add(18, (PicflipprFrameLayout) v.findViewById(R.id.pfvf44));
		pfLayouts.add(19, (PicflipprFrameLayout) v.findViewById(R.id.pfvf45));
		pfLayouts.add(20, (PicflipprFrameLayout) v.findViewById(R.id.pfvf51));
		pfLayouts.add(21, (PicflipprFrameLayout) v.findViewById(R.id.pfvf52));
		pfLayouts.add(22, (PicflipprFrameLayout) v.findViewById(R.id.pfvf53));
		pfLayouts.add(23, (PicflipprFrameLayout) v.findViewById(R.id.pfvf54));
		pfLayouts.add(24, (PicflipprFrameLayout) v.findViewById(R.id.pfvf55));
		
		for (int x= 0; x < 25; x++)
		{
			pfLayouts.get(x).setOnClickListener(
					new View.OnClickListener()
					{
						public void onClick(View view)
						{
							Log.i(TAG, " click " + view.getTag());
							// Taps are ignored once solved; taps on a tile that is already
							// flipping are rejected later, in applyRotation.
							if (!isSolved)
								applyRotation(0, 90, (String) view.getTag());
						}
					});
		}
		
		init(new Integer(mid), (AppGlobals) getActivity().getApplicationContext());
		
		// Starts the chain list fetch, getNextPhoto, image fetch, showPics; the view is returned
		// before any of it completes.
		new fetchPhotoListInBackground().execute();
		
		return v;
	}

	/**
	 * First half of a tile flip: rotates image1 from start to end degrees around its center, and
	 * DisplayNextView then carries on to SwapViews and EndFlip. Callers pass 0 and 90, so the
	 * image ends edge-on.
	 */
	private void applyRotation(float start, float end, String tag) 
	{
		int idx = Integer.parseInt(tag);
		
		// Clicks stay disabled from the start of the first half until the end of the second, so a
		// tile that is mid-flip is skipped here; this holds for the solve and showPics loops too.
		if (!pfLayouts.get(idx).isClickEnabled())
		{
			Log.i(TAG, "applyRotation, isClickEnabled false");
			return;
		}

		// Find the center of image1
		final float centerX = pfLayouts.get(idx).getImage1().getWidth() / 2.0f;
		final float centerY = pfLayouts.get(idx).getImage1().getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Flip3dAnimation rotation = new Flip3dAnimation(start, end, centerX, centerY);
		rotation.setDuration(FLIP_DURATION);
		// setFillAfter holds the tile at 90 degrees after the first half ends, keeping it
		// invisible until SwapViews starts the return rotation.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(idx));

		pfLayouts.get(idx).getImage1().startAnimation(rotation);
	}


	/**
	 * Downloads one fixed image address instead of a list entry; the result goes through the same
	 * crop, scale and slicing path as a normal game.
	 */
	public void placeImage()
	{
		Log.i(TAG, "placeImage, placeImage");
		
		try 
		{
			fetchPhotoInBackground p= new fetchPhotoInBackground();
			p.execute(new URL("http://farm9.staticflickr.com/8126/8645857184_48cb76de16_c.jpg"));
		}
		catch (MalformedURLException e) 
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * This class listens for the end of the first half of the animation. It then posts a new action that effectively swaps 
	 * the views when the container is rotated 90 degrees and thus invisible. 
	 */
	public final class DisplayNextView implements Animation.AnimationListener 
	{
		private PicflipprFrameLayout pflay;
		private int mIdx;

		/**
		 * idx is the tile's position in pfLayouts.
		 */
		public DisplayNextView(int idx) 
		{
			mIdx = idx;
		}

		@Override
		public void onAnimationStart(Animation animation) 
		{
			// Disabling clicks here is what makes applyRotation reject further taps on this tile
			// until EndFlip turns them back on.
			pfLayouts.get(mIdx).setClickEnabled(false);
		}

		@Override
		public void onAnimationEnd(Animation animation) 
		{
			// The swap is posted to the image's message queue rather than run inside this
			// callback, so it happens after the animation pass that ended the first half.
			pfLayouts.get(mIdx).getImage1().post(new SwapViews(mIdx));
		}

		@Override
		public void onAnimationRepeat(Animation animation) 
		{
			// silently ignore
		}
	}
	
	/**
	 * This class listens for the end of the second half of the animation, re-enables clicks and checks whether the puzzle is solved.
	 */
	public final class EndFlip implements Animation.AnimationListener 
	{
		private PicflipprFrameLayout pflay;
		private int mIdx;

		public EndFlip(int idx) 
		{
			mIdx = idx;
		}

		@Override
		public void onAnimationStart(Animation animation) 
		{
		}

		@Override
		public void onAnimationEnd(Animation animation) 
		{
			// Clicks come back on before testSolved runs, so a tile can be tapped again as soon as
			// it faces front.
			pfLayouts.get(mIdx).setClickEnabled(true);
			// Sent after every finished flip, so the solved check runs once per tile, e.g. 25
			// times after showPics or solve flips every tile.
			Message.obtain(testSolved,0,0,0).sendToTarget();
		}

		@Override
		public void onAnimationRepeat(Animation animation) 
		{
			// silently ignore
		}
	}
	
	/**
	 * This class is responsible for swapping the views and start the second half of the animation. 
	 */
	public final class SwapViews implements Runnable 
	{
		private PicflipprFrameLayout pflay= null;
		private int mIdx;
		ImageView image1;

		/**
		 * The tile and its image are captured when the runnable is built, at the end of the first
		 * half.
		 */
		public SwapViews(int idx) 
		{
			mIdx = idx;
			pflay = pfLayouts.get(idx);
			image1= pflay.getImage1();
		}

		public void run() 
		{
			final float centerX = image1.getWidth() / 2.0f;
			final float centerY = image1.getHeight() / 2.0f;

			// loadNext runs while the image is edge-on, so the rotation hides the content change.
			pflay.loadNext();

			// Rotates back from 90 to 0 with a decelerating curve, mirroring the accelerating
			// first half.
			Flip3dAnimation rotation = new Flip3dAnimation(90, 0, centerX, centerY);
			rotation.setDuration(FLIP_DURATION);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			rotation.setAnimationListener(new EndFlip(mIdx));

			image1.startAnimation(rotation);
		}
	}

	private class fetchPhotoInBackground extends AsyncTask<URL, Void, Bitmap> 
	{
        String result;

        protected void onPreExecute()
        {
        }

        /**
         * Downloads and decodes off the main thread; on an IOException or undecodable data the
         * result is null, which onPostExecute turns into the error dialog.
         */
        protected Bitmap doInBackground(URL... url)
        {
        		URL url1= url[0];
        		Bitmap image= null;
            try
            {
            	InputStream in = url1.openConnection().getInputStream();
            	image = BitmapFactory.decodeStream(in);
            	in.close();
            } catch (IOException e) 
            {
				e.printStackTrace();
			}
            return image;
        }

        protected void onProgressUpdate(Integer... progress)
        {
        }

        /**
         * Runs on the main thread. Crops a centered square whose side is the shorter dimension,
         * then scales it to 320 by 320.
         */
        protected void onPostExecute(Bitmap srcBmp)
        {
            if (srcBmp == null)
            {
            		DialogFragment df = new showError();
            		df.show(getFragmentManager(), "ERROR");
            }
            else
            {
            		// Example: a 640 by 480 image gives x = 320 - 240 = 80, y = 0, side 480, so
            		// the middle 480 columns are kept; a 480 by 640 image gives x = 0, y = 80
            		// instead.
            		if (srcBmp.getWidth() >= srcBmp.getHeight())
            		{
            			dstBmp = Bitmap.createBitmap(	
            					srcBmp, 
            					srcBmp.getWidth()/2 - srcBmp.getHeight()/2,
            					0,
            					srcBmp.getHeight(), 
            					srcBmp.getHeight()
            					);			
            		}
            		else
            		{
            			dstBmp = Bitmap.createBitmap(	
						srcBmp, 
						0,
						srcBmp.getHeight()/2 - srcBmp.getWidth()/2,
						srcBmp.getWidth(), 
						srcBmp.getWidth()
						);	
            		}
            		// With a fixed 320 size, the tile arithmetic in showPics divides evenly: 320 /
            		// 5 = 64 pixels per tile.
            		dstBmp= Bitmap.createScaledBitmap(dstBmp, 320, 320, false);
            		Log.e(TAG, "size getWidth = " + dstBmp.getWidth());
            		Message.obtain(showPics,0,0,0).sendToTarget();
            }
        }
    }	
	
	private class fetchPhotoListInBackground extends AsyncTask<Void, Void, Void> 
	{
        String result;

        protected void onPreExecute()
        {
        }

        /**
         * Requests the first page of up to 250 photos matching the listed tags, sorted by
         * interestingness, highest first. Failures are only logged, which leaves photolist as it
         * was.
         */
        protected Void doInBackground(Void... url)
        {
        		REST rest = null;
			try 
			{
				rest = new REST("api.flickr.com");
			} 
			catch (ParserConfigurationException e) 
			{
				e.printStackTrace();
			}
			Flickr flickr = new Flickr("YOUR_FLICKR_API_KEY", rest);
			SearchParameters searchParams = new SearchParameters();
			searchParams.setSort(SearchParameters.INTERESTINGNESS_DESC);
			String[] tags = new String[] {"Puppy", "Kitten"};
			searchParams.setTags(tags);
			
			PhotosInterface photosInterface = flickr.getPhotosInterface();
			try 
			{
				photolist = photosInterface.search(searchParams, 250, 1);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			} 
			catch (FlickrException e) 
			{
				e.printStackTrace();
			}
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
            return null;
        }

        /**
         * Runs on the main thread and always posts getNextPhoto, which decides whether to use the
         * list or retry; a usable list resets the retry counter first.
         */
        protected void onPostExecute(Void v)
        {
        		picIndex= 0;
        		if (photolist != null && photolist.getTotal() > 0)
        			badAttempts = 0;
        		Message.obtain(getNextPhoto,0,0,0).sendToTarget();
           }
    }	
	
	/**
	 * Sets the page title from the Module registered under mid. The module is looked up in the
	 * application's module map only while mod is unset. Returns early while config is null.
	 */
	@Override
	public void draw()
	{
		Log.i(TAG, "draw, mid="+mid);
	
		if (v == null)
			Log.e(TAG, "draw, v=null");
			
		if (config == null)
		{
			Log.e(TAG, "draw, config=null, returning");
			return;
		}
		
		try 
 		{
 			if (mod == null)
 			{
 				AppGlobals appState =  ((AppGlobals) getActivity().getApplicationContext());
 				HashMap<Integer, Module> hm = appState.getModules();
 				// new Integer(mid) throws NumberFormatException when mid is not a decimal integer;
 				// the catch below reports it with the mid value attached instead of letting it
 				// propagate.
 				mod = hm.get(new Integer(mid));
 			}
	           TextView tv = (TextView) v.findViewById(R.id.pagetitle);
	           tv.setText(mod.getTitle());
 		}
 		catch (NumberFormatException e) 
 		{
 	 	    HashMap<String, String> extras = new HashMap<String, String>();
 	 	   	extras.put("Module ID (mid)", "" + mid);
 	 	   	BugSenseHandler.addCrashExtraMap(extras);
 	 	   	BugSenseHandler.sendException(e);
 		}
	}
	
	
	
	/**
	 * For every tile not yet marked correct, queues its correct piece as the next bitmap and flips
	 * it. The mark is set before the flip ends, so the testSolved messages from EndFlip already
	 * count the tile as done.
	 */
	protected Handler solve= new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			for (int x= 0; x < 25; x++)
			{
				PicflipprFrameLayout pfl= pfLayouts.get(x);
				if (!pfl.isCorrectBitmapShown())
				{
					pfl.setNextBm(pfl.getCorrectBm());
					pfl.setNextBmCorrect(true);
					pfl.setCorrectBitmapShown(true);
					applyRotation(0, 90, "" + x);
				}
			}
		}		
	};
	
	/**
	 * Counts tiles not showing their correct piece; at zero it shows the solved text and sets
	 * isSolved, which blocks taps until showPics starts a new picture.
	 */
	protected Handler testSolved= new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			int count = 0;
			for (int x= 0; x < 25; x++)
			{
				PicflipprFrameLayout pfl= pfLayouts.get(x);
				if (!pfl.isCorrectBitmapShown())
					count++;
			}
			
			Log.i(TAG, "remaining incorrect = " + count);
			
			if (count == 0)
			{
				status.setText("Solved!");
				isSolved = true;
			}
		}		
	};
	
	/**
	 * With an empty or absent list, records a bad attempt and refetches only on the first one.
	 * Otherwise picks a random entry, starts downloading its medium-size image and shows its title
	 * right away.
	 */
	protected Handler getNextPhoto= new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (photolist == null || photolist.getTotal() == 0)
			{
				Log.e(TAG, "photolist null or photolist.getTotal() == 0");
				
				badAttempts++;
				
				if (badAttempts < 2)
					new fetchPhotoListInBackground().execute();
				return;
			}

			// loads the medium-size photo of a random entry
			Random rand= new Random();
			// nextInt(size) returns 0 to size - 1; with 250 entries, any index from 0 to 249.
			int pickedNumber= rand.nextInt(photolist.size());
			if (pickedNumber > photolist.size()-1)
			{
				pickedNumber= 0;
				picIndex= 0;
			}

			Log.i(TAG, "photolist pickedNumber=" + pickedNumber);
			
    			status.setText("Loading...");

    			try 
    			{
	    			new fetchPhotoInBackground().execute(new URL(photolist.get(pickedNumber).getMediumUrl()));
			} 
    			catch (MalformedURLException e) {
				e.printStackTrace();
			}
    			
    			Log.i(TAG, "getTitle: " + pickedNumber + "=" + photolist.get(pickedNumber).getTitle());
    			pictitle.setText(photolist.get(pickedNumber).getTitle());
		}		
	};
	
	/**
	 * Slices dstBmp into 25 square pieces as the tiles' correct bitmaps, then flips every tile to
	 * a random bitmap to start play.
	 */
	protected Handler showPics= new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Log.d(TAG, "showAds start with msg.what="+msg.what);

			// The tile at index i takes the square at x = (i % 5) * _width, y = (i / 5) * _width.
			// With the 320-pixel source, _width is 64, so index 7 (row 1, column 2) starts at
			// (128, 64).
			int _width = dstBmp.getWidth() / 5;
        	pfLayouts.get(0).setCorrectBm(Bitmap.createBitmap(dstBmp, 0, 0, _width, _width));
        	pfLayouts.get(1).setCorrectBm(Bitmap.createBitmap(dstBmp, _width, 0, _width, _width));
        	pfLayouts.get(2).setCorrectBm(Bitmap.createBitmap(dstBmp, _width*2, 0, _width, _width));
        	pfLayouts.get(3).setCorrectBm(Bitmap.createBitmap(dstBmp, _width*3, 0, _width, _width));
        	pfLayouts.get(4).setCorrectBm(Bitmap.createBitmap(dstBmp, _width*4, 0, _width, _width));
        	
        	pfLayouts.get(5).setCorrectBm(Bitmap.createBitmap(dstBmp, 0, _width, _width, _width));
        	pfLayouts.get(6).setCorrectBm(Bitmap.createBitmap(dstBmp, _width, _width, _width, _width));
        	pfLayouts.get(7).setCorrectBm(Bitmap.createBitmap(dstBmp, _width*2, _width, _width, _width));
        	pfLayouts.get(8).setCorrectBm(Bitmap.createBitmap(dstBmp, _width*3, _width, _width, _width));
        	pfLayouts.get(9).setCorrectBm(Bitmap.createBitmap(dstBmp, _width*4, _width, _width, _width));
        	
        	pfLayouts.get(10).setCorrectBm(Bitmap.createBitmap(dstBmp, 0, _width*2, _width, _width));
        	pfLayouts.get(11).setCorrectBm(Bitmap.createBitmap(dstBmp, _width, _width*2, _width, _width));
        	pfLayouts.get(12).setCorrectBm(Bitmap.createBitmap(dstBmp, _width*2, _width*2, _width, _width));
        	pfLayouts.get(13).setCorrectBm(Bitmap.createBitmap(dstBmp, _width*3, _width*2, _width, _width));
        	pfLayouts.get(14).setCorrectBm(Bitmap.createBitmap(dstBmp, _width*4, _width*2, _width, _width));
        	
        	pfLayouts.get(15).setCorrectBm(Bitmap.createBitmap(dstBmp, 0, _width*3, _width, _width));
        	pfLayouts.get(16).setCorrectBm(Bitmap.createBitmap(dstBmp, _width, _width*3, _width, _width));
        	pfLayouts.get(17).setCorrectBm(Bitmap.createBitmap(dstBmp, _width*2, _width*3, _width, _width));
        	pfLayouts.get(18).setCorrectBm(Bitmap.createBitmap(dstBmp, _width*3, _width*3, _width, _width));
        	pfLayouts.get(19).setCorrectBm(Bitmap.createBitmap(dstBmp, _width*4, _width*3, _width, _width));
        	
        	pfLayouts.get(20).setCorrectBm(Bitmap.createBitmap(dstBmp, 0, _width*4, _width, _width));
        	pfLayouts.get(21).setCorrectBm(Bitmap.createBitmap(dstBmp, _width, _width*4, _width, _width));
        	pfLayouts.get(22).setCorrectBm(Bitmap.createBitmap(dstBmp, _width*2, _width*4, _width, _width));
        	pfLayouts.get(23).setCorrectBm(Bitmap.createBitmap(dstBmp, _width*3, _width*4, _width, _width));
        	pfLayouts.get(24).setCorrectBm(Bitmap.createBitmap(dstBmp, _width*4, _width*4, _width, _width));

    			status.setText("Play!");
    			// Cleared before the flips so the new puzzle accepts taps; testSolved sets it
    			// again only when every tile shows its correct piece.
    			isSolved = false;  

        	for (int x= 0; x < 25; x++)
        	{
        		PicflipprFrameLayout pfl= pfLayouts.get(x);
        		
        		// The bitmap queued here is displayed once SwapViews calls loadNext halfway
        		// through the flip below.
        		pfl.setNextBm(pfl.randomBitmap());  // show a random bitmap
		    	
	        	applyRotation(0, 90, "" + x);
        	}
		}		
	};
	
	/**
	 * Error dialog shown when the image download yields no bitmap. It is a public static nested
	 * class so the framework can re-create the fragment on its own.
	 */
	public static class showError extends DialogFragment 
	{
		  @Override
		  public Dialog onCreateDialog(Bundle savedInstanceState) 
		  {
		    // Use the Builder class for convenient dialog construction
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		    builder.setMessage("ERROR:  Loading new game failed.  Make sure you have internet connection.")
		           .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
		           {
		               // Nothing to do here; the alert dialog closes itself when its positive
		               // button is pressed.
		               public void onClick(DialogInterface dialog, int id) 
		               {
		                   // User clicked OK button
		               }
		           });
		    // Create the AlertDialog object and return it
		    return builder.create();
		  }
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		Log.e(TAG, "onResume, mid="+mid);
	}

	/**
	 * Only logs on top of the base behavior; the view and game set-up happen in onCreateView.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{ 
		super.onCreate(savedInstanceState);
		Log.e(TAG, "onCreate, should call droid mid="+mid);
	}
	
}
