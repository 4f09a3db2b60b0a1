/*
 * Walks Google login through the device states it depends on: no Play services package, the
 * package without the accounts permission, the permission with no Google account, and finally an
 * account. Device state is changed only through Robolectric shadows: a PackageInfo for
 * com.google.android.gms is installed, GET_ACCOUNTS is granted, and com.google accounts are added
 * and removed. Logins and binds share one results list, so each wait is for the new running total.
 */
package com.galnotra.sdk.base.strategy.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.pm.PackageInfo;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.abroad.activity.BindActivity;
import com.galnotra.sdk.abroad.activity.LoginActivity;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.stubs.server.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Google Play Games login and bind, with the device's Google account. */
@RunWith(RobolectricTestRunner.class)
public class GoogleGamesLoginTest {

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

    private LilithSDK sdk;
    private Activity game;

    @Test
    public void logInWithTheDevicesGoogleAccountAndBindAnother() throws Exception {
        StubServer.start();
        sdk = SdkHost.start(observer);
        game = Robolectric.buildActivity(Activity.class).setup().get();

        // no Google Play services on the device
        SdkHost.tapOnLoginScreen(sdk, game, "Google");
        String notValid = game.getString(com.galnotra.sdk.base.strategy.login.google_games.R.string.lilith_sdk_login_google_games_not_valid);
        // The toast text is compared with the string resource so the wait ends only on this
        // particular message.
        SdkHost.idleUntil(() -> notValid.equals(ShadowToast.getTextOfLatestToast()), 20000);

        // Play services, but no Google account: the login fails with the code's common error
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Only the package name is set; the test needs the package listed, not any code in it.
        shadowOf(SdkHost.app().getPackageManager()).installPackage(playServices);
        // the first time, the system asks the player for the accounts permission
        LoginActivity asked = SdkHost.tapOnLoginScreen(sdk, game, "Google");
        // With the permission not yet granted, the first tap ends in a permission request instead
        // of a login; the test waits for that request, then grants the permission itself.
        SdkHost.idleUntil(() -> shadowOf(asked).getLastRequestedPermission() != null, 20000);
        shadowOf(SdkHost.app()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        // Cleared so the wait below ends on a toast raised by this tap, not on the one left over
        // from the earlier step.
        ShadowToast.reset();
        SdkHost.tapOnLoginScreen(sdk, game, "Google");
        SdkHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null, 20000);
        // With no Google account, a toast appears but no login is reported.
        assertEquals(0, results.size());

        AccountManager accounts = AccountManager.get(SdkHost.app());
        Account ann = new Account("ann@gmail.example", "com.google");
        shadowOf(accounts).addAccount(ann);
        SdkHost.tapOnLoginScreen(sdk, game, "Google");
        SdkHost.idleUntil(() -> results.size() == 1, 20000);
        // A second login with the same device account must give the same uid, which the whole-list
        // comparison below checks.
        SdkHost.tapOnLoginScreen(sdk, game, "Google");
        SdkHost.idleUntil(() -> results.size() == 2, 20000);
        long uid = sdk.queryCurrentUser().getAppUid();
        assertEquals("[" + uid + " TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN, " + uid + " TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN]", results.toString());

        // a guest binds the device's other Google account
        SdkHost.tapOnLoginScreen(sdk, game, "Guest");
        SdkHost.idleUntil(() -> results.size() == 3, 20000);
        long guest = sdk.queryCurrentUser().getAppUid();
        // The first account is removed and a different one added, so the bind can only pick an
        // account that no game account has logged in with.
        accounts.removeAccountExplicitly(ann);
        shadowOf(accounts).addAccount(new Account("bob@gmail.example", "com.google"));
        sdk.bindLogin(game, LoginType.TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN);
        // The BindActivity needs no input here; the bind ends on its own and is expected to report
        // the guest's uid.
        SdkHost.next(BindActivity.class);
        SdkHost.idleUntil(() -> results.size() == 4, 20000);
        assertEquals("bind true " + guest, results.get(3));
    }
}
