/*
 * Tracks the SDK process's activities as weak references ordered by last creation or resume, so
 * the SDK can find the foreground screen or close them all. onCreate registers the record for the
 * Application's activity callbacks, and onDestroy unregisters it and empties the list. Creation
 * and resume move an activity to the end, and destroy removes it. Weak references let an activity
 * be collected even if its destroy is never reported, and remove prunes cleared entries on each
 * call.
 */
package com.galnotra.sdk.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities of the SDK's process, the last resumed at the end.
 */
public class ActivityRecord implements LifeCycleInterface, Application.ActivityLifecycleCallbacks {

    /**
     * Oldest first; each activity appears at most once, since every add follows a remove of the
     * same activity. Guarded by its own monitor.
     */
    private final List<WeakReference<Activity>> mActivities = new ArrayList<>();

    @Override
    public void onCreate() {
        // Only an Application context gets the callbacks; otherwise the list stays empty and
        // getTopActivity returns null.
        Context context = SDKRuntime.getInstance().getApplicationContext();
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(this);
        }
    }

    @Override
    public void onDestroy() {
        Context context = SDKRuntime.getInstance().getApplicationContext();
        if (context instanceof Application) {
            ((Application) context).unregisterActivityLifecycleCallbacks(this);
        }
        synchronized (mActivities) {
            mActivities.clear();
        }
    }

    /**
     * @return the last resumed activity that is not finishing, or null
     */
    public Activity getTopActivity() {
        synchronized (mActivities) {
            // Walks from the end so the most recently resumed activity wins; with [A, B] and B
            // finishing, A is returned.
            for (int i = mActivities.size() - 1; i >= 0; i--) {
                Activity activity = mActivities.get(i).get();
                if (activity != null && !activity.isFinishing()) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * Finishes every live activity of the SDK's process.
     */
    public void finishAll() {
        // Live activities are copied out under the lock and finished outside it, so callbacks that
        // finish may trigger, which call remove, do not change the list while it is iterated.
        List<Activity> activities = new ArrayList<>();
        synchronized (mActivities) {
            for (WeakReference<Activity> ref : mActivities) {
                if (ref.get() != null) {
                    activities.add(ref.get());
                }
            }
        }
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    private void remove(Activity activity) {
        synchronized (mActivities) {
            // Iterating backwards keeps the remaining indexes valid while removing; cleared
            // references are dropped here too.
            for (int i = mActivities.size() - 1; i >= 0; i--) {
                Activity a = mActivities.get(i).get();
                if (a == null || a == activity) {
                    mActivities.remove(i);
                }
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Creation counts as a resume, so an activity is on the record before its first onResume.
        onActivityResumed(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Removing first moves an already recorded activity to the end instead of adding it twice.
        remove(activity);
        synchronized (mActivities) {
            mActivities.add(new WeakReference<>(activity));
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        remove(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
