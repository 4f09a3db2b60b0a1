/*
 * Runs one Facebook account flow end to end against the stub server: a cancelled login that
 * reports nothing, a login, two bind attempts from a guest, and a profile fetch. Login and bind
 * outcomes land in results in the order they finish, so each idleUntil waits for the running
 * total. The stub server is kept in a field so the test can read which Facebook id an account
 * holds, and can register the graph profile that the SDK fetches. The remote callback keeps only
 * the last bundle, read after the single profile call.
 */
package com.galnotra.sdk.base.strategy.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.login.FacebookApp;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.abroad.R;
import com.galnotra.sdk.abroad.activity.BindActivity;
import com.galnotra.sdk.abroad.activity.LoginActivity;
import com.galnotra.sdk.base.model.ThirdPartyUserInfo;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.stubs.server.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Facebook login, bind and profile, with the host answering as the Facebook app. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

    /**
     * Logins add "uid type" and binds add "bind success uid", so both kinds share one count.
     */
    private final List<String> results = new ArrayList<>();

    private final SDKObserver observer = new SDKObserver() {
        @Override
        protected void onLoginFinish(long appUid, String appToken, LoginType loginType) {
            results.add(appUid + " " + loginType);
        }

        @Override
        protected void onBindFinish(boolean bSuccess, long appUid, String appToken, LoginType loginType) {
            results.add("bind " + bSuccess + " " + appUid);
        }
    };

    private StubServer server;
    private LilithSDK sdk;
    private Activity game;

    private final List<String> callbacks = new ArrayList<>();

    /**
     * Overwritten by each callback; read only after the profile request, its one caller.
     */
    private Bundle lastData;

    private final SDKRemoteCallback callback = new SDKRemoteCallback() {
        @Override
        public void onCallback(boolean success, int errCode, Bundle data) {
            callbacks.add(success + " " + errCode);
            lastData = data;
        }
    };

    @Before
    public void startGame() throws Exception {
        server = StubServer.start();
        sdk = SdkHost.start(observer);
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void logInBindAndAskForTheProfile() {
        // the player backs out of Facebook's screen: nothing happens
        LoginActivity login = SdkHost.tapOnLoginScreen(sdk, game, "Facebook");
        // Cancelling Facebook's screen must leave results empty, so the next login is the first
        // entry.
        FacebookApp.cancel(login);
        assertTrue(results.isEmpty());

        login = SdkHost.tapOnLoginScreen(sdk, game, "Facebook");
        FacebookApp.logIn(login, "100001", "fb-token-1");
        SdkHost.idleUntil(() -> results.size() == 1, 20000);
        long uid = sdk.queryCurrentUser().getAppUid();
        assertEquals(uid + " TYPE_FACEBOOK_LOGIN", results.get(0));
        // The stub server's record of the new account is expected to hold, at index 2, the
        // Facebook id used to log in.
        assertEquals("100001", server.account(uid).bound.get(2));

        // a guest binds Facebook: not the account that another player logs in with, but another one
        SdkHost.tapOnLoginScreen(sdk, game, "Guest");
        SdkHost.idleUntil(() -> results.size() == 2, 20000);
        long guest = sdk.queryCurrentUser().getAppUid();
        sdk.bindLogin(game, LoginType.TYPE_FACEBOOK_LOGIN);
        // Binding a Facebook id that already belongs to the first account fails: onBindFinish
        // reports false with uid 0, and a toast names the login type twice.
        FacebookApp.logIn(SdkHost.next(BindActivity.class), "100001", "fb-token-1");
        SdkHost.idleUntil(() -> results.size() == 3, 20000);
        assertEquals("bind false 0", results.get(2));
        assertEquals(game.getString(R.string.lilith_sdk_abroad_err_login_bound, "Facebook", "Facebook"),
                ShadowToast.getTextOfLatestToast());
        sdk.bindLogin(game, LoginType.TYPE_FACEBOOK_LOGIN);
        // A Facebook id no account holds binds to the guest's uid and is stored on the guest's
        // record.
        FacebookApp.logIn(SdkHost.next(BindActivity.class), "100002", "fb-token-2");
        SdkHost.idleUntil(() -> results.size() == 4, 20000);
        assertEquals("bind true " + guest, results.get(3));
        assertEquals("100002", server.account(guest).bound.get(2));

        // the player's Facebook profile, from the graph host
        server.addFacebookProfile("fb-token-2",
                "{\"id\":\"100002\",\"name\":\"Ann\",\"gender\":\"female\",\"email\":\"ann@example.com\","
                        + "\"picture\":{\"data\":{\"url\":\"https://127.0.0.1/ann.png\"}}}");
        sdk.acquireThirdPartyUserInfo(LoginType.TYPE_FACEBOOK_LOGIN, callback);
        SdkHost.idleUntil(() -> callbacks.size() == 1, 20000);
        assertEquals("true 0", callbacks.get(0));
        ThirdPartyUserInfo profile = (ThirdPartyUserInfo) lastData.getSerializable("ThirdPartyUserInfo");
        // The profile's gender text "female" is expected as 1 on ThirdPartyUserInfo, next to the
        // name, email and the nested picture url.
        assertEquals("Ann 1 ann@example.com https://127.0.0.1/ann.png", profile.getName() + " " + profile.getGender()
                + " " + profile.getEmail() + " " + profile.getAvatarUrl());
    }
}
