package com.galnotra.sdk.base.input;

import android.view.KeyEvent;

import com.galnotra.sdk.base.LifeCycleInterface;

/**
 * Watches the key-ups that the game hands on, and tells when the player has typed the SDK's
 * secret sequence of recorder 1 (the diagnose dialog).
 */
public class EventRecorder implements LifeCycleInterface {

    public static final long RECORDER_DIAGNOSE = 1L;

    /** volume up three times, then volume down three times */
    private static final int[] DIAGNOSE_SEQUENCE = {
            KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_UP,
            KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN
    };

    /** the whole sequence must be typed within this time */
    private static final long SEQUENCE_WINDOW_MILLIS = 5000L;

    private int mMatched;
    private long mFirstKeyTime;

    @Override
    public void onCreate() {
        reset();
    }

    @Override
    public void onDestroy() {
        reset();
    }

    /**
     * @return true once the sequence of the recorder is complete; the record then starts anew
     */
    public synchronized boolean accept(long recorderFlag, KeyEvent event, int keyCode) {
        if (recorderFlag != RECORDER_DIAGNOSE || event == null) {
            return false;
        }

        long time = event.getEventTime();
        if (mMatched > 0 && time - mFirstKeyTime > SEQUENCE_WINDOW_MILLIS) {
            mMatched = 0;
        }
        if (keyCode != DIAGNOSE_SEQUENCE[mMatched]) {
            mMatched = 0;
            if (keyCode != DIAGNOSE_SEQUENCE[0]) {
                return false;
            }
        }
        if (mMatched == 0) {
            mFirstKeyTime = time;
        }
        mMatched++;
        if (mMatched == DIAGNOSE_SEQUENCE.length) {
            reset();
            return true;
        }
        return false;
    }

    private synchronized void reset() {
        mMatched = 0;
        mFirstKeyTime = 0;
    }
}
