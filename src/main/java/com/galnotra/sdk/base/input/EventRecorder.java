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

    /** the last key-ups, oldest first */
    private final int[] mKeys = new int[DIAGNOSE_SEQUENCE.length];
    /**
     * The times of the keys in mKeys, slot by slot.
     */
    private final long[] mTimes = new long[DIAGNOSE_SEQUENCE.length];
    /**
     * How many key-ups have been recorded since the last reset, capped at the sequence length.
     */
    private int mCount;

    @Override
    public void onCreate() {
        reset();
    }

    @Override
    public void onDestroy() {
        reset();
    }

    /**
     * @return true once the last key-ups are the sequence of the recorder, typed within its
     *         time; the record then starts anew
     */
    public synchronized boolean accept(long recorderFlag, KeyEvent event, int keyCode) {
        // Other recorders and null events leave the record unchanged.
        if (recorderFlag != RECORDER_DIAGNOSE || event == null) {
            return false;
        }

        int last = mKeys.length - 1;
        // Shifts the record one slot left, dropping the oldest key; the new one goes at the end.
        System.arraycopy(mKeys, 1, mKeys, 0, last);
        System.arraycopy(mTimes, 1, mTimes, 0, last);
        mKeys[last] = keyCode;
        // The event's own time, so late delivery does not stretch the window.
        mTimes[last] = event.getEventTime();
        mCount = Math.min(mCount + 1, mKeys.length);

        // Needs six key-ups since reset, spanning at most 5000 ms. Example: a first key at 1000
        // and a last at 6000 pass; a last at 6001 fails.
        if (mCount < mKeys.length || mTimes[last] - mTimes[0] > SEQUENCE_WINDOW_MILLIS
                || !java.util.Arrays.equals(mKeys, DIAGNOSE_SEQUENCE)) {
            return false;
        }
        // Only the count is reset, so six new key-ups are needed before the next match.
        reset();
        return true;
    }

    private synchronized void reset() {
        mCount = 0;
    }
}
