/*
 * Checks that finishing a scan starts DataEntryActivity for a result with the scanned number and
 * requireExpiry, changes the window flags, and turns the card image by the orientation reading.
 */
package io.card.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CardIOTest {

	@Test
	public void scanCompleteStartsDataEntry() {
		// requireExpiry must be passed on to the data entry screen.
		Intent start = new Intent().putExtra("io.card.payment.requireExpiry", true);
		CardIOActivity a = Robolectric.buildActivity(CardIOActivity.class, start).setup().get();
		// FULLSCREEN is set here so the test can later see that it was cleared.
		a.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		a.f = new CardIOActivity.Scanner(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
		// An orientation of 90 must reach the scanner: the static bitmap checked at the end is
		// expected to be 20x40, the 40 by 20 input turned a quarter turn.
		new OrientationChangeListener(a, a).onOrientationChanged(90);
		a.i = "4111111111111111";
		new ScanCompleteRunnable(a).run();

		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(DataEntryActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(10, r.requestCode);
		assertEquals("4111111111111111 true", r.intent.getStringExtra("io.card.payment.scanResult") + " "
				+ r.intent.getBooleanExtra("io.card.payment.requireExpiry", false));
		// The flags are masked, so other intent flags may also be set.
		int want = Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION;
		assertEquals(want, r.intent.getFlags() & want);
		int w = a.getWindow().getAttributes().flags;
		// The mask keeps two flags; a result equal to LAYOUT_NO_LIMITS alone means that flag was
		// added and FULLSCREEN removed.
		assertEquals(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, w & (WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN));
		assertNull(a.i);
		// the reading reached the scanner: the card image is turned upright
		assertEquals(90, a.orientation);
		assertEquals("20x40", CardIOActivity.a.getWidth() + "x" + CardIOActivity.a.getHeight());
	}
}
