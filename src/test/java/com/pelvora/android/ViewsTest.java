/*
 * Robolectric tests of small views: calendar labels, the clearable edit text, thin progress bar
 * drawing, the custom pager's dead zone and direction switches, the slide animations, the test
 * fragment adapter and the etiquette app's start activity. Each test gets its own set-up
 * FragmentActivity to host views.
 */
package com.pelvora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelvora.android.layout.CalendarView;
import com.pelvora.android.module.ModUnimplemented;
import com.pelvora.android.utility.Animations;
import com.pelvora.android.utility.ClearableEditText;
import com.pelvora.android.viewpagerindicator.CustomViewPager;
import com.pelvora.etiquettebites.MainActivity;

import java.time.Duration;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
	FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();

	@Test
	public void calendarShowsMonthAndDay() {
		CalendarView v = new CalendarView(a);
		Calendar c = Calendar.getInstance();
		c.set(2026, Calendar.MARCH, 5, 12, 0);
		v.setTimeInMillis(c.getTimeInMillis());
		// The first child shows the short month and the second shows the day.
		assertEquals("Mar 5", ((TextView) v.getChildAt(0)).getText() + " " + ((TextView) v.getChildAt(1)).getText());
	}

	@Test
	public void clearButtonClearsTextAndTag() {
		ClearableEditText e = new ClearableEditText(a);
		e.setText("hello");
		e.setTag("picked");
		// The clear button empties the text and also drops the tag.
		e.findViewById(R.id.clearButton).performClick();
		assertEquals("", e.getText().toString());
		assertNull(e.getTag());
	}

	@Test
	public void progressBarDrawsToProgress() {
		thinProgressBar p = new thinProgressBar(a);
		p.setProgress(50);
		Canvas c = new Canvas();
		p.draw(c);
		ShadowLegacyCanvas s = Shadow.extract(c);
		ShadowCanvas.LinePaintHistoryEvent track = s.getDrawnLine(0), bar = s.getDrawnLine(1);
		// The track runs from 32 to 288, a width of 256, so at progress 50 the bar ends at 32 +
		// 0.5 × 256 = 160 and is drawn fully opaque (alpha 255).
		assertEquals("32.0-288.0 32.0-160.0 255", track.startX + "-" + track.stopX + " " + bar.startX + "-" + bar.stopX + " " + bar.paint.getAlpha());
	}

	/**
	 * Reports whether the pager intercepted the down or the move; the up only ends the gesture, so
	 * its result is ignored.
	 */
	boolean drag(CustomViewPager p, float y, float dx) {
		long t = SystemClock.uptimeMillis();
		boolean r = p.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
		r |= p.onInterceptTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200 + dx, y, 0));
		p.onInterceptTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 + dx, y, 0));
		return r;
	}

	/** A swipe that the pages do not take, so it reaches the pager's own touch handling; gives the page it ends on. */
	int swipe(CustomViewPager p, float y, float dx) {
		long t = SystemClock.uptimeMillis();
		p.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, y, 0));
		for (int i = 1; i <= 5; i++)
			p.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 200 + dx * i / 5, y, 0));
		p.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 200 + dx, y, 0));
		int page = p.getCurrentItem();
		// Back to the middle page without animation, so every swipe starts from page 1.
		p.setCurrentItem(1, false);
		return page;
	}

	@Test
	public void pagerDeadZoneAndDirections() {
		CustomViewPager p = new CustomViewPager(a, null);
		p.setAdapter(new PagerAdapter() {
			public int getCount() { return 3; }
			public boolean isViewFromObject(View v, Object o) { return v == o; }
			public Object instantiateItem(ViewGroup c, int i) { View v = new View(a); c.addView(v); return v; }
			public void destroyItem(ViewGroup c, int i, Object o) { c.removeView((View) o); }
		});
		a.setContentView(p);
		// Starting on the middle page leaves room to move both ways.
		p.setCurrentItem(1);
		// Lets the pager lay out its pages before any touch is sent.
		shadowOf(Looper.getMainLooper()).idle();
		// Drags at y 200 are taken both ways; at y 40 and 79 they are not, and at y 80 they are,
		// so touches with y below 80 fall in a dead zone.
		assertEquals("true true false false true", drag(p, 200, -60) + " " + drag(p, 200, 60) + " " + drag(p, 40, -60) + " " + drag(p, 79, 60) + " " + drag(p, 80, 60));
		// A leftward swipe of 150 at y 200 ends on page 2; the same swipe inside the dead zone
		// stays on page 1.
		assertEquals("2 1", swipe(p, 200, -150) + " " + swipe(p, 40, -150));
		p.setLeftEnabled(false);
		// With left disabled, a leftward finger move (negative dx) is no longer intercepted, while
		// a rightward one still is.
		assertEquals("false true", drag(p, 200, -60) + " " + drag(p, 200, 60));
		assertEquals("1 0", swipe(p, 200, -150) + " " + swipe(p, 200, 150));
		p.setLeftEnabled(true);
		p.setRightEnabled(false);
		assertEquals("true false", drag(p, 200, -60) + " " + drag(p, 200, 60));
		// Paging disabled blocks even a direction that is still enabled.
		p.setPagingEnabled(false);
		assertFalse(drag(p, 200, -60));
	}

	@Test
	public void slideDownShowsSlideUpHides() {
		FrameLayout root = new FrameLayout(a);
		FrameLayout bar = new FrameLayout(a);
		root.addView(bar, 300, 60);
		a.setContentView(root);
		bar.setVisibility(View.GONE);
		new Animations().slideDown(bar, a);
		// 1000 ms of idling lets the animation finish before visibility is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.VISIBLE, bar.getVisibility());
		new Animations().slideUp(bar, a);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void etiquetteStartsAndTestPages() {
		Activity e = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertFalse(e.isFinishing());
		TestFragmentAdapter t = new TestFragmentAdapter(a.getSupportFragmentManager());
		assertTrue(t.getItem(3) instanceof ModUnimplemented);
		t.addItem("Last");
		// Titles come out in upper case, and addItem appends one page, giving a count of 4 and
		// titles THIS, IS, A and LAST.
		assertEquals("4 THIS IS A LAST", t.getCount() + " " + t.getPageTitle(0) + " " + t.getPageTitle(1) + " " + t.getPageTitle(2) + " " + t.getPageTitle(3));
		t.setCount(6);
		t.addItem("Sixth");
		// After setCount(6), the added item takes position 5.
		assertEquals("SIXTH", t.getPageTitle(5));
	}
}
