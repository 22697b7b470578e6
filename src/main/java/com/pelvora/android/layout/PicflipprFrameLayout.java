/*
 * Shows a run of pictures in a single image view. Each next picture is either the stored correct
 * bitmap or a rotated, color-filtered copy of it, and callers can ask isCorrectBitmapShown whether
 * the unaltered one is on screen. loadNext shows the prepared nextBm, records whether it was
 * correct, and starts a background task that calls randomBitmap. onPostExecute hands the result to
 * setNextBm, which marks it valid again. While that task runs, nextBmValid stays false, so
 * loadNext returns false and changes nothing. Until setCorrectBm is called, randomBitmap returns
 * null.
 */
package com.pelvora.android.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelvora.android.R;

import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;

public class PicflipprFrameLayout extends FrameLayout {

	protected static final String TAG = "PicflipprFrameLayout";
	
	Context context;

	ImageView imageView1;
	
	Bitmap nextBm;

	int _height, _width;

	private boolean clickEnabled;
	private boolean correctBitmapShown;
	private boolean nextBmCorrect;
	/**
	 * Counts the non-correct pictures produced in a row and is reset to zero whenever the correct
	 * one is chosen.
	 */
	private int countIncorrect;

	/**
	 * True while nextBm holds a picture that has not yet been displayed.
	 */
	private boolean nextBmValid;
	
	Bitmap correctBm;


	GPUImage mGPUImage;

	public PicflipprFrameLayout(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public PicflipprFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public ImageView getImage1(){
		return imageView1;
	}

	public void init() {

		Log.i("PicflipprFrameLayout", "PicflipprFrameLayout init");

		// The first picture is a fixed drawable and is marked valid, so the first loadNext has
		// something to show; it counts as not correct.
		nextBm = BitmapFactory.decodeResource(this.getResources(), R.drawable.arrow_left_blue);
		setNextBmValid(true);

		imageView1 = new ImageView(context);
		imageView1.setBackgroundResource(R.drawable.test);
		addView(imageView1);

		mGPUImage = new GPUImage(context);

		clickEnabled = true;
		correctBitmapShown = false;
		nextBmCorrect = false;
		countIncorrect = 0;
	}
	
	public boolean loadNext() {
		if(isNextBmValid()) {
			setNextBmValid(false);
			
			imageView1.setImageBitmap(nextBm);
			// This copy must happen before the task starts, because randomBitmap overwrites
			// nextBmCorrect for the following picture.
			correctBitmapShown = nextBmCorrect;
			
			nextPictureInBackground innerTask = new nextPictureInBackground();
			innerTask.execute();
			return true;
		}
		return false;
	}
	
	public boolean isNextBmValid() {
		return nextBmValid;
	}

	public void setNextBmValid(boolean nextBmValid) {
		this.nextBmValid = nextBmValid;
	}

	public boolean isClickEnabled() {
		return clickEnabled;
	}

	public void setClickEnabled(boolean clickEnabled) {
		this.clickEnabled = clickEnabled;
	}

	public Bitmap getNextBm() {
		return nextBm;
	}

	public void setNextBm(Bitmap nextBm) {
		this.nextBm = nextBm;
		nextBmValid = true;
	}

	public Bitmap getCorrectBm() {
		return correctBm;
	}

	public void setCorrectBm(Bitmap correctBm) {
		this.correctBm = correctBm;
	}

	
	private class nextPictureInBackground extends AsyncTask<Void, Void, Bitmap>
	{
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Bitmap doInBackground(Void... params) {
			// Runs off the UI thread; the picture is stored on the UI thread when done.
			return randomBitmap();
		}
		@Override
		protected void onPostExecute(Bitmap result) {
			// setNextBm re-enables loadNext
			setNextBm(result);
		}
	}
	
	/*
	 * Returns a random picture, rotated and filtered if necessary
	 */

	public Bitmap randomBitmap() {
		int pickedNumber;
		Random rand = new Random();
		Bitmap rtnval = null;

		//Roughly 1/5 chance of getting correct bitmap
		int check = rand.nextInt(5);
		
		// Show the correct bitmap on a hit or after more than four incorrect ones in a row
		if (check == 1 || countIncorrect>4) {
			// randomBitmap runs on the task's background thread, so these fields are written off
			// the UI thread.
			nextBmCorrect = true;
			countIncorrect = 0;
			rtnval = correctBm;
		} else {
			// With no correct bitmap the miss is still counted and null is returned, so the image
			// view later shows no bitmap.
			if (correctBm == null){
				nextBmCorrect = false;
				countIncorrect++;
				rtnval = correctBm;
			} else {
				nextBmCorrect = false;
				countIncorrect++;
				pickedNumber = rand.nextInt(3);
				
				Matrix matrix = new Matrix();
				
				// Gives 1 to 3, which means a 90, 180 or 270 degree turn. In 90 cases out of 100
				// the turn is applied; otherwise the copy differs only by its filter.
				int pickedrotate = rand.nextInt(3) + 1;
				if(rand.nextInt(100)<90) {
					matrix.postRotate(pickedrotate * 90);
				}
				
				// A 90 or 270 degree turn swaps the copy's width and height.
				Bitmap resizedBitmap = Bitmap.createBitmap(correctBm, 0, 0, correctBm.getWidth(), correctBm.getHeight(), matrix, true);
				
				mGPUImage.setImage(resizedBitmap);
				
				// pickedNumber is 0 to 2, so each filter is chosen about a third of the time.
				switch (pickedNumber) {					
					case 0:
						// The hue value runs from 50 to 99.
						float hue = rand.nextInt(50) + 50;
						mGPUImage.setFilter(new GPUImageHueFilter(hue));
						rtnval = mGPUImage.getBitmapWithFilterApplied();
						break;
					case 1:
						mGPUImage.setFilter(new GPUImageBrightnessFilter(0.7f));
						rtnval = mGPUImage.getBitmapWithFilterApplied();
						break;
					default:
						mGPUImage.setFilter(new GPUImageColorInvertFilter());
						rtnval = mGPUImage.getBitmapWithFilterApplied();
				}
			}
		}
		
		return rtnval;
	}

	public boolean isCorrectBitmapShown() {
		return correctBitmapShown;
	}


	public void setCorrectBitmapShown(boolean correctBitmapShown) {
		this.correctBitmapShown = correctBitmapShown;
	}


	public boolean isNextBmCorrect() {
		return nextBmCorrect;
	}


	public void setNextBmCorrect(boolean nextBmCorrect) {
		this.nextBmCorrect = nextBmCorrect;
	}


}
