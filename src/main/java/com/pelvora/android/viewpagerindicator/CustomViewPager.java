package com.pelvora.android.viewpagerindicator;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager whose paging can be switched off entirely, blocked per swipe direction, or ignored for
 * gestures that start in a band at the top of the view.
 */
public class CustomViewPager extends ViewPager {
	
	private boolean enabled;
	
	
	protected final static String TAG = "CustomViewPager";	
	
	/**
	 * Raw pixels, not density-scaled, compared against the down event's y relative to this view. A
	 * down at y=79 is in the dead zone; at y=80 it is not.
	 */
	protected final static int TOPDEADZONE = 80;
	
	private Context context;
	
	// mTouchSlop IS scaled already
	private int mTouchSlop;
	
	private float mInitialMotionX;


	private boolean mIsUnableToDrag;
	
	private boolean inDeadZone;

	private static final boolean DEBUG = false;

	private static final int INVALID_POINTER = -1;
	/**
	 * ID of the active pointer. This is used to retain consistency during
	 * drags/flings if multiple pointers are used.
	 */
	private int mActivePointerId = INVALID_POINTER;
	
	/**
	 * Set only once horizontal movement passes the slop. Left means dx < 0. Cleared on UP or
	 * CANCEL.
	 */
	boolean mIsBeingLeftDragged;
	boolean mIsBeingRightDragged;
	
	private boolean leftEnabled;
	private boolean rightEnabled;
	
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		enabled = true;
		this.rightEnabled = true;
		this.leftEnabled = true;
		
		this.mIsBeingDragged = false;
		
		this.inDeadZone = false;
		
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
	}
	
	float mLastMotionX = 0.f;
	float mLastMotionY = 0.f;

	boolean mIsBeingDragged;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i(TAG, "onTouchEvent " + "event.getActionMasked()=" + event.getActionMasked());
		// When paging is disabled the event is reported as unconsumed and ViewPager never sees it.
		// Events that no child took come here without interception, so the dead zone and the
		// blocked directions hold here too.
		final float dx = event.getX() - this.mInitialMotionX;
		if (this.inDeadZone || (dx < 0 && !this.leftEnabled) || (dx > 0 && !this.rightEnabled))
			return false;
		return enabled ? super.onTouchEvent(event) : false;
	}
	
	@Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Disabled paging never intercepts, so children receive every touch.
		if(!enabled)
			return false;
		
		
	    // Masking strips the pointer-index bits so secondary-pointer actions compare against the
	    // base constants.
	    final int action = ev.getAction() & MotionEventCompat.ACTION_MASK;
	    // Always take care of the touch gesture being complete.
	    if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
	        // Release the drag.
	        this.mIsBeingDragged = false;
	        // This reset runs before the blocking checks below, so an UP or CANCEL clears the drag
	        // state even when the method returns false.
	        this.mIsBeingLeftDragged = false;
	        this.mIsBeingRightDragged = false;
	        this.mIsUnableToDrag = false;
	        this.mActivePointerId = INVALID_POINTER;
	    }

	    // Stop here if the current drag direction is disabled or the touch
	    // started in the dead zone.
	    if (action != MotionEvent.ACTION_DOWN) {
	        // After a down, a blocked direction or a dead-zone start returns before ViewPager's
	        // own interception logic sees the event.
	        if (this.mIsBeingLeftDragged && !this.leftEnabled)
	        	return false;
	        if (this.inDeadZone)
	        	return false;
	        if (this.mIsBeingRightDragged && !this.rightEnabled)
	        	return false;
	    }

	    switch (action) {
	        case MotionEvent.ACTION_MOVE: {
	            /*
	            * Locally do absolute value. mLastMotionY is set to the y value
	            * of the down event.
	            */
	            final int activePointerId = this.mActivePointerId;
	            if (activePointerId == INVALID_POINTER) {
	                // If we don't have a valid id, the touch down wasn't on
	                // us.
	                break;
	            }

	            final int pointerIndex = MotionEventCompat.findPointerIndex(ev,
	                    activePointerId);
	            // The tracked pointer is no longer in this event, so ViewPager decides alone.
	            if (pointerIndex == -1) {
	                // If we didn't find a pointer that matches the id, give
					// up.
	                return super.onInterceptTouchEvent(ev);
	            }

	            final float x = MotionEventCompat.getX(ev, pointerIndex);
	            final float dx = x - this.mLastMotionX;
	            final float xDiff = Math.abs(dx);
	            final float y = MotionEventCompat.getY(ev, pointerIndex);
	            final float yDiff = Math.abs(y - this.mLastMotionY);
	            final int scrollX = getScrollX();
	            
	            
	            // Horizontal movement must both exceed the slop and dominate vertical movement.
	            // With slop 16, dx=-20 and dy=5 starts a left drag.
	            if (xDiff > this.mTouchSlop && xDiff > yDiff) {
	                this.mIsBeingDragged = true;
	                // Only X is re-based, so later moves measure dx from here but dy from the down
	                // point.
	                this.mLastMotionX = x;
	                
	                this.mIsBeingLeftDragged = false;
		            this.mIsBeingRightDragged = false;
		            // The slop is non-negative, so dx is never 0 here and exactly one direction
		            // flag is set.
		            if (dx < 0) {
		                this.mIsBeingLeftDragged = true;
		                if (!this.leftEnabled)
		                	return false; 
		            }
		            
		            if (dx > 0) {
		            	this.mIsBeingRightDragged = true;
		            	
		            	if (!this.rightEnabled)
		                	return false; 
		            }


	            } else if (yDiff > this.mTouchSlop) {
	                // The finger has moved enough in the vertical
	                // direction to be counted as a drag... abort
	                // any attempt to drag horizontally, to work correctly
	                // with children that have scrolling containers.
	                this.mIsUnableToDrag = true;
	                break;
	            }
	            break;
	            }

	        case MotionEvent.ACTION_DOWN: {
	            /*
	             * Remember location of down touch. ACTION_DOWN always refers to
	             * pointer index 0.
	             */
	            this.mLastMotionX = this.mInitialMotionX = ev.getX();
	            this.mLastMotionY = ev.getY();
	            
	            this.mActivePointerId = MotionEventCompat.getPointerId(ev, 0);
	            this.mIsUnableToDrag = false;
	            
	            this.inDeadZone = false;
	            
	            if (this.mLastMotionY < TOPDEADZONE) {
	            	this.inDeadZone = true;
	            }
	            else
	            	inDeadZone = false;
	            break;
	            }
	        }
	    
	    // If nothing above returned, ViewPager's own result decides interception.
	    return super.onInterceptTouchEvent(ev);    
	    }
	
	
	
	
	@Override
	public void setCurrentItem(int item) {
		Log.d(TAG, "setCurrentItem to =" + item);
		super.setCurrentItem(item);
	}
		
		
	public void setPagingEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public void setRightEnabled(boolean enabled) {
		this.rightEnabled = enabled;
	}
	
	/**
	 * Governs drags where the finger moves left (dx < 0). The new value applies from the next
	 * touch event.
	 */
	public void setLeftEnabled(boolean enabled) {
		this.leftEnabled = enabled;
	}
	

	
}
