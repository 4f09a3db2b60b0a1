/*
 * Keeps a list of weakly held observers and fans each notification out to them. Registration sets
 * how an observer will be called, either by a delivery type or by a Handler, and skips duplicates
 * compared by identity. notifyObservers copies the live observers while holding the lock, then
 * calls each one outside it. Because of this, callbacks may add or remove observers without
 * blocking on this monitor or disturbing the iteration.
 */
package com.galnotra.sdk.base.observer;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseObservable<T extends BaseObserver> {

    /**
     * Weak references let registered observers be garbage-collected without an explicit delete;
     * cleared references stay in the list and are skipped when notifying.
     */
    List<WeakReference<T>> observers = new ArrayList<>();

    public void addObserver(T observer) {
        addObserver(observer, 0);
    }

    public void addObserver(T observer, int type) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }

        synchronized (this) {
            // The type is applied even when the observer is already registered, so re-adding an
            // observer with a new type changes how it is called.
            observer.setType(type);
            if (!containsObserver(observer)) {
                observers.add(new WeakReference<>(observer));
            }
        }
    }

    public void addObserver(T observer, Handler handler) {
        if (observer == null) {
            throw new NullPointerException("observer == null");
        }
        synchronized (this) {
            observer.setHandler(handler);
            if (!containsObserver(observer)) {
                observers.add(new WeakReference<>(observer));
            }
        }
    }

    public int countObservers() {
        return observers.size();
    }

    public synchronized void deleteObserver(T observer) {
        if (observer != null) {
            for (int i = 0; i < observers.size(); i++) {
                WeakReference<T> ref = observers.get(i);
                if (ref != null) {
                    if (ref.get() == observer) {
                        // Decrementing i after a removal re-checks the element that slid into this
                        // index, so every reference to the same observer is removed.
                        observers.remove(i--);
                    }
                }
            }
        }
    }

    public synchronized void deleteObservers() {
        observers.clear();
    }

    /**
     * @param data Object[]， 其中第一个参数一定是int类型的，也就是cmd。
     */
    public void notifyObservers(Object data) {
        List<T> arrays;
        synchronized (this) {
            arrays = new ArrayList<>();
            addAllObservers(arrays, observers);
        }

        if (arrays != null) {
            for (T observer : arrays) {
                // Each observer's own handler decides whether this call runs inline or is posted.
                observer.update(BaseObservable.this, data);
            }
        }
    }

    public synchronized boolean containsObserver(T observer) {
        boolean result = false;
        if (observer != null) {
            for (WeakReference<T> ref : observers) {
                if (ref != null) {
                    if (ref.get() == observer) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    private void addAllObservers(List<T> arrays, List<WeakReference<T>> observers) {
        if (arrays != null && observers != null) {
            for (WeakReference<T> ref : observers) {
                if (ref != null) {
                    T t = ref.get();
                    if (t != null) {
                        arrays.add(t);
                    }
                }
            }
        }
    }
}
