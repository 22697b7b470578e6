/* Stand-in for the GPUImage library's GPUImageHueFilter: turns each pixel's hue by the given
 * number of degrees (through HSV); alpha is kept. */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageHueFilter extends GPUImageFilter {
	private final float hue;
	private final float[] hsv = new float[3];

	public GPUImageHueFilter(float hue) {
		this.hue = hue;
	}

	@Override
	int filterColor(int argb) {
		Color.RGBToHSV(Color.red(argb), Color.green(argb), Color.blue(argb), hsv);
		hsv[0] = ((hsv[0] + hue) % 360 + 360) % 360;
		return Color.HSVToColor(Color.alpha(argb), hsv);
	}
}
