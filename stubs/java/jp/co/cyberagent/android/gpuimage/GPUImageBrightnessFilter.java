/* Stand-in for the GPUImage library's GPUImageBrightnessFilter: adds brightness (-1..1, a
 * fraction of full scale) to red, green and blue, clamped to 0..255; alpha is kept. */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageBrightnessFilter extends GPUImageFilter {
	private final int amount;

	public GPUImageBrightnessFilter(float brightness) {
		amount = Math.round(brightness * 255);
	}

	@Override
	int filterColor(int argb) {
		return Color.argb(Color.alpha(argb), add(Color.red(argb)), add(Color.green(argb)), add(Color.blue(argb)));
	}

	private int add(int c) {
		return Math.max(0, Math.min(255, c + amount));
	}
}
