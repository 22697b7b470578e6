/*
 * Hands off from CardIOActivity to DataEntryActivity. It relaxes the window flags and replaces the
 * shared CardIOActivity.a with activity.f.a(). It then attaches activity.i as the scan result,
 * copies the launching intent's extras and starts the entry screen for a result.
 */
package io.card.payment;

import android.content.Intent;
import android.view.WindowManager;

final class ScanCompleteRunnable implements Runnable {
    private CardIOActivity activity;

    ScanCompleteRunnable(CardIOActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        Intent dataEntryIntent = new Intent(this.activity, DataEntryActivity.class);

        if (activity.f != null) {
            activity.f.c();
            // The old value is recycled only if it is present and not already recycled.
            if ((CardIOActivity.a != null) && (!CardIOActivity.a.isRecycled())) {
                CardIOActivity.a.recycle();
            }
            CardIOActivity.a = activity.f.a();
        }

        if (this.activity.i != null) {
            dataEntryIntent.putExtra("io.card.payment.scanResult", this.activity.i);
            CardIOActivity.access$2600(this.activity);
        }

        // These extras are added after the scan result, so a same-named key here would overwrite
        // it.
        dataEntryIntent.putExtras(this.activity.getIntent());
        dataEntryIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_ANIMATION);

        this.activity.startActivityForResult(dataEntryIntent, CardIOActivity.access$2700());
    }
}
