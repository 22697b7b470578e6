/* Stand-in for card.io's CardIOActivity, with the members its helpers OrientationChangeListener
 * and ScanCompleteRunnable use: the orientation callback (access$2400, which passes each reading
 * on to the scanner), the scanner f and the last card image a, the scan result i, and the
 * data-entry request (access$2600, access$2700). There is no camera, so f stays null until a
 * scanner is given a frame; the data entry's answer is passed back to whoever started this. */
package io.card.payment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.Gravity;
import android.view.OrientationEventListener;
import android.widget.TextView;

public class CardIOActivity extends Activity {
	static final int DATA_ENTRY_REQUEST_ID = 10;

	/** The card image of the last scan, shown by DataEntryActivity. */
	static Bitmap a;
	/** The scanner, null while no camera gives it frames. */
	Scanner f;
	/** The scan result waiting for data entry, null when none. */
	String i;
	/** The last orientation reading in degrees, ORIENTATION_UNKNOWN before the first. */
	int orientation = OrientationEventListener.ORIENTATION_UNKNOWN;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("Hold your card here");
		setContentView(text);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DATA_ENTRY_REQUEST_ID) {
			setResult(resultCode, data);
			finish();
		}
	}

	/** Orientation callback: records the reading and tells the scanner (unknown readings are skipped). */
	static void access$2400(CardIOActivity activity, int degrees) {
		if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN) return;
		activity.orientation = degrees;
		if (activity.f != null) activity.f.deviceOrientation = degrees;
	}

	/** The scan result has been handed to data entry: it is no longer pending here. */
	static void access$2600(CardIOActivity activity) {
		activity.i = null;
	}

	static int access$2700() {
		return DATA_ENTRY_REQUEST_ID;
	}

	/** The card scanner: it holds the camera frame the card was found in. */
	static final class Scanner {
		private final Bitmap frame;
		private boolean running = true;
		/** The device's orientation in degrees, as last read. */
		int deviceOrientation;

		Scanner(Bitmap frame) {
			this.frame = frame;
		}

		/** Stops scanning. */
		void c() {
			running = false;
		}

		/** Once scanning has stopped, a copy of the card's frame turned back upright by the
		 * device's rotation (nearest quarter turn); the caller may recycle it. */
		Bitmap a() {
			if (running || frame == null) return null;
			int turn = (deviceOrientation + 45) / 90 % 4 * 90;
			if (turn == 0) return frame.copy(Bitmap.Config.ARGB_8888, false);
			Matrix m = new Matrix();
			m.postRotate(-turn);
			return Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), m, true);
		}
	}
}
