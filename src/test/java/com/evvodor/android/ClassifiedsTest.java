/*
 * Robolectric tests for the classified-ad code: fetching an ad and building its HTML, the login
 * dialog with its three result handlers, JSON mapping of MyAds and Csp together with run
 * bookkeeping and HTML escaping, and Category path and command parsing along with Coordinate text.
 * Handlers made by handler() record each message in the shared got list as the handler name
 * followed by the message's what, so a test can compare both the order and the codes of callbacks.
 */
package com.evvodor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvora.android.R;
import com.pelvora.android.datamodel.Csp;
import com.pelvora.android.datamodel.MyAds;
import com.pelvora.stubs.Backend;
import com.pelvora.stubs.Phone;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ClassifiedsTest {
	/**
	 * JUnit makes a new instance for each test, so the list starts empty every time; an entry such
	 * as "ok1" means handler "ok" got what 1.
	 */
	final List<String> got = new ArrayList<String>();

	Handler handler(final String name) {
		// Bound to the main looper, where Robolectric delivers the messages posted by the dialog.
		return new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) { got.add(name + m.what); }
		};
	}

	@Test
	public void fetchReadsAdAndBuildsHtml() {
		Backend.ensureRunning();
		Classified c = new Classified();
		c.setAnum(501);
		c.setLiner("Blue bicycle");
		c.setPrice("$120");
		c.fetch();
		String h = c.getHtml();
		// The expected HTML shows, in order, the liner, price, user and location, then a Buy
		// button whose URL carries anum 501.
		assertTrue(h, h.contains("viewpic.php?type=T&pic=1'><b>Blue bicycle</b><br>Price: $120<br>User: seller<br>Location: Sampletown, CA"
				+ "<br><Button onClick=\"window.location.href='http://classifieds.example/ads/buy.php?anum=501'\"> Buy </Button>"));
		// the detail text is escaped like the other fields; of five pictures the first four are shown
		assertTrue(h, h.contains("<hr><br>Blue bicycle, like new: lights &amp; bell. Contact the seller through the app.<img style='max-width:300px' src='http://classifieds.example/ads/viewpic.php?pic=1'><br><br>"
				+ "<img style='max-width:300px' src='http://classifieds.example/ads/viewpic.php?pic=2'><br><br>"));
		// A closing body tag right after pic=4 shows that nothing is rendered after the fourth
		// picture.
		assertTrue(h, h.contains("viewpic.php?pic=4'><br><br></body>"));
		assertEquals("REF-501", c.getRefnum());
	}

	/**
	 * Builds a login dialog on a new activity with a Csp read from JSON (csp 502, master 1), the
	 * three recording handlers and a base URL, shows it and fills in both fields; the caller then
	 * clicks a button.
	 */
	ClassifiedsLoginDialog login(String email, String password) throws Exception {
		Backend.ensureRunning();
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		Csp csp = new ObjectMapper().readValue("{\"SITE_NAME\":\"Sample\",\"master\":1,\"csp\":502,\"NUMBER_PICTURES\":4,\"OTHER\":1}", Csp.class);
		ClassifiedsLoginDialog d = new ClassifiedsLoginDialog(a, handler("ok"), handler("fail"), handler("fb"), new User(), csp);
		d.setBaseURL("http://classifieds.example/ads/uba.php");
		d.show();
		((EditText) d.findViewById(R.id.email_edit)).setText(email);
		((EditText) d.findViewById(R.id.password_edit)).setText(password);
		return d;
	}

	@Test
	public void loginLogsInAndKeepsUser() throws Exception {
		ClassifiedsLoginDialog d = login("seller@example.com", "secret");
		d.findViewById(R.id.loginok).performClick();
		Phone.settle(0);
		// Exactly one callback: the ok handler with what 1.
		assertEquals("[ok1]", got.toString());
		assertFalse(d.isShowing());
		assertTrue(d.user.isLoggedIn());
		SharedPreferences p = d.getContext().getSharedPreferences("User", 0);
		// The expected string holds the email, id 7 from the backend's answer, and csp 502 and
		// master 1, which match the Csp passed in login(), followed by loggedIn true.
		assertEquals("seller@example.com 7 502 1 true", p.getString("email", "") + " " + p.getInt("id", 0) + " " + p.getInt("csp", 0)
				+ " " + p.getInt("master", 0) + " " + p.getBoolean("loggedIn", false));
	}

	@Test
	public void loginErrorCancelAndFacebook() throws Exception {
		ClassifiedsLoginDialog d = login("seller@example.com", "wrong");
		d.findViewById(R.id.loginok).performClick();
		Phone.settle(0);
		// A wrong password keeps the dialog open and shows the status text instead of closing it.
		assertEquals("Wrong email or password", ((TextView) d.findViewById(R.id.status)).getText().toString());
		assertTrue(d.isShowing());
		assertFalse(d.user.isLoggedIn());
		d.findViewById(R.id.logincancel).performClick();
		Phone.settle(0);
		assertFalse(d.isShowing());
		// A second dialog with empty fields; its messages are added to the same got list as the
		// first dialog's.
		d = login("", "");
		d.findViewById(R.id.fblogin).performClick();
		Phone.settle(0);
		// One fail message with what 1 from the first dialog, then fb with what 0 from the fblogin
		// button of the second.
		assertEquals("[fail1, fb0]", got.toString());
		assertFalse(d.isShowing());
	}

	@Test
	public void jsonRunsAndHtml() throws Exception {
		// Epoch seconds one hour ahead, so the run for 502 counts as running, while the 503 run's
		// end time of 1 is long past.
		long later = System.currentTimeMillis() / 1000 + 3600;
		MyAds ads = new ObjectMapper().readValue("{\"id\":9,\"myAds\":[{\"anum\":7,\"liner\":\"Old <b>lamp</b>\",\"price\":\"$5\",\"csp\":502,"
				+ "\"run\":[{\"runcsp\":502,\"endtime\":" + later + ",\"reference\":\"R1\",\"x\":1},{\"runcsp\":503,\"endtime\":1}]}]}", MyAds.class);
		com.pelvora.android.utility.Classified c = ads.getMyAds().get(0);
		assertEquals("Old <b>lamp</b>", c.getLiner());
		assertTrue(c.isRunning(502));
		assertFalse(c.isRunning(503));
		assertFalse(c.isRunning(504));
		assertTrue(c.isRunning());
		assertEquals(later, c.getRun(502).getEndtime());
		assertNull(c.getRun(504));
		c.insertRun(504, "R4");
		// An inserted run has end time 0 and so is not running, which is why isRunning() is false
		// after 502 is deleted even though 504 still has a run.
		assertEquals(0, c.getRun(504).getEndtime());
		assertTrue(c.deleteRun(502));
		// The run is already gone, so the second delete reports false.
		assertFalse(c.deleteRun(502));
		assertFalse(c.isRunning());
		com.pelvora.android.utility.Classified fresh = new com.pelvora.android.utility.Classified();
		// insertRun also works on a Classified that was not read from JSON.
		fresh.insertRun(502, "R5");
		assertEquals(502, fresh.getRun(502).getRuncsp());
		c.setBuyurl("javascript:alert(1)");
		c.setThumbpic(3);
		c.setPics(1, 4);
		c.setMoreinfo("Lamp & shade");
		c.createHtml();
		// price of 2 characters and a non-web buy URL are left out; the liner is escaped
		assertTrue(c.getHtml(), c.getHtml().contains("pic=3'><b>Old &lt;b&gt;lamp&lt;/b&gt;</b><br><hr><br>Lamp &amp; shade<img style='max-width:300px' src='http://pics.example/ads/viewpic.php?pic=4'>"));
		// A web URL containing quotes; in the expected button each quote becomes a backslash
		// followed by &#39;.
		c.setBuyurl("https://shop.example/b?q='1'");
		c.createHtml();
		assertTrue(c.getHtml(), c.getHtml().contains("<Button onClick=\"window.location.href='https://shop.example/b?q=\\&#39;1\\&#39;'\"> Buy </Button>"));
		Csp csp = new ObjectMapper().readValue("{\"SITE_NAME\":\"Sample\",\"CLBASEURL\":\"http://x\",\"master\":1,\"csp\":502,\"NUMBER_PICTURES\":4,\"OTHER\":1}", Csp.class);
		assertEquals("Sample http://x 1 502 4", csp.getName() + " " + csp.getClBaseUrl() + " " + csp.getMaster() + " " + csp.getCsp() + " " + csp.getNumberPictures());
	}

	@Test
	public void categoryPathCmdAndCoordinate() {
		Category c = new Category(), c2 = new Category();
		c.setPath("cars/used/vans");
		c2.setPath("/cars");
		c.setCmd("cmd=list&cat=12");
		// Expected: "cars/used" as the parent of "cars/used/vans", an empty parent for "/cars"
		// (hence the two spaces), "12" for the cat key and null for a missing key.
		assertEquals("cars/used  12 null", c.getParentPath() + " " + c2.getParentPath() + " " + c.getCmd("cat") + " " + c.getCmd("x"));
		com.pelvora.android.datamodel.Category d = new com.pelvora.android.datamodel.Category(), d2 = new com.pelvora.android.datamodel.Category();
		d.setPath("cars/used/vans");
		// The parent set here is still reported after setPath("/cars"), while d gets "cars/used"
		// from its path.
		d2.setParentPath("cars");
		d2.setPath("/cars");
		d.setCmd("cat=3&csp=502");
		assertEquals("cars/used cars 502 null", d.getParentPath() + " " + d2.getParentPath() + " " + d.getCmd("csp") + " " + d.getCmd("x"));
		// Both Coordinate types print their two values as doubles inside parentheses, so the int
		// -2 appears as -2.0.
		assertEquals("(1.5,-2.0)", new Coordinate(1.5, -2).toString());
		assertEquals("(1.5,-2.0)", new com.pelvora.android.datamodel.Coordinate(1.5, -2).toString());
	}
}
