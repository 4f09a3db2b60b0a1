/*
 * Gives each SDK screen the game's orientation and, if asked, an empty transparent content view,
 * and forwards activity results, permission results and destroy to observers. Forwarding happens
 * only for subclasses annotated with NotifyLifeCycle: notifyLifeCycle packs [class name, event,
 * args...] under CMD_ACTIVITY_LIFECYCLE and broadcasts it through SDKRuntime, where each
 * ActivityLifeCycleObserver for that class name unpacks it. The observer helpers and finishAll
 * delegate to SDKRuntime.
 */
package com.galnotra.sdk.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.galnotra.sdk.base.observer.BaseObserver;
import com.galnotra.sdk.common.constant.Constants;

/**
 * The base of the SDK's activities, which run in the SDK's process.
 */
public class BaseActivity extends Activity {

    /**
     * Static, so one call applies to every SDK activity created after it in this process.
     */
    private static int sOrientation = -1;

    /**
     * Read in onCreate, so a subclass must set it before calling super.onCreate.
     */
    private boolean mTransparentContent;

    /**
     * The orientation the SDK's screens take, as the game's; -1 leaves it to the system.
     */
    public static void setOrientation(int orientation) {
        sOrientation = orientation;
    }

    /**
     * Called before onCreate: the activity shows an empty transparent view, and only its
     * dialogs are seen.
     */
    protected void setContentWithTransparentView(boolean transparent) {
        mTransparentContent = transparent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (sOrientation != -1) {
            setRequestedOrientation(sOrientation);
        }
        if (mTransparentContent) {
            View view = new View(this);
            view.setBackgroundColor(Color.TRANSPARENT);
            setContentView(view);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Args go in the order requestCode, resultCode, data, which ActivityLifeCycleObserver
        // reads back from data[2] to data[4].
        notifyLifeCycle(ActivityLifeCycleObserver.EVENT_ACTIVITY_RESULT, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        notifyLifeCycle(ActivityLifeCycleObserver.EVENT_REQUEST_PERMISSIONS_RESULT, requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        notifyLifeCycle(ActivityLifeCycleObserver.EVENT_DESTROY);
    }

    private void notifyLifeCycle(int event, Object... args) {
        // The check is on the runtime subclass and works because NotifyLifeCycle is retained at
        // runtime; it is not marked Inherited, so a subclass of a marked activity must carry the
        // annotation itself.
        if (getClass().isAnnotationPresent(NotifyLifeCycle.class)) {
            // For a result event the array is [class name, 1, requestCode, resultCode, data]: two
            // header slots plus three args.
            Object[] data = new Object[args.length + 2];
            data[0] = getClass().getName();
            data[1] = event;
            System.arraycopy(args, 0, data, 2, args.length);
            SDKRuntime.getInstance().notifyObservers(Constants.ObserverConstants.CMD_ACTIVITY_LIFECYCLE, data);
        }
    }

    protected void addObserver(BaseObserver observer, int threadType) {
        SDKRuntime.getInstance().addObserver(observer, threadType);
    }

    protected void deleteObserver(BaseObserver observer) {
        SDKRuntime.getInstance().deleteObserver(observer);
    }

    /**
     * Closes every screen of the SDK.
     */
    protected void finishAll() {
        // Acts on the shared ActivityRecord, so it closes every recorded screen of the process,
        // not just this one.
        SDKRuntime.getInstance().getActivityRecord().finishAll();
    }
}
