/*
 * Narrows the SDK's observer broadcasts to the life-cycle events of one activity class and turns
 * each payload into a typed callback. BaseActivity builds the payload for classes marked with
 * NotifyLifeCycle and sends it through SDKRuntime; onUpdate unpacks it by event code. Subclasses
 * override only the callbacks they need, and the others do nothing.
 */
package com.galnotra.sdk.base;

import android.content.Intent;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.constant.Constants;

/**
 * Receives the life-cycle events of the activities of one class that is marked with
 * {@link NotifyLifeCycle}. The payload of cmd 100 is [activity class name, event, args...].
 */
public abstract class ActivityLifeCycleObserver extends BaseObserver {

    /**
     * These codes must match the ones BaseActivity passes to notifyLifeCycle; a result event
     * carries three args, so its payload has five elements.
     */
    static final int EVENT_ACTIVITY_RESULT = 1;
    static final int EVENT_REQUEST_PERMISSIONS_RESULT = 2;
    static final int EVENT_DESTROY = 3;

    private final String mActivityClassName;

    public ActivityLifeCycleObserver(String activityClassName) {
        mActivityClassName = activityClassName;
    }

    @Override
    protected final void onUpdate(int cmd, Object[] data) {
        // A payload for another cmd, shorter than two elements, or for another class name is
        // ignored.
        if (cmd != Constants.ObserverConstants.CMD_ACTIVITY_LIFECYCLE || data == null || data.length < 2
                || !data[0].equals(mActivityClassName)) {
            return;
        }
        // Events 1 and 2 read data[2] to data[4], so their payload must carry all three args, as
        // BaseActivity sends them; an unknown code falls to default and does nothing.
        switch ((int) data[1]) {
            case EVENT_ACTIVITY_RESULT:
                onActivityResult((int) data[2], (int) data[3], (Intent) data[4]);
                break;
            case EVENT_REQUEST_PERMISSIONS_RESULT:
                onRequestPermissionsResult((int) data[2], (String[]) data[3], (int[]) data[4]);
                break;
            case EVENT_DESTROY:
                onDestroy();
                break;
            default:
                break;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    protected void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    protected void onDestroy() {
    }
}
