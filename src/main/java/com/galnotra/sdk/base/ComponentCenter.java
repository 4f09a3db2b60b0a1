/*
 * Lazily creates one component per integer type and caches it for the life of the center.
 * Subclasses supply createComponent; getComponent uses double-checked locking so concurrent
 * callers share a single instance, and onDestroy tears them all down.
 */
package com.galnotra.sdk.base;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Creates the components of one kind on first use, by type id, and keeps them until destroyed.
 */
public abstract class ComponentCenter<T> implements LifeCycleInterface {

    protected final Map<Integer, T> mComponentMap = new ConcurrentHashMap<>();

    public T getComponent(int type) {
        // Lock-free fast path; the second lookup under the lock stops two threads that both missed
        // from creating two instances.
        T component = mComponentMap.get(type);
        if (component == null) {
            synchronized (this) {
                component = mComponentMap.get(type);
                if (component == null) {
                    component = createComponent(type);
                    // A null from createComponent is not stored, since ConcurrentHashMap rejects
                    // null values; each later call for that type tries again and returns null.
                    if (component != null) {
                        mComponentMap.put(type, component);
                    }
                }
            }
        }
        return component;
    }

    protected abstract T createComponent(int type);

    @Override
    public void onCreate() {
    }

    @Override
    public void onDestroy() {
        // Only components that implement LifeCycleInterface get onDestroy; after the clear, the
        // next getComponent creates a fresh instance.
        for (T component : mComponentMap.values()) {
            if (component instanceof LifeCycleInterface) {
                ((LifeCycleInterface) component).onDestroy();
            }
        }
        mComponentMap.clear();
    }
}
