package com.galnotra.example;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.common.constant.LoginType;

import java.util.ArrayList;
import java.util.List;

/** The example game's screen: it asks the SDK for a login and prints what the SDK tells it. */
public class ExampleActivity extends Activity {

    /** what the observer received, one line each */
    public final List<String> received = new ArrayList<>();

    /**
     * Each login result becomes one line in received, which the host polls to know the login has
     * ended.
     */
    private final SDKObserver mObserver = new SDKObserver() {
        @Override
        protected void onLoginFinish(long appUid, String appToken, LoginType loginType) {
            print("login finished: uid=" + appUid + " token=" + appToken + " type=" + loginType);
        }

        @Override
        protected void onLoginFailed(LoginType loginType, int errCode) {
            print("login failed: type=" + loginType + " code=" + errCode);
        }
    };

    /**
     * The line is kept for the host's check and echoed to the console.
     */
    private void print(String line) {
        received.add(line);
        System.out.println(line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The observer is added before startLogin so it is in place before any login result can
        // arrive.
        LilithSDK.getInstance().addSDKObserver(mObserver);
        LilithSDK.getInstance().startLogin(this);
    }
}
