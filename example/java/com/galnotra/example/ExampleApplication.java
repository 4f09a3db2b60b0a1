package com.galnotra.example;

import android.app.Application;

import com.galnotra.sdk.LilithSDK;

/** The example game's Application: it starts the SDK in each of its processes. */
public class ExampleApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity, so the SDK is initialised before
        // startLogin.
        LilithSDK.getInstance().init(this);
    }
}
