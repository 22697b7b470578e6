/*
 * Robolectric tests of the sliding menu and page navigation built from a saved config. The menu
 * starts closed, opens by itself after a delay, and toggles with the selector and with the menu
 * key; rows show icons, and clicking a ModMenu row hides or shows its child rows. Tapping a row or
 * an indicator button moves the pager and sends a view event to both trackers.
 */
package com.pelvora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelvora.android.viewpagerindicator.ButtonPageIndicator;
import com.pelvora.stubs.Phone;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Given to module 2 as its icon64; the test checks only that a drawable results.
	 */
	static final String ICON64 = "iVBORw0KGgoAAAANSUhEUgAAABAAAAAQCAIAAACQkWg2AAAAFklEQVR42mPQWBBFEmIY1TCqYfhqAAD7BSIQODC4WgAAAABJRU5ErkJggg==";

	static main start() throws Exception {
		// Sub sits under More through menu 2; the first replace adds icon64 to mid 2, and the
		// second removes icon only from the last module, Coupons, because only its icon is
		// followed by the closing bracket.
		MainTest.save("config.100.json", MainTest.config(7, "1 Cover ModCover 0 1", "2 More ModMenu 0 1", "41 Sub ModUnimplemented 2 1",
				"13 Coupons ModUnimplemented 0 1").replace("\"mid\":2,", "\"mid\":2,\"icon64\":\"" + ICON64 + "\",")
				.replace(",\"icon\":\"home.png\"}]", "}]"));
		return Phone.launch(null);
	}

	static View row(main app, int i) {
		ListView lv = (ListView) app.findViewById(R.id.slidingmenulist);
		// Makes the row view from the adapter and clicks it the way a tap would.
		View row = lv.getAdapter().getView(i, null, lv);
		lv.performItemClick(row, i, i);
		return row;
	}

	static String last(List<String> sent) {
		return sent.get(sent.size() - 1);
	}

	@Test
	public void menuTogglesOpensByItselfAndExpandsMenuRows() throws Exception {
		main app = start();
		SlidingMenu sm = app.getSlidingMenu();
		assertFalse(sm.isMenuShowing());
		// The menu opens by itself within 3000 ms.
		Phone.settle(3000);
		assertTrue(sm.isMenuShowing());
		app.findViewById(R.id.sliding_menu_selector).performClick();
		assertFalse(sm.isMenuShowing());
		app.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		assertTrue(sm.isMenuShowing());
		ListView lv = (ListView) app.findViewById(R.id.slidingmenulist);
		// icons from assets/icons and from icon64; none for a module that names neither
		assertNotNull(((ImageView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.icon)).getDrawable());
		assertNotNull(((ImageView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.icon)).getDrawable());
		assertNull(((ImageView) lv.getAdapter().getView(3, null, lv).findViewById(R.id.icon)).getDrawable());
		assertEquals("Sliding menu (open):\n  Cover\n  More\n    Sub\n  Coupons\n", Phone.screen(app).split("Pages")[0]);
		// Clicking the More row hides Sub; clicking it again shows Sub, while the page list keeps
		// Sub both times.
		row(app, 1);
		assertEquals("Sliding menu (open):\n  Cover\n  More\n  Coupons\n", Phone.screen(app).split("Pages")[0]);
		row(app, 1);
		assertEquals("Sliding menu (open):\n  Cover\n  More\n    Sub\n  Coupons\nPages: [Cover] More Sub Coupons\nShown page: Cover", Phone.screen(app));
	}

	@Test
	public void rowAndIndicatorGoToPageAndSendViews() throws Exception {
		main app = start();
		// The launch event is the most recent one sent at start.
		assertEquals("event:App/Launch/Pelvora", last(app.tracker.sent));
		Phone.settle(3000);
		// Row 3 is Coupons (rows: Cover, More, Sub, Coupons), so the pager goes to page 3 and the
		// menu closes.
		row(app, 3);
		Phone.settle(0);
		assertTrue(Phone.screen(app).startsWith("Sliding menu (closed)"));
		assertEquals(3, app.mPager.getCurrentItem());
		assertEquals("view:Coupons", last(app.tracker.sent));
		assertEquals("view:Coupons", last(app.clientTracker.sent));
		// An unknown mid leaves the current page unchanged.
		app.gotoMid(99);
		assertEquals(3, app.mPager.getCurrentItem());
		// the button indicator main binds to the pager (shown with hasMenuBar)
		ButtonPageIndicator bar = (ButtonPageIndicator) app.findViewById(R.id.indicator);
		// One button for each of the four pages.
		assertEquals(4, bar.getChildCount());
		bar.getChildAt(1).performClick();
		Phone.settle(0);
		assertEquals(1, app.mPager.getCurrentItem());
		// Only the tapped button is selected.
		assertTrue(bar.getChildAt(1).isSelected() && !bar.getChildAt(3).isSelected());
		assertEquals("view:More", last(app.tracker.sent));
	}
}
