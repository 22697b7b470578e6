/*
 * Robolectric tests of the utility classes: FetchURL against the Backend stub (text, bytes,
 * headers and a failing host), RelativeTime's short format, menuBar's lookups on a JSON array, and
 * MyLocation's choice of the newest location fix.
 */
package com.pelvora.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.pelvora.stubs.Backend;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	@Test
	public void fetchUrlGetBytesAndHeaders() throws Exception {
		// Backend must be running before these fetches to example hosts.
		Backend.ensureRunning();
		String ad = FetchURL.get("http://classifieds.example/ads/uba.php?cmd=viewad&anum=502");
		assertTrue(ad, ad.contains("\"liner\": \"Orange kitten needs a home\""));
		byte[] pic = FetchURL.getByte("http://pics.example/ads/viewpic.php?pic=2");
		// The picture must arrive byte for byte equal to the stub's file, which is read relative
		// to the working directory.
		assertTrue(Arrays.equals(Files.readAllBytes(Paths.get("stubs/data/photos/kitten-orange.png")), pic));
		assertEquals(2, FetchURL.head("http://pics.example/ads/viewpic.php?pic=2").length);
		// getHeader reads the headers of the last head call; an absent header gives an empty
		// string, not null.
		assertEquals("image/png|", FetchURL.getHeader("Content-Type") + "|" + FetchURL.getHeader("X-None"));
		// a failed fetch gives nothing, not the answer to an earlier one
		assertNull(FetchURL.head("http://nohost.invalid/"));
		// After the failed head call, no earlier header survives, and get also returns the empty
		// string.
		assertEquals("", FetchURL.getHeader("Content-Type"));
		assertEquals("", FetchURL.get("http://nohost.invalid/"));
	}

	@Test
	public void relativeTimeAndMenuBar() throws Exception {
		long now = System.currentTimeMillis();
		// Each age prints in its largest whole unit: 30000 ms is 30s, 300000 ms is 5m, 10800000 ms
		// is 3h and 172800000 ms is 2d.
		assertEquals("30s 5m 3h 2d", RelativeTime.shortFormat(new Date(now - 30000)) + " " + RelativeTime.shortFormat(new Date(now - 300000))
				+ " " + RelativeTime.shortFormat(new Date(now - 3 * 3600000)) + " " + RelativeTime.shortFormat(new Date(now - 2 * 86400000)));
		menuBar m = new menuBar();
		m.set(new JSONArray("[{\"label\":\"Home\"},{\"label\":\"News\"}]"));
		assertEquals(2, m.length());
		assertEquals("News", m.get(1, "label"));
		// A key missing from an item gives null.
		assertNull(m.get(0, "mid"));
	}

	@Test
	public void locationUpdatesAndLatestCoordinate() {
		Context c = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		final List<String> got = new ArrayList<String>();
		MyLocation.LocationResult r = new MyLocation.LocationResult() {
			public void gotLocation(Location l) { got.add(l.getProvider() + l.getLatitude()); }
		};
		// With both the GPS and network providers disabled, startLocationUpdates returns false.
		assertFalse(new MyLocation().startLocationUpdates(c, r));
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		MyLocation my = new MyLocation();
		assertTrue(my.startLocationUpdates(c, r));
		// Both fixes reach the callback, but the coordinate stays at the GPS fix (time 5000)
		// because the later network fix is older (time 4000). The network fix at time 6000 then
		// replaces it.
		shadowOf(lm).simulateLocation(loc(LocationManager.GPS_PROVIDER, 10, 5000));
		shadowOf(lm).simulateLocation(loc(LocationManager.NETWORK_PROVIDER, 20, 4000));
		// The main looper is run until idle so that queued location callbacks are delivered before
		// the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[gps10.0, network20.0] (10.0,1.0)", got + " " + my.GetCoordinate());
		shadowOf(lm).simulateLocation(loc(LocationManager.NETWORK_PROVIDER, 30, 6000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("(30.0,1.0)", my.GetCoordinate().toString());
	}

	/**
	 * Builds a fix with the given provider, latitude and time. Longitude is always 1, which is why
	 * coordinates print as (lat,1.0).
	 */
	static Location loc(String provider, double lat, long time) {
		Location l = new Location(provider);
		l.setLatitude(lat);
		l.setLongitude(1);
		l.setTime(time);
		return l;
	}
}
