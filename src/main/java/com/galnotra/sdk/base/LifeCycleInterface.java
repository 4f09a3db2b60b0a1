package com.galnotra.sdk.base;

/**
 * A part of the SDK that is started and stopped with the runtime that holds it.
 */
public interface LifeCycleInterface {

    /**
     * Called when the holding runtime starts.
     */
    void onCreate();

    /**
     * After this, a ComponentCenter drops the component.
     */
    void onDestroy();
}
