package com.galnotra.sdk.special.uiless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.facebook.login.FacebookApp;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.stubs.server.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The UI-less switch screen and the account menu, with Facebook: link, switch, and a taken account. */
@RunWith(RobolectricTestRunner.class)
public class UILessFacebookTest {

    /**
     * logins, binds, switches and failed switches, in order
     */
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

        // a failed switch records its type and errCode; -1 shows up for an unknown Facebook user
        // and for a type with no strategy
        @Override
        protected void onSwitchAccountFailed(LoginType type, int errCode) {
            results.add("switch failed " + type + " " + errCode);
        }
    };

    private LilithUILess sdk;
    private Activity game;

    /**
     * auto login is cleared first, so each call ends in a new TYPE_QUICK_LOGIN entry; returns the
     * current uid
     */
    private long guestLogin() {
        sdk.clearAutoLogin();
        sdk.startLogin(game);
        SdkHost.next(UILessAutoLoginActivity.class);
        SdkHost.idleUntil(() -> results.get(results.size() - 1).endsWith("TYPE_QUICK_LOGIN"), 20000);
        return sdk.queryCurrentUser().getAppUid();
    }

    /**
     * The account menu's link or switch, then Facebook, where the player signs in as this user; the
     * first result that follows comes back.
     */
    private String accountMenu(int button, String facebookUser) {
        sdk.switchOrLinkAccount(game);
        SdkHost.tap(SdkHost.next(UILessAccoutnActionActivity.class).findViewById(button));
        UILessSwitchOrLinkActivity screen = SdkHost.next(UILessSwitchOrLinkActivity.class);
        SdkHost.tap(screen.findViewById(R.id.fb_btn));
        // counted after the button tap and before signing in, so only this login's first result is
        // returned
        int before = results.size();
        FacebookApp.logIn(screen, facebookUser, "token-" + facebookUser);
        SdkHost.idleUntil(() -> results.size() > before, 20000);
        return results.get(before);
    }

    @Test
    public void switchAndLinkWithFacebook() throws Exception {
        StubServer.start();
        sdk = SdkHost.start(LilithUILess.class, observer);
        game = Robolectric.buildActivity(Activity.class).setup().get();

        // the switch screen's Facebook button: a new Facebook player
        sdk.startSwitchAccount(game);
        SwitchLoginActivity switchScreen = SdkHost.next(SwitchLoginActivity.class);
        // the Facebook button is found by its text inside login_btn_group
        SdkHost.tap(SdkHost.withText(switchScreen.findViewById(R.id.login_btn_group), "Facebook"));
        FacebookApp.logIn(switchScreen, "300002", "token-300002");
        SdkHost.idleUntil(() -> results.size() == 1, 20000);
        String switched = results.get(0);
        long facebookPlayer = sdk.queryCurrentUser().getAppUid();
        assertEquals("switch " + facebookPlayer + " TYPE_FACEBOOK_LOGIN", switched);

        // a guest links that Facebook account: the switch to it is offered and accepted
        long guest = guestLogin();
        // "300002" already owns an account: the link fails with uid 0, then the switch offer opens
        assertEquals("bind false 0", accountMenu(R.id.btn_link, "300002"));
        SdkHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog, 20000);
        AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
        // shown, the offer takes focus and keys
        assertEquals(0, offer.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // the positive button accepts; the switch lands on the Facebook player's uid
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkHost.idleUntil(() -> results.get(results.size() - 1).startsWith("switch"), 20000);
        assertEquals("switch " + facebookPlayer + " TYPE_FACEBOOK_LOGIN", results.get(results.size() - 1));

        // the guest links a free one
        guestLogin();
        // "300001" has no account, so it links to the guest, the same uid as the first guest login
        assertEquals("bind true " + guest, accountMenu(R.id.btn_link, "300001"));

        // the menu's switch: to the account that holds the Facebook user, and none for an unknown one
        assertEquals("switch " + facebookPlayer + " TYPE_FACEBOOK_LOGIN", accountMenu(R.id.btn_switch, "300002"));
        // "300009" is held by no account, so the switch fails with -1
        assertEquals("switch failed TYPE_FACEBOOK_LOGIN -1", accountMenu(R.id.btn_switch, "300009"));

        // Google's button: this build has no strategy for TYPE_GOOGLE_LOGIN, so the switch fails and the menu closes
        sdk.switchOrLinkAccount(game);
        SdkHost.tap(SdkHost.next(UILessAccoutnActionActivity.class).findViewById(R.id.btn_switch));
        UILessSwitchOrLinkActivity screen = SdkHost.next(UILessSwitchOrLinkActivity.class);
        SdkHost.tap(screen.findViewById(R.id.google_btn));
        assertEquals("switch failed TYPE_GOOGLE_LOGIN -1", results.get(results.size() - 1));
        // a failed switch also finishes the screen
        assertTrue(screen.isFinishing() || screen.isDestroyed());
    }
}
