/*
 * Checks that Picflippr, given one bitmap, keeps the original plus three copies, steps to the next
 * child on a tap, and returns to the original on solve.
 */
package com.pelvora.android.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PicflipprTest {

	/**
	 * Returns the bitmap shown by child; each child is expected to be an ImageView holding a
	 * BitmapDrawable.
	 */
	static Bitmap shown(Picflippr p, int child) {
		return ((BitmapDrawable) ((ImageView) p.getChildAt(child)).getDrawable()).getBitmap();
	}

	@Test
	public void setBitmapMakesThreeCopiesTapFlipsSolveEndsOnPicture() {
		Picflippr p = new Picflippr(RuntimeEnvironment.getApplication());
		int[] px = new int[6 * 4];
		for (int i = 0; i < px.length; i++)
			px[i] = 0xff000000 | i * 0x0a0b0c;
		Bitmap bm = Bitmap.createBitmap(px, 6, 4, Bitmap.Config.ARGB_8888);
		p.setBitmap(bm);
		// Child 0 is the given bitmap itself; children 1 to 3 are other bitmaps with the same 24
		// pixels (6 by 4).
		assertSame(bm, shown(p, 0));
		for (int c = 1; c < 4; c++) {
			assertNotSame(bm, shown(p, c));
			assertEquals(24, shown(p, c).getWidth() * shown(p, c).getHeight());
		}
		int first = p.getDisplayedChild();
		// The starting child is below 3, so one tap lands on first + 1 without wrapping.
		assertTrue(first < 3);
		p.performClick();
		assertEquals(first + 1, p.getDisplayedChild());
		p.solve();
		assertEquals(0, p.getDisplayedChild());
	}
}
