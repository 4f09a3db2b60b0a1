/*
 * Holds the state that strategies share: the owning Activity, a typed listener and an enum type.
 * All three are set at construction, and only the listener can be replaced afterwards.
 */
package com.galnotra.sdk.base.strategy;

import android.app.Activity;

import java.lang.ref.WeakReference;

public abstract class BaseStrategy<T, S extends Enum> {

    /**
     * A weak reference keeps a strategy from holding its Activity alive, so getActivity returns
     * null once the Activity is collected.
     */
    private WeakReference<Activity> mActivityRef;

    protected T mListener;
    protected S mType;

    protected BaseStrategy(Activity activity, S type, T listener) {
        mActivityRef = new WeakReference<Activity>(activity);
        mListener = listener;
        mType = type;
    }

    public Activity getActivity() {
        return mActivityRef == null ? null : mActivityRef.get();
    }

    public void setListener(T listener) {
        mListener = listener;
    }

    public S getType() {
        return mType;
    }

}
