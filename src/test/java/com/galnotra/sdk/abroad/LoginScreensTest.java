/*
 * Takes startLogin through its whole path against StubServer. The auto-login screen opens the
 * protocol screen, and its confirm result is handed back by hand. The login screen's first button
 * logs in as a guest. A second startLogin then logs the saved account in with only the auto-login
 * screen shown. After the server revokes the token, a third startLogin falls back to the login
 * screen with no new callback.
 */
package com.galnotra.sdk.abroad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.stubs.server.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginScreensTest {

    /**
     * Each login or failure appends one entry, so a count tells whether any callback fired.
     */
    private final List<String> results = new ArrayList<>();

    private final SDKObserver observer = new SDKObserver() {
        @Override
        protected void onLoginFinish(long appUid, String appToken, LoginType loginType) {
            results.add(appUid + " " + appToken + " " + loginType);
        }

        @Override
        protected void onLoginFailed(LoginType loginType, int errCode) {
            results.add("failed " + errCode);
        }
    };

    @Test
    public void startLoginAcceptsTheProtocolLogsInAsGuestThenAutoLogsInUntilTheTokenIsRevoked() throws Exception {
        StubServer server = StubServer.start();
        LilithSDK sdk = SdkHost.start(observer);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        sdk.startLogin(game);
        // The auto-login screen is shown first. SdkHost.next pauses it when the protocol screen
        // opens on top.
        Activity auto = SdkHost.next(com.galnotra.sdk.abroad.activity.AbroadAutoLoginActivity.class);
        Activity protocol = SdkHost.next(com.galnotra.sdk.abroad.activity.ProtocolActivity.class);
        // Kept now, because a later next replaces lastStarted.
        Intent protocolIntent = SdkHost.lastStarted();
        SdkHost.tap(protocol.findViewById(R.id.btn_confirm));
        assertTrue(protocol.isFinishing());
        // The controller does not deliver results between screens, so the protocol screen's result
        // is handed to the auto-login screen with the intent that started it.
        shadowOf(auto).receiveResult(protocolIntent, shadowOf(protocol).getResultCode(), shadowOf(protocol).getResultIntent());

        Activity login = SdkHost.next(com.galnotra.sdk.abroad.activity.LoginActivity.class);
        ViewGroup buttons = login.findViewById(R.id.login_btn_group);
        // The guest button is taken by position: the test relies on it being the group's first
        // child.
        View quick = buttons.getChildAt(0);
        SdkHost.tap(quick);
        SdkHost.idleUntil(() -> !results.isEmpty(), 20000);
        long uid = sdk.queryCurrentUser().getAppUid();
        // The token passed to the observer is the one the server holds for that account.
        assertEquals("[" + uid + " " + server.account(uid).token + " TYPE_QUICK_LOGIN]", results.toString());

        // the next start logs the saved account in with no screen
        results.clear();
        sdk.startLogin(game);
        // Only the auto-login screen opens this time. The protocol, once accepted, is not asked
        // again.
        SdkHost.next(com.galnotra.sdk.abroad.activity.AbroadAutoLoginActivity.class);
        SdkHost.idleUntil(() -> !results.isEmpty(), 20000);
        assertEquals("[" + uid + " " + server.account(uid).token + " TYPE_QUICK_LOGIN]", results.toString());

        // with its token revoked, the auto login falls back to the login screen
        server.revokeToken(uid);
        sdk.startLogin(game);
        SdkHost.next(com.galnotra.sdk.abroad.activity.AbroadAutoLoginActivity.class);
        SdkHost.next(com.galnotra.sdk.abroad.activity.LoginActivity.class);
        // Still the one entry from the last login: the fallback calls neither onLoginFinish nor
        // onLoginFailed.
        assertEquals(1, results.size());
    }
}
