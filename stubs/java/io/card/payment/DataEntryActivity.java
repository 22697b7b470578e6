/* Stand-in for card.io's DataEntryActivity: it shows the scan result it was given (extra
 * "io.card.payment.scanResult") and the card image CardIOActivity.a, and its Done button returns
 * RESULT_OK with the result, Back RESULT_CANCELED. */
package io.card.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DataEntryActivity extends Activity {
	static final String EXTRA_SCAN_RESULT = "io.card.payment.scanResult";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final String result = getIntent().getStringExtra(EXTRA_SCAN_RESULT);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView text = new TextView(this);
		text.setText(result != null ? "Card: " + result : "No card was scanned");
		layout.addView(text);
		if (CardIOActivity.a != null && !CardIOActivity.a.isRecycled()) {
			ImageView image = new ImageView(this);
			image.setImageBitmap(CardIOActivity.a);
			layout.addView(image);
		}
		Button done = new Button(this);
		done.setText("Done");
		done.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra(EXTRA_SCAN_RESULT, result));
				finish();
			}
		});
		layout.addView(done);
		setContentView(layout);
	}
}
