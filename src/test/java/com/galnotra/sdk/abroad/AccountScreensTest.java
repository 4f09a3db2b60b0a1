/*
 * Drives the account screens against StubServer, which answers the SDK's requests and exposes the
 * e-mail codes it issues. Each step reaches the account screen fresh through the login screen's
 * "Account" button. Fields are filled by id and buttons are tapped through SdkHost, which advances
 * the clock and idles. Every successful login appends one entry to results, so the waits count
 * entries to know a login finished. The test registers, then logs in with a refused and a good
 * password, resets the password by e-mail code and logs in with the new one.
 */
package com.galnotra.sdk.abroad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.abroad.activity.FindPassByEmailActivity;
import com.galnotra.sdk.abroad.activity.RegisterActivity;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.stubs.server.StubServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The player's own account: register, log in, reset the password by an e-mail code. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * One entry per finished login: "<uid> <type>".
     */
    private final List<String> results = new ArrayList<>();

    private final SDKObserver observer = new SDKObserver() {
        @Override
        protected void onLoginFinish(long appUid, String appToken, LoginType loginType) {
            results.add(appUid + " " + loginType);
        }
    };

    /**
     * Set by the test before any helper uses them.
     */
    private LilithSDK sdk;
    private Activity game;

    /** The account screen, reached from the login screen that startSwitchAccount opens. */
    private RegisterActivity openAccountScreen() {
        // Calls startSwitchAccount, waits for the LoginActivity and taps its "Account" button,
        // which starts the RegisterActivity that the next line waits for.
        SdkHost.tapOnLoginScreen(sdk, game, "Account");
        return SdkHost.next(RegisterActivity.class);
    }

    /**
     * Sets the text directly, with no key events, so no input filter on the field sees it.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The address field is left as it is, so the caller relies on the screen keeping the saved
     * account.
     */
    private void loginWith(RegisterActivity screen, String password) {
        type(screen, R.id.pass_word, password);
        SdkHost.tap(screen.findViewById(R.id.btn_main));
    }

    @Test
    public void registerThenLogInAndResetThePasswordByEmailCode() throws Exception {
        // The server starts before the SDK, so its first requests already reach it.
        StubServer server = StubServer.start();
        sdk = SdkHost.start(observer);
        game = Robolectric.buildActivity(Activity.class).setup().get();

        RegisterActivity screen = openAccountScreen();
        type(screen, R.id.player_id, "ann@example.org");
        type(screen, R.id.pass_word, "secret12");
        SdkHost.tap(screen.findViewById(R.id.btn_register));
        // Registration logs the player in, so a single result marks it done.
        SdkHost.idleUntil(() -> results.size() == 1, 20000);
        long uid = sdk.queryCurrentUser().getAppUid();
        assertEquals("[" + uid + " TYPE_LILITH_LOGIN]", results.toString());

        // the account screen keeps the account; a wrong password and an empty one are refused
        RegisterActivity second = openAccountScreen();
        assertEquals("ann@example.org", ((EditText) second.findViewById(R.id.player_id)).getText().toString());
        loginWith(second, "");
        // The empty password is refused by a length check: the toast reads with bounds 6 and 16
        // right after the tap, with no wait for a server reply.
        assertEquals(second.getString(R.string.lilith_sdk_abroad_err_password_char, "6", "16"), ShadowToast.getTextOfLatestToast());
        // "wrong12" has 7 characters and passes the length check, so the refusal comes from the
        // server, hence the wait.
        loginWith(second, "wrong12");
        SdkHost.idleUntil(() -> second.getString(R.string.lilith_sdk_abroad_err_verify_login).equals(ShadowToast.getTextOfLatestToast()), 20000);
        loginWith(second, "secret12");
        SdkHost.idleUntil(() -> results.size() == 2, 20000);

        // "forgot password" on the password field: a code by e-mail, a wrong one refused
        RegisterActivity again = openAccountScreen();
        EditText pass = again.findViewById(R.id.pass_word);
        long now = SystemClock.uptimeMillis();
        // A point two pixels in from the field's right edge, at half its height, where the
        // password field takes a tap as "forgot password".
        float x = pass.getWidth() - 2, y = pass.getHeight() / 2f;
        // Down and up share the same time and point, so the field sees a plain tap and not a long
        // press or a drag.
        pass.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pass.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        FindPassByEmailActivity find = SdkHost.next(FindPassByEmailActivity.class);
        SdkHost.tap(find.findViewById(R.id.btn_acquire_verify));
        // Waits until the server has issued a code for this address, so the tap's request has
        // finished.
        SdkHost.idleUntil(() -> server.findPassCode("ann@example.org") != null, 20000);
        // the code button counts down, in the order the widget puts the seconds and the words
        Button acquire = find.findViewById(R.id.btn_acquire_verify);
        SdkHost.idleUntil(() -> acquire.getText().toString().matches("\\d+ s to resend"), 20000);
        // Picks a code sure to differ from the real one: if the server's code is "000000",
        // "111111" is used, otherwise "000000".
        type(find, R.id.verify_code, "000000".equals(server.findPassCode("ann@example.org")) ? "111111" : "000000");
        type(find, R.id.pass_word, "newpass12");
        SdkHost.tap(find.findViewById(R.id.btn_confirm));
        SdkHost.idleUntil(() -> find.getString(R.string.lilith_sdk_abroad_err_verify_code).equals(ShadowToast.getTextOfLatestToast()), 20000);
        type(find, R.id.verify_code, server.findPassCode("ann@example.org"));
        SdkHost.tap(find.findViewById(R.id.btn_confirm));
        SdkHost.idleUntil(() -> find.getString(R.string.lilith_sdk_abroad_notice_reset_pass_success).equals(ShadowToast.getTextOfLatestToast()), 20000);

        // the screen closes itself a moment later, back to the account screen
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        SdkHost.idle();
        loginWith(again, "newpass12");
        SdkHost.idleUntil(() -> results.size() == 3, 20000);
        // All three logins report the same uid, so the reset changed only the password.
        assertEquals("[" + uid + " TYPE_LILITH_LOGIN, " + uid + " TYPE_LILITH_LOGIN, " + uid + " TYPE_LILITH_LOGIN]", results.toString());
    }
}
