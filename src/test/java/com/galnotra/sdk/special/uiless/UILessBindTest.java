/*
 * Checks the UI-less bind of a Google account by a guest in two cases. If the device's account
 * already has a game account, a CommonDialog offers a switch to it; if the account is free, it
 * binds to the guest. results records logins, binds and switches in order with their uids, and the
 * helpers wait on its last entry or its size. The test ends by checking that every broadcast sent
 * with the SDK's required action was addressed to this app's package.
 */
package com.galnotra.sdk.special.uiless;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.widget.CommonDialog;
import com.galnotra.stubs.server.StubServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The UI-less bind: a free Google account is bound; one of another account offers a switch. */
@RunWith(RobolectricTestRunner.class)
public class UILessBindTest {

    private final List<String> results = new ArrayList<>();

    private final UILessSDKObserver observer = new UILessSDKObserver() {
        @Override
        protected void onLoginFinish(long appUid, String appToken, LoginType loginType) {
            results.add("login " + appUid + " " + loginType);
        }

        @Override
        protected void onBindFinish(boolean bSuccess, long appUid, String appToken, LoginType loginType) {
            results.add("bind " + bSuccess + " " + appUid);
        }

        @Override
        protected void onSwitchAccountFinish(long appUid, String accessToken, LoginType loginType) {
            results.add("switch " + appUid + " " + loginType);
        }
    };

    private LilithUILess sdk;
    private Activity game;

    /**
     * clearAutoLogin runs before startLogin so the flow goes through UILessAutoLoginActivity to a
     * quick login. A second call gives the same guest uid, as the final bind check shows.
     */
    private long guestLogin() {
        sdk.clearAutoLogin();
        sdk.startLogin(game);
        SdkHost.next(UILessAutoLoginActivity.class);
        SdkHost.idleUntil(() -> results.get(results.size() - 1).endsWith("TYPE_QUICK_LOGIN"), 20000);
        return sdk.queryCurrentUser().getAppUid();
    }

    private void bindGoogle(int expectedResults) {
        sdk.bindLogin(game, LoginType.TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN);
        SdkHost.next(UILessBindActivity.class);
        // The wait ends on the expected count or on a showing dialog whose class is exactly
        // CommonDialog, so subclasses do not count.
        SdkHost.idleUntil(() -> results.size() == expectedResults || ShadowDialog.getLatestDialog() instanceof CommonDialog
                && ShadowDialog.getLatestDialog().getClass() == CommonDialog.class && ShadowDialog.getLatestDialog().isShowing(), 20000);
    }

    @Test
    public void bindAFreeGoogleAccountAndSwitchToOneThatIsTaken() throws Exception {
        StubServer.start();
        sdk = SdkHost.start(LilithUILess.class, observer);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // Play services package, accounts permission and one Google account are all set up first,
        // so both bind cases reach the account check.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(SdkHost.app().getPackageManager()).installPackage(playServices);
        shadowOf(SdkHost.app()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        AccountManager accounts = AccountManager.get(SdkHost.app());
        Account ann = new Account("ann@gmail.example", "com.google");
        shadowOf(accounts).addAccount(ann);

        // ann's Google account is a game account of its own
        sdk.startSwitchAccount(game, LoginType.TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN);
        SdkHost.next(UILessSwitchLoginActivity.class);
        SdkHost.idleUntil(() -> results.size() == 1, 20000);
        long annUid = sdk.queryCurrentUser().getAppUid();

        // a guest binding ann's account is offered the switch to it
        long guest = guestLogin();
        // With -1 the count never matches, so only the switch dialog ends the wait.
        bindGoogle(-1);
        Dialog offer = ShadowDialog.getLatestDialog();
        // btn_right accepts the offer; the result is a switch to the uid that owns the account,
        // not a bind.
        SdkHost.tap(offer.findViewById(R.id.btn_right));
        SdkHost.idleUntil(() -> results.get(results.size() - 1).startsWith("switch"), 20000);
        assertEquals("switch " + annUid + " TYPE_GOOGLE_PLUS_OR_GAMES_LOGIN", results.get(results.size() - 1));

        // the guest binds a free Google account
        guestLogin();
        // The taken account is swapped for one that no game account holds, so the bind goes
        // through.
        accounts.removeAccountExplicitly(ann);
        shadowOf(accounts).addAccount(new Account("bob@gmail.example", "com.google"));
        // The bind result is the first entry after this index.
        int before = results.size();
        bindGoogle(before + 1);
        assertEquals("bind true " + guest, results.get(before));

        // the results, with their uids and tokens, reach this app alone
        String action = Constants.BroadcastConstants.getRequiredAction(SdkHost.app());
        // Each broadcast with the required action is reduced to its target package, with
        // duplicates dropped. A single entry equal to this app's package means none went to
        // another package or unaddressed, since a null package would show up as its own entry.
        List<String> packages = shadowOf(SdkHost.app()).getBroadcastIntents().stream()
                .filter(sent -> action.equals(sent.getAction())).map(Intent::getPackage).distinct().collect(Collectors.toList());
        assertEquals(Collections.singletonList(SdkHost.app().getPackageName()), packages);
    }
}
