package com.pelvora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelvora.stubs.Phone;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	static void save(String name, String text) throws Exception {
		FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, Context.MODE_PRIVATE);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	@Test
	public void savedConfigBuildsMenuAndPages() throws Exception {
		save("config.100.json", "{\"releasenum\":7,\"config\":\"{}\",\"modules\":["
				+ "{\"mid\":31,\"label\":\"Index\",\"mclass\":\"ModMenu\",\"status\":\"released\",\"menu\":0,\"releasenum\":1},"
				+ "{\"mid\":32,\"label\":\"Cover\",\"mclass\":\"ModCover\",\"status\":\"released\",\"menu\":31,\"releasenum\":1}]}");
		main app = Phone.launch(null);
		assertEquals("Sliding menu (closed):\n  Index\n    Cover\nPages: [Index] Cover\nShown page: Index", Phone.screen(app));
	}

	@Test
	public void firstStartFetchesAndSavesConfig() throws Exception {
		main app = Phone.launch(null);
		File saved = RuntimeEnvironment.getApplication().getFileStreamPath("config.100.json");
		assertTrue(saved.exists());
		assertEquals(13, app.mPager.getAdapter().getCount());
		assertEquals("Welcome", app.sma.getItem(0).getLabel());
	}
}
