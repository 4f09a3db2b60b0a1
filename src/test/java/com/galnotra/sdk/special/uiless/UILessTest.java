/*
 * Runs the UI-less SDK through a guest login, a failed and then a successful switch to Google,
 * guest release in three states, and Google sign-out. call() clears answer[0], runs the request
 * and waits until the callback sets it again; answer[0] is written after the error code, so
 * answer[1] is current once the wait ends. The observer records logins and switches by type and
 * failed switches by error code, so list positions follow the order of events.
 */
package com.galnotra.sdk.special.uiless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.stubs.server.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The UI-less variant: logins, a switch to Google Play Games, releasing the guest account. */
@RunWith(RobolectricTestRunner.class)
public class UILessTest {

    private final List<String> results = new ArrayList<>();
    private final Object[] answer = new Object[2];

    private final UILessSDKObserver observer = new UILessSDKObserver() {
        @Override
        protected void onLoginFinish(long appUid, String appToken, LoginType loginType) {
            results.add("login " + loginType);
        }

        @Override
        protected void onSwitchAccountFinish(long appUid, String accessToken, LoginType loginType) {
            results.add("switch " + loginType);
        }

        @Override
        protected void onSwitchAccountFailed(LoginType type, int errCode) {
            results.add("switch failed " + errCode);
        }
    };

    private final SDKRemoteCallback callback = new SDKRemoteCallback() {
        @Override
        public void onCallback(boolean success, int errCode, Bundle params) {
            answer[1] = errCode;
            answer[0] = success;
        }
    };

    private void call(Runnable request) {
        // Without this reset, a value left by the previous call would end the wait at once.
        answer[0] = null;
        request.run();
        SdkHost.idleUntil(() -> answer[0] != null, 20000);
    }

    @Test
    public void guestLoginSwitchToGoogleAndReleaseTheGuest() throws Exception {
        StubServer.start();
        LilithUILess sdk = SdkHost.start(LilithUILess.class, observer);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        // Called before any login, the release is expected to report 4, distinct from the 5 a
        // Google player gets below.
        call(() -> sdk.releaseQuickLoginAccount(callback));
        assertEquals(4, answer[1]);

        // no screen: a quick login
        sdk.startLogin(game);
        SdkHost.next(UILessAutoLoginActivity.class);
        SdkHost.idleUntil(() -> results.size() == 1, 20000);
        assertEquals("login TYPE_QUICK_LOGIN", results.get(0));
        call(() -> sdk.releaseQuickLoginAccount(callback));
        assertTrue((Boolean) answer[0]);

        // a switch to the device's Google account; it fails without Google Play services
        sdk.startSwitchAccount(game, LoginType.TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN);
        SdkHost.next(UILessSwitchLoginActivity.class);
        SdkHost.idleUntil(() -> results.size() == 2, 20000);
        assertEquals("switch failed -22", results.get(1));

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(SdkHost.app().getPackageManager()).installPackage(playServices);
        shadowOf(SdkHost.app()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        shadowOf(AccountManager.get(SdkHost.app())).addAccount(new Account("ann@gmail.example", "com.google"));
        // Not connected before the switch, so the connected state below comes from the switch
        // itself.
        assertFalse(sdk.isGoogleGamesConnected());
        sdk.startSwitchAccount(game, LoginType.TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN);
        SdkHost.next(UILessSwitchLoginActivity.class);
        SdkHost.idleUntil(() -> results.size() == 3, 20000);
        assertEquals("switch TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN", results.get(2));
        assertTrue(sdk.isGoogleGamesConnected());

        // a Google player has no guest account to release
        call(() -> sdk.releaseQuickLoginAccount(callback));
        assertEquals(5, answer[1]);

        // Release calls add nothing to results; only the login, the failed switch and the switch
        // are there.
        assertEquals(3, results.size());
        // Sign-out succeeds through the callback and leaves Google Games disconnected.
        call(() -> sdk.signOutGoogleGames(callback));
        assertTrue((Boolean) answer[0]);
        assertFalse(sdk.isGoogleGamesConnected());
    }
}
