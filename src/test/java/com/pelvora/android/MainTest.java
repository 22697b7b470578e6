/*
 * Robolectric tests of the main activity's start. A config.100.json saved in the app's files dir
 * drives the sliding menu and pages; a config that is null closes the activity; a first start
 * fetches and saves the config; a later start keeps the server's newer release and removes
 * mid.N.json files whose release differs from the module's. A numeric app id in the launch link
 * loads that app, and module pages read or fetch their config and keep their lastRead time. The
 * helpers write and read files in the private files dir that main uses and build config JSON.
 */
package com.pelvora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvora.android.module.ModClassF;
import com.pelvora.stubs.Backend;
import com.pelvora.stubs.Phone;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Writes to the activity's private files dir, replacing any earlier file of that name.
	 */
	static void save(String name, String text) throws Exception {
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	static File file(String name) {
		return RuntimeEnvironment.getApplication().getFileStreamPath(name);
	}

	static String read(String name) throws Exception {
		return new String(Files.readAllBytes(file(name).toPath()), "UTF-8");
	}

	/** A saved config of release rel holding the given modules, each "mid label mclass menu releasenum". */
	static String config(int rel, String... mods) {
		// The config value is itself JSON held in a string, so its quotes are escaped for Java and
		// again for JSON, giving {\"owners\":[]} in the file.
		StringBuilder s = new StringBuilder("{\"releasenum\":" + rel + ",\"config\":\"{\\\"owners\\\":[]}\",\"modules\":[");
		for (String m : mods) {
			// Fields split on spaces, so labels must not contain any: "13 Coupons ModUnimplemented
			// 0 1" gives mid 13, label Coupons, title "The Coupons", mclass ModUnimplemented, menu
			// 0 and releasenum 1.
			String[] p = m.split(" ");
			// A comma is added unless the text so far ends with the opening bracket, that is,
			// before every module except the first.
			s.append(s.charAt(s.length() - 1) == '[' ? "" : ",").append("{\"mid\":" + p[0] + ",\"label\":\"" + p[1] + "\",\"title\":\"The " + p[1]
					+ "\",\"mclass\":\"" + p[2] + "\",\"status\":\"released\",\"menu\":" + p[3] + ",\"releasenum\":" + p[4] + ",\"icon\":\"home.png\"}");
		}
		return s.append("]}").toString();
	}

	static ModClassF page(main app, int position) {
		// Asks the pager's adapter for the page at that position; the cast expects module pages to
		// be ModClassF fragments.
		return (ModClassF) ((FragmentStatePagerAdapter) app.mPager.getAdapter()).instantiateItem(app.mPager, position);
	}

	/**
	 * Collects the text of each TextView, depth first, each followed by "|"; other leaf views add
	 * nothing.
	 */
	static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		String s = "";
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s += texts(((ViewGroup) v).getChildAt(i));
		}
		return s;
	}

	@Test
	public void savedConfigBuildsMenuAndPages() throws Exception {
		save("config.100.json", "{\"releasenum\":7,\"config\":\"{}\",\"modules\":["
				+ "{\"mid\":31,\"label\":\"Index\",\"mclass\":\"ModMenu\",\"status\":\"released\",\"menu\":0,\"releasenum\":1},"
				+ "{\"mid\":32,\"label\":\"Cover\",\"mclass\":\"ModCover\",\"status\":\"released\",\"menu\":31,\"releasenum\":1}]}");
		main app = Phone.launch(null);
		// Cover is indented under Index because its menu value 31 is Index's mid; the bracketed
		// page is the current one.
		assertEquals("Sliding menu (closed):\n  Index\n    Cover\nPages: [Index] Cover\nShown page: Index", Phone.screen(app));
		// the server has no newer release: its short answer is not kept
		Phone.settle(0);
		assertTrue(read("config.100.json").contains("Index"));
	}

	@Test
	public void configThatCouldNotBeLoadedClosesTheApp() {
		main app = Phone.launch(null);
		// Stands for a config that could not be loaded before the menu is built.
		app.appJSON = null;
		app.doInitMenu();
		assertTrue(app.isFinishing());
	}

	@Test
	public void firstStartFetchesAndSavesConfig() throws Exception {
		main app = Phone.launch(null);
		File saved = RuntimeEnvironment.getApplication().getFileStreamPath("config.100.json");
		assertTrue(saved.exists());
		// With no saved file, the 13 pages come from the config the backend returned.
		assertEquals(13, app.mPager.getAdapter().getCount());
		assertEquals("Welcome", app.sma.getItem(0).getLabel());
	}

	@Test
	public void laterStartKeepsNewReleaseAndDropsChangedModuleConfigs() throws Exception {
		// Saved at release 1; modules 51 and 52 each have module release 4.
		save("config.100.json", config(1, "1 Cover ModCover 0 1", "2 More ModMenu 0 1", "13 Coupons ModUnimplemented 0 1",
				"51 Old ModUnimplemented 0 4", "52 Same ModUnimplemented 0 4"));
		// mid.51 was saved at release 3, which differs from its module's release 4, while mid.52
		// matches; the assertions below expect only mid.51 to be removed.
		save("mid.51.json", "{\"releasenum\":3}");
		save("mid.52.json", "{\"releasenum\":4}");
		main app = Phone.launch(null);
		Phone.settle(0);
		assertTrue(Phone.screen(app).endsWith("Pages: [Cover] More Coupons Old Same\nShown page: Cover"));
		assertFalse(file("mid.51.json").exists());
		assertTrue(file("mid.52.json").exists());
		// release 7 of the server replaces release 1 for the next start
		for (int i = 0; i < 50 && !read("config.100.json").contains("\"releasenum\": 7"); i++) {
			Thread.sleep(100);
		}
		assertTrue(read("config.100.json").contains("\"releasenum\": 7"));
	}

	@Test
	public void uriAidLoadsThatAppAndWeddingBookKeepsTheChosenApp() throws Exception {
		// a link without a numeric app id starts the app's own app
		assertTrue(Phone.screen(Phone.launch("x")).endsWith("Shown page: Welcome"));
		// App id 200 loads that app's own pages in place of the default ones.
		assertTrue(Phone.screen(Phone.launch("200")).endsWith("Pages: [Partner] Hello\nShown page: Partner"));
		main book = Phone.launch("300");
		// For app 300 with nothing chosen yet, the app starts an activity for the config launch
		// URL.
		assertEquals("http://config-host.example/php/launch.php?mode=config", shadowOf(book).getNextStartedActivity().getDataString());
		book.gotoAid(200);
		// gotoAid stores the chosen app id under weddingaid in the config preferences.
		assertEquals(200, book.getSharedPreferences("config", 0).getInt("weddingaid", 0));
		main again = Phone.launch("300");
		// With an id stored, launching app 300 starts no other activity and shows app 200.
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(Phone.screen(again).endsWith("Pages: [Partner] Hello\nShown page: Partner"));
	}

	@Test
	public void pageReadsSavedConfigElseFetchesItAndKeepsLastRead() throws Exception {
		save("config.100.json", config(7, "1 Cover ModCover 0 1", "13 Coupons ModUnimplemented 0 1"));
		// The Coupons page (mid 13) has a saved file, while Cover (mid 1) has none.
		save("mid.13.json", "{\"releasenum\":1,\"mine\":true}");
		Backend.ensureRunning();
		ActivityController<main> c = Robolectric.buildActivity(main.class, new Intent(Intent.ACTION_MAIN)).setup();
		Phone.settle(0);
		ModClassF cover = page(c.get(), 0);
		// A saved module config comes back exactly as written.
		assertEquals("{\"releasenum\":1,\"mine\":true}", page(c.get(), 1).new AppHandlerClass(null).getConfig());
		// With no saved file, Cover's config is fetched, and the next assertion checks that it was
		// saved to mid.1.json.
		assertEquals("{\"mid\":1,\"releasenum\":1}", cover.new AppHandlerClass(null).getConfig());
		assertTrue(read("mid.1.json").contains("\"mid\": 1"));
		// Zero while nothing has been stored for this page.
		assertEquals(0, cover.new AppHandlerClass(null).getLastRead());
		// Pausing and stopping stores a lastRead time under the MOD13 preferences.
		c.pause().stop();
		long read = c.get().getSharedPreferences("MOD13", 0).getLong("lastRead", 0);
		assertTrue(read > 0);
		// A new launch reads back the same stored time for the Coupons page.
		assertEquals(read, page(Phone.launch(null), 1).new AppHandlerClass(null).getLastRead());
	}

	@Test
	public void unknownModuleClassGetsPlaceholderPage() throws Exception {
		// The mclass "Module" gets a placeholder page showing the title and a not-available
		// message.
		save("config.100.json", config(7, "1 Cover ModCover 0 1", "13 Coupons Module 0 1"));
		main app = Phone.launch(null);
		assertEquals("The Coupons|This module is not available in this version.|", texts(page(app, 1).getView()));
	}
}
