/*
 * Shows a small calendar-page badge: a relative layout with a drawable background that holds two
 * centered text views, a bold white short month name and a large bold black day-of-month number.
 * Every constructor runs init, which builds both views and then fills them with the current time.
 * setTimeInMillis can later replace that time. The layout returns false from
 * onInterceptTouchEvent, so touches go on to its child views.
 */
package com.pelvora.android.layout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvora.android.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class CalendarView extends RelativeLayout {
    protected String TAG = "CalendarView";
    
    TextView monthView, dateView;
    
    public CalendarView(Context context) {
        super(context);
        init(context);
    }
    
    public CalendarView(Context context, AttributeSet atr) {
        super(context, atr);
        init(context);
    }
    
    public CalendarView(Context context, AttributeSet atr, int defStyle) {
        super(context, atr, defStyle);
        init(context);
    }
    
    private void init(Context context) {
        setBackgroundResource(R.drawable.calendar);
        
        /* Show Month */
        monthView = new TextView(context);
        monthView.setTextColor(getResources().getColor(R.color.White));
        monthView.setTextSize(12F);
        monthView.setGravity(Gravity.CENTER_HORIZONTAL);
        monthView.setTypeface(null, Typeface.BOLD);
        monthView.setPadding(0, 6, 0, 0);
        
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        monthView.setLayoutParams(param);
        addView(monthView);
        
        /* Show date */
        dateView = new TextView(context);
        dateView.setTextColor(getResources().getColor(R.color.Black));
        dateView.setTextSize(36F);
        dateView.setTypeface(null, Typeface.BOLD);
        dateView.setGravity(Gravity.CENTER);
        dateView.setPadding(0, 16, 0, 0);

        // Neither view has a relative rule, so both sit at the top of the layout and overlap; only
        // the date's 16-pixel top padding moves the number below the month.
        RelativeLayout.LayoutParams d = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);

        dateView.setLayoutParams(d);
        addView(dateView);
        
        // Both text views must exist before this call, because setTimeInMillis writes into them.
        setTimeInMillis(System.currentTimeMillis());
    }
    
    /*
     * Set custom time
     * */
    public void setTimeInMillis(long timeInMillis) {
        // Uses the default time zone, so the shown day depends on the device's zone.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        // Calendar.MONTH is zero-based, which matches the index into the locale's short month
        // array; for example, March gives index 2.
        String monthName = new DateFormatSymbols().getShortMonths()[cal.get(Calendar.MONTH)];
        
        // Concatenating with an empty string turns the day into text without padding, so the 7th
        // shows as "7".
        dateView.setText(cal.get(Calendar.DAY_OF_MONTH) + "");
        monthView.setText(monthName);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    };
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The superclass result is discarded. Returning false means this layout never takes a
        // touch gesture away from its children.
        super.onInterceptTouchEvent(ev);
        return false;
        
    }
}
