package com.pelvora.android.utility;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Fetches images over HTTP and keeps each Drawable by its url.
 */
public class DrawableManager {
	private final Map<String, Drawable> drawableMap = Collections.synchronizedMap(new HashMap<String, Drawable>());

	/** Returns the cached or fetched Drawable, or null when it cannot be fetched. */
	public Drawable fetchDrawable(String urlString) {
		Drawable drawable = drawableMap.get(urlString);
		if (drawable != null)
			return drawable;
		try {
			InputStream is = new URL(urlString).openStream();
			try {
				drawable = Drawable.createFromStream(is, "src");
			} finally {
				is.close();
			}
		} catch (IOException e) {
			Log.e("DrawableManager", "fetchDrawable failed for " + urlString, e);
			return null;
		}
		if (drawable != null)
			drawableMap.put(urlString, drawable);
		return drawable;
	}

	/** Sets the cached Drawable at once, or fetches it on a thread and sets it on the main thread. */
	public void fetchDrawableOnThread(final String urlString, final ImageView imageView) {
		Drawable cached = drawableMap.get(urlString);
		if (cached != null) {
			imageView.setImageDrawable(cached);
			return;
		}
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = fetchDrawable(urlString);
				if (drawable == null)
					return;
				handler.post(new Runnable() {
					public void run() {
						imageView.setImageDrawable(drawable);
					}
				});
			}
		}.start();
	}
}
