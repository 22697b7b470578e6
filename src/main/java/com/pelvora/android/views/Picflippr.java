/*
 * Shows one bitmap and three randomly altered copies in a ViewFlipper of four ImageViews, flipping
 * with an animation on each tap. init adds the children in order, so child indices 0 to 3 are
 * imageView1 to imageView4. setBitmap puts the original in child 0 and fills children 1 to 3
 * through randomBitmap. randomBitmap reuses the GPUImage that setBitmap creates, so setBitmap must
 * run first. solve jumps to child 3 and then runs the flip transition.
 */
package com.pelvora.android.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.tekle.oss.android.animation.AnimationFactory;
import com.pelvora.android.R;

import java.util.Random;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;

public class Picflippr extends ViewFlipper {
	
	protected final static String TAG = "Picflippr";
	
	Context context;
	
	ImageView imageView1;
	ImageView imageView2;
	ImageView imageView3;
	ImageView imageView4;
	
	int _width;
	int _height;
	
    GPUImage mGPUImage;
	
	public Picflippr(Context context, AttributeSet attrs) {
		super(context, attrs);
		
    	this.context = context;
	    
    	init();
    }
	
	public Picflippr(Context context) {
		super(context);
		
    	this.context = context;
	    
    	init();
    	
    	_width = 256;
    }

	
	/**
	 * Both constructors call this, and every child gets the same background drawable until
	 * setBitmap supplies images.
	 */
	public void init() {
    	
	    // We use ImageViews to show current and transitioning images.
	    imageView1 = new ImageView(context);
	    imageView1.setBackgroundResource(R.drawable.arrow_left_blue);	   
	    addView(imageView1);
	    imageView2 = new ImageView(context);
	    imageView2.setBackgroundResource(R.drawable.arrow_left_blue);	   
	    addView(imageView2);
	    imageView3 = new ImageView(context);
	    imageView3.setBackgroundResource(R.drawable.arrow_left_blue);	   
	    addView(imageView3);
	    imageView4 = new ImageView(context);
	    imageView4.setBackgroundResource(R.drawable.arrow_left_blue);	   
	    addView(imageView4);
		
	    
	 // Animation listener that gets notified when the flip animation is done
	    Animation.AnimationListener al = new Animation.AnimationListener() {
	    	
	    	
	        @Override
	        public void onAnimationStart(Animation animation) {}
	        
	        @Override
	        public void onAnimationRepeat(Animation animation) {}
	        
	        @Override
	        public void onAnimationEnd(Animation animation) {
	            Log.i(TAG, "animation done");
	        }
	    };
	    
	    // Clicking the ViewFlipper flips to the next image
        final Picflippr picflippr = this;
	    // The listener al is passed to every tap-triggered flip, so the end of each such animation
	    // is logged.
	    setOnClickListener(new OnClickListener() {
	    	public void onClick(View view) {
	    		AnimationFactory.flipTransition( picflippr, AnimationFactory.FlipDirection.LEFT_RIGHT, al);
	    	}
	    });
	}
	
	public void solve() {
		setDisplayedChild(3);
		AnimationFactory.flipTransition( this, AnimationFactory.FlipDirection.LEFT_RIGHT, null);
	}
	
	
	public void setBitmap(Bitmap bm) {
		
		

		// nextInt(3) yields 0, 1 or 2, so the first child shown is never imageView4; for example,
		// 2 shows imageView3.
		Random rand = new Random();
		int pickedNumber = rand.nextInt(3);
		this.setDisplayedChild(pickedNumber);
		imageView1.setImageBitmap(bm);
		
		// Each call makes a new GPUImage, and randomBitmap depends on it being set here before the
		// three calls below.
		mGPUImage = new GPUImage(context);
        
        mGPUImage.setImage(bm);
		
		imageView2.setImageBitmap(randomBitmap(bm));
		imageView3.setImageBitmap(randomBitmap(bm));
		imageView4.setImageBitmap(randomBitmap(bm));
	}
	
	public Bitmap randomBitmap(Bitmap bm){
		Random rand = new Random();
		
		Bitmap bitmap;
		
		int pickedNumber = rand.nextInt(3);
		
		Matrix matrix = new Matrix();
		
		// pickedrotate is 0, 1 or 2, giving 0, 90 or 180 degrees, so a pick of 0 leaves the image
		// unrotated even in the rotate branch.
		int pickedrotate = rand.nextInt(3);
		
		// Only values 0 to 24 out of 0 to 99 rotate, about one call in four.
		int percentDistortion = rand.nextInt(100);
		if (percentDistortion < 25)
			matrix.postRotate(90*pickedrotate);
		
		// With no rotation the copy keeps the original size, while a 90 degree turn swaps width
		// and height, so 200x100 becomes 100x200.
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
        
        mGPUImage.setImage(resizedBitmap);
        
		// 0 applies the hue filter, 1 the brightness filter and 2 falls to default for color
		// inversion, each about a third of the time.
		switch (pickedNumber) { 
		    case 0:
		    	mGPUImage.setFilter(new GPUImageHueFilter(0.2f));
		    	bitmap = mGPUImage.getBitmapWithFilterApplied();
		    	break;  
		    case 1:
		    	mGPUImage.setFilter(new
		    	GPUImageBrightnessFilter(0.6f));
		    	bitmap = mGPUImage.getBitmapWithFilterApplied();
		    	break;
		    default:      
		    	mGPUImage.setFilter(new GPUImageColorInvertFilter());
		    	bitmap = mGPUImage.getBitmapWithFilterApplied();
		    	break;
		}
		
		return bitmap;
	}
}
