package com.galnotra.sdk.base;

import android.os.SystemClock;
import android.view.View;

/**
 * Hands a click on unless another click, on any of these listeners, was accepted just before, so
 * that a quick double tap starts one action.
 */
public class SingleClickListener implements View.OnClickListener {

    private static final long MIN_INTERVAL_MILLIS = 500L;

    /**
     * Static, so one accepted click blocks clicks on every listener of the process.
     */
    private static long sLastClickTime;

    private final View.OnClickListener mTarget;

    public SingleClickListener(View.OnClickListener target) {
        mTarget = target;
    }

    @Override
    public void onClick(View v) {
        long now = SystemClock.uptimeMillis();
        synchronized (SingleClickListener.class) {
            // 0 means no click yet. Example: after a click accepted at 1000, clicks until 1499 are
            // dropped and 1500 passes. Dropped clicks do not move the time.
            if (sLastClickTime != 0 && now - sLastClickTime < MIN_INTERVAL_MILLIS) {
                return;
            }
            sLastClickTime = now;
        }
        // With a null target the click still counts for the interval.
        if (mTarget != null) {
            mTarget.onClick(v);
        }
    }
}
