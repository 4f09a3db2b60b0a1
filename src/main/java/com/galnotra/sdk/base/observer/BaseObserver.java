/*
 * Base for event listeners. update() either runs delivery inline or posts it to the observer's
 * Handler. It then takes an Object[] payload, strips the leading Integer command, and passes the
 * command and the remaining entries to onUpdate. The Handler is chosen by setType or setHandler
 * and defaults to the main looper.
 */
package com.galnotra.sdk.base.observer;

import android.os.Handler;
import android.os.Looper;

import com.galnotra.sdk.base.SDKRuntime;

public abstract class BaseObserver {

    public static final int TYPE_MAIN_THREAD_ASYNC = 0;
    public static final int TYPE_CURRENT_THREAD_SYNC = 1;
    public static final int TYPE_CURRENT_THREAD_ASYNC = 2;
    public static final int TYPE_SUB_THREAD_ASYNC = 3;

    /**
     * Default delivery is asynchronous on the main thread, the same as TYPE_MAIN_THREAD_ASYNC.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    protected abstract void onUpdate(int cmd, Object[] data);

    public void setType(int type) {
        switch (type) {
            case TYPE_MAIN_THREAD_ASYNC:
                mHandler = new Handler(Looper.getMainLooper());
                break;
            case TYPE_CURRENT_THREAD_SYNC:
                // A null handler makes update() call onUpdate synchronously on the notifying
                // thread.
                mHandler = null;
                break;
            case TYPE_CURRENT_THREAD_ASYNC:
                // Looper.myLooper() is the looper of the thread calling setType, which is the
                // thread registering the observer.
                mHandler = new Handler(Looper.myLooper());
                break;
            case TYPE_SUB_THREAD_ASYNC: {
                mHandler = SDKRuntime.getInstance().getThreadManager().getSubThreadHandler();
                break;
            }
            // Unknown type values leave the current handler unchanged.
            default:
                break;
        }
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    public final void update(final BaseObservable observable, final Object data) {
        if (mHandler == null) {
            updateInternal(observable, data);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    updateInternal(observable, data);
                }
            });
        }
    }

    private void updateInternal(BaseObservable observable, Object data) {
        // Payloads that are not Object[], are empty, or whose first entry is not an Integer are
        // dropped. For example, {CMD, true, 0, map} reaches onUpdate as the command plus {true, 0,
        // map}.
        if (observable instanceof BaseObservable && data instanceof Object[]) {
            Object[] objs = (Object[]) data;
            if (objs.length > 0) {
                Object cmdObj = objs[0];
                if (cmdObj instanceof Integer) {
                    //截取参数，用最新的参数进行通知。
                    Object[] extra = new Object[objs.length - 1];
                    for (int i = 1; i < objs.length; i++) {
                        extra[i - 1] = objs[i];
                    }
                    onUpdate((int) cmdObj, extra);
                }
            }
        }
    }

}
