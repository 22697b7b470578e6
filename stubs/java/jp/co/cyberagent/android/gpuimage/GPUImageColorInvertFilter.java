/* Stand-in for the GPUImage library's GPUImageColorInvertFilter: each of red, green and blue
 * becomes 255 minus itself; alpha is kept. */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorInvertFilter extends GPUImageFilter {
	@Override
	int filterColor(int argb) {
		return argb ^ 0x00ffffff;
	}
}
