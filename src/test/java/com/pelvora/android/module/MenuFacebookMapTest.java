/*
 * Tests the menu, Facebook and map pages, and provides the shared setup that the other page tests
 * use. launch writes a saved config for app 100 before starting it, and page moves the main pager
 * to a module and waits for that page's config to load. pauseAndResume runs a check between the
 * activity's pause and resume. The menu test checks order and navigation; the Facebook tests check
 * sign-in, the feed, back navigation, logout and delivery of an authorisation result; the map test
 * checks markers, a one-time camera fit, and location tracking that follows pause and resume.
 */
package com.pelvora.android.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.pelvora.android.R;
import com.pelvora.android.facebook.Session;
import com.pelvora.android.main;
import com.pelvora.stubs.Phone;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuFacebookMapTest {

	/** Starts app 100 from a saved config: menu "More" (mid 2) holding the pages 8, 9, 10 and 12,
	 * their positions the reverse of their mids (the sample's puzzle page is left out). */
	static main launch() throws Exception {
		// Mode 0 is Context.MODE_PRIVATE, which overwrites any earlier file, so each launch starts
		// from this config.
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput("config.100.json", 0);
		// The JSON is written with single quotes and turned into double quotes before encoding, so
		// no quote inside the values may be single. Children of mid 2 carry menu 2, and positions
		// 1 to 4 run Talk, Book, Find us, News, the reverse of mids 12, 10, 9, 8.
		out.write(("{'releasenum':7,'config':'{}','modules':["
				+ "{'mid':2,'label':'More','title':'More about us','mclass':'ModMenu','position':1,'menu':0,'releasenum':1},"
				+ "{'mid':8,'label':'News','mclass':'ModFacebook','position':4,'menu':2,'releasenum':1},"
				+ "{'mid':9,'label':'Find us','title':'Our shops','mclass':'ModMapv2','position':3,'menu':2,'releasenum':1},"
				+ "{'mid':10,'label':'Book','mclass':'ModAppointments','position':2,'menu':2,'releasenum':1,'icon':'info.png'},"
				+ "{'mid':12,'label':'Talk','title':'Talk to us','mclass':'ModConversation','position':1,'menu':2,'releasenum':3}]}")
				.replace('\'', '"').getBytes("UTF-8"));
		out.close();
		return Phone.launch(null);
	}

	/** Moves main's pager to the module's page and gives that page's fragment. */
	@SuppressWarnings("unchecked")
	static <T> T page(main app, int mid) {
		// Phone.show is given 500 ms, and the assertion makes sure the fragment returned belongs
		// to the requested mid.
		ModClassF f = (ModClassF) Phone.show(app, mid, 500);
		assertEquals(mid, Integer.parseInt(f.getMid()));
		// Polls in 100 ms steps, up to 100 times, until the fragment has its config, then settles
		// once more before returning.
		for (int t = 0; t < 100 && f.config == null; t++) {
			Phone.settle(100);
		}
		Phone.settle(100);
		// The unchecked cast lets callers assign the result to the page class they expect; a wrong
		// mid then fails with ClassCastException at that assignment.
		return (T) f;
	}

	static void pauseAndResume(main app, Runnable whilePaused) {
		// whilePaused runs after onPause and before onResume, so it sees the paused state; a 500
		// ms settle follows the resume.
		new Instrumentation().callActivityOnPause(app);
		whilePaused.run();
		new Instrumentation().callActivityOnResume(app);
		Phone.settle(500);
	}

	@Test
	public void menuListsItsChildrenInPositionOrderAndTapGoesToThePage() throws Exception {
		main app = launch();
		ModMenu menu = page(app, 2);
		final ListView list = (ListView) menu.v.findViewById(R.id.menulistview);
		assertEquals("More about us", ((TextView) menu.v.findViewById(R.id.pagetitle)).getText().toString());
		// Titles are listed by position, not by mid or config order.
		assertEquals("Talk Book Find us News", rows(list));
		// Row 1 is Book, the only child given an icon in the config.
		assertNotNull(((ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.icon)).getDrawable());
		// drawn again on resume: still each child once
		pauseAndResume(app, new Runnable() {
			public void run() {
			}
		});
		assertEquals("Talk Book Find us News", rows(list));

		// Position 1 is Book.
		list.performItemClick(null, 1, 1);
		Phone.settle(0);
		ViewPager pager = (ViewPager) app.findViewById(R.id.pager);
		assertEquals("Book", pager.getAdapter().getPageTitle(pager.getCurrentItem()));
	}

	static String rows(ListView list) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row view is built fresh from the adapter with no view to reuse; titles are
			// joined by single spaces.
			s.append(i > 0 ? " " : "").append(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.titletext)).getText());
		}
		return s.toString();
	}

	@Test
	public void facebookLogsInShowsTheFeedAndGoesBackToIt() throws Exception {
		main app = launch();
		ModFacebook fb = page(app, 8);
		Phone.settle(0);
		// signed in through the SDK, session kept
		String token = Session.restore(app).getFb().getAccessToken();
		assertTrue(token.startsWith("token-"));
		assertFeed(fb);

		// back with web history goes back in it, without it reruns the stream
		shadowOf(fb.wv).setCanGoBack(true);
		fb.backbutton.performClick();
		assertEquals(1, shadowOf(fb.wv).getGoBackInvocations());
		shadowOf(fb.wv).setCanGoBack(false);
		fb.wv.loadDataWithBaseURL(null, "elsewhere", "text/html", "utf-8", null);
		fb.backbutton.performClick();
		Phone.settle(0);
		assertFeed(fb);

		// Logging out through the page's dispatcher leads to a new sign-in with a different token,
		// after which the feed is shown again.
		fb.dispatcher.runHandler("logout");
		Phone.settle(0);
		assertNotEquals(token, Session.restore(app).getFb().getAccessToken());
		assertFeed(fb);
	}

	static void assertFeed(ModFacebook fb) {
		String html = "";
		// Polls up to 100 steps of 100 ms until the web view's last loaded data holds the feed
		// text; missing data counts as empty.
		for (int t = 0; t < 100 && !html.contains("Winter hours"); t++) {
			Phone.settle(100);
			html = shadowOf(fb.wv).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(fb.wv).getLastLoadDataWithBaseURL().data;
		}
		// On failure, the html itself is the assertion message.
		assertTrue(html, html.contains("<b>Pelvora</b>") && html.contains("Winter hours: open 9 to 5 on weekdays.")
				&& html.contains("Our new studio opens on Monday."));
	}

	@Test
	public void facebookStoredSessionStreamsAtOnceAndAuthResultReachesTheWaitingObject() throws Exception {
		// A token saved before launch is used without signing in again.
		RuntimeEnvironment.getApplication().getSharedPreferences("facebook-session", 0).edit()
				.putString("access_token", "stored-token").commit();
		main app = launch();
		ModFacebook fb = page(app, 8);
		Phone.settle(0);
		assertFeed(fb);
		assertEquals("stored-token", Session.restore(app).getFb().getAccessToken());

		final Intent data = new Intent();
		final Object[] got = new Object[1];
		// The anonymous Facebook subclass records the arguments it is handed, to check that the
		// activity result is passed on unchanged, down to the same Intent object.
		Session.waitForAuthCallback(new Facebook(Session.APP_ID) {
			@Override
			public void authorizeCallback(int requestCode, int resultCode, Intent d) {
				got[0] = requestCode + "/" + resultCode + "/" + (d == data);
			}
		});
		// -1 is Activity.RESULT_OK.
		app.onActivityResult(32665, -1, data);
		assertEquals("32665/-1/true", got[0]);
		// After delivery, no object is left waiting.
		assertNull(Session.wakeupForAuthCallback());
	}

	@Test
	public void mapShowsTheMarkersFitsTheCameraOnceAndTracksLocationWhileShown() throws Exception {
		main app = launch();
		ModMapv2 map = page(app, 9);
		final GoogleMap m = map.mMap;
		// The page keeps the map taken from its child SupportMapFragment.
		assertSame(m, ((com.google.android.gms.maps.SupportMapFragment) map.getChildFragmentManager()
				.findFragmentById(R.id.mapcontents)).getMap());
		assertEquals("Our shops", ((TextView) map.v.findViewById(R.id.pagetitle)).getText().toString());
		// There are three markers; index 1 is the second shop, with its title and address snippet.
		assertEquals(3, m.markers.size());
		assertEquals("Pelvora North", m.markers.get(1).getTitle());
		assertEquals("Branch, 20 Example Road", m.markers.get(1).getSnippet());
		CameraPosition fitted = m.getCameraPosition();
		// The camera is fitted to the markers' bounds and centred between their extremes: latitude
		// (-27.5601 - 27.3812) / 2 = -27.47065, longitude about 153.021.
		assertEquals((-27.5601 - 27.3812) / 2, fitted.target.latitude, 1e-4);
		assertEquals((153.0102 + 153.0318) / 2, fitted.target.longitude, 1e-4);
		// A zoom above 8 shows the fit closes in on the shops.
		assertTrue(fitted.zoom > 8);
		assertTrue(m.isMyLocationEnabled());

		// once fitted, a later move of the camera stays
		m.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(new LatLng(1, 1), new LatLng(2, 2)), 0));
		Phone.settle(0);
		assertEquals(1.5, m.getCameraPosition().target.latitude, 1e-4);

		// Location tracking is off while paused and back on after resume.
		pauseAndResume(app, new Runnable() {
			public void run() {
				assertFalse(m.isMyLocationEnabled());
			}
		});
		assertTrue(m.isMyLocationEnabled());
	}
}
