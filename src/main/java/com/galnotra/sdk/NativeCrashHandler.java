/*
 * Ties a native crash handler to the SDK lifecycle: the static block loads the native library when
 * the class initializes, onCreate passes a tomb directory path under the app's files dir to native
 * code, and onDestroy calls onAppUnload.
 */
package com.galnotra.sdk;

import android.content.Context;

import com.galnotra.sdk.base.LifeCycleInterface;

import java.io.File;

public class NativeCrashHandler implements LifeCycleInterface {

    @Override
    public void onCreate() {

        Context context = LilithSDK.getInstance().getContext();
        File tombDir = null;
        if (context != null) {
            tombDir = new File(context.getFilesDir(), "native_tomb");
        }
        // With no context the native side receives null instead of a path; only the path is built
        // here, no directory is created in Java.
        String tombDirString = tombDir == null? null : tombDir.getAbsolutePath();
        try {
            onAppLoad(tombDirString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {

        try {
            onAppUnload();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private native void onAppLoad(String tombDir);
    private native void onAppUnload();

    static {
        System.loadLibrary("nativecrashhandler");
    }

}
