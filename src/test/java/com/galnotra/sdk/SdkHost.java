package com.galnotra.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;

import com.galnotra.sdk.base.service.SDKRemoteService;

import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part of the start (PLAN.md, "Host and start"): both processes of the game in one JVM.
 */
public final class SdkHost {

    private SdkHost() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the SDK as a game does, with the observer added in the game's process. */
    public static <T extends LilithSDK> T start(Class<T> sdkClass, SDKObserver observer) {
        Application app = app();
        // the device's id, as a device has one
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        Intent bind = new Intent(app, SDKRemoteService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SDKRemoteService.class),
                Robolectric.buildService(SDKRemoteService.class, bind).create().get().onBind(bind));

        T sdk = LilithSDK.getInstance(sdkClass);
        runAs(app.getPackageName());
        sdk.init(app);
        if (observer != null) {
            sdk.addSDKObserver(observer);
        }
        runAs(app.getPackageName() + ":lilith_sdk");
        sdk.init(app);
        idle();
        return sdk;
    }

    public static LilithSDK start(SDKObserver observer) {
        return start(LilithSDK.class, observer);
    }

    /** Makes the running process report the given name. */
    public static void runAs(String processName) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = processName;
        info.pid = Process.myPid();
        ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(info));
    }

    /** Runs what the main looper holds, until the given condition holds or the time is out. */
    public static void idleUntil(java.util.function.BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        do {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        throw new AssertionError("timed out");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
