// Part of the phone (Robolectric): its legacy graphics keep no pixels for a bitmap made through a
// Matrix (turned or scaled); this shadow, named in robolectric.properties, makes them.
package com.pelvora.stubs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLegacyBitmap;

@Implements(Bitmap.class)
public class TurningBitmapShadow extends ShadowLegacyBitmap {
	@Implementation
	protected static Bitmap createBitmap(Bitmap src, int x, int y, int w, int h, Matrix m, boolean filter) {
		if (m == null || m.isIdentity())
			return ShadowLegacyBitmap.createBitmap(src, x, y, w, h, m, filter);
		int[] in = new int[w * h];
		src.getPixels(in, 0, w, x, y, w, h);
		RectF r = new RectF(0, 0, w, h);
		m.mapRect(r);
		int ow = Math.round(r.width()), oh = Math.round(r.height());
		Matrix back = new Matrix();
		m.invert(back);
		int[] out = new int[ow * oh];
		float[] p = new float[2];
		for (int i = 0; i < out.length; i++) {
			p[0] = r.left + i % ow + 0.5f;
			p[1] = r.top + i / ow + 0.5f;
			back.mapPoints(p);
			int sx = (int) Math.floor(p[0]), sy = (int) Math.floor(p[1]);
			if (sx >= 0 && sx < w && sy >= 0 && sy < h)
				out[i] = in[sy * w + sx];
		}
		return Bitmap.createBitmap(out, ow, oh, Bitmap.Config.ARGB_8888);
	}
}
