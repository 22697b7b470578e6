/* Stand-in for the GPUImage library's GPUImageFilter: the base filter, which leaves each pixel
 * as it is; subclasses change one ARGB colour at a time. */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
	int filterColor(int argb) {
		return argb;
	}
}
