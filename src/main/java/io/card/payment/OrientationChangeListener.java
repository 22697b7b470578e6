/*
 * Listens for device orientation at the UI sensor rate and hands every reported angle in degrees
 * to CardIOActivity.access$2400 for the stored activity.
 */
package io.card.payment;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;

final class OrientationChangeListener extends OrientationEventListener {
    private CardIOActivity activity;

    OrientationChangeListener(CardIOActivity activity, Context context) {
        super(context, SensorManager.SENSOR_DELAY_UI);
        this.activity = activity;
    }

    @Override
    public final void onOrientationChanged(int orientationNativeDegrees) {
        CardIOActivity.access$2400(this.activity, orientationNativeDegrees);
    }
}
