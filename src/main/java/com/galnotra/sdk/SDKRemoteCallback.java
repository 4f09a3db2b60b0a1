/*
 * Adapts the binder RemoteCallback stub to the Callback interface, reposting each remote result
 * onto the main thread before onCallback sees it.
 */
package com.galnotra.sdk;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.galnotra.sdk.base.service.RemoteCallback;

public abstract class SDKRemoteCallback extends RemoteCallback.Stub implements Callback {

    // 将远程回调结果切换到主线程分发
    @Override
    public final void onResult(final boolean success,
                               final int errCode,
                               final Bundle params) throws RemoteException {
        // onResult returns before onCallback runs, so subclasses see each result later, in posting
        // order.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onCallback(success, errCode, params);
            }
        });
    }

}
