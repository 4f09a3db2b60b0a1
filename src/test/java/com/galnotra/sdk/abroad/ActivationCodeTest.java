/*
 * Runs a first login against a StubServer that demands an activation code. startLogin opens the
 * auto-login screen, and a code dialog then takes a wrong code. The protocol screen is confirmed
 * and its result is handed to the auto-login screen, which leads to the login screen. A guest tap
 * there brings the not-correct toast. A second dialog takes the right code, and exactly one
 * quick-login result follows.
 */
package com.galnotra.sdk.abroad;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.abroad.activity.AbroadAutoLoginActivity;
import com.galnotra.sdk.abroad.activity.LoginActivity;
import com.galnotra.sdk.abroad.activity.ProtocolActivity;
import com.galnotra.sdk.base.activate.ActivateCodeDialog;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.stubs.server.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** When the server asks for an activation code, the first login asks the player for one. */
@RunWith(RobolectricTestRunner.class)
public class ActivationCodeTest {

    /**
     * One entry per finished login, naming its type.
     */
    private final List<String> results = new ArrayList<>();

    /** held here: the SDK keeps its observers weakly */
    private final SDKObserver observer = new SDKObserver() {
        @Override
        protected void onLoginFinish(long appUid, String appToken, LoginType loginType) {
            results.add("login " + loginType);
        }
    };

    /**
     * The wait checks both the dialog's class and that it is showing. getLatestDialog can still
     * return an earlier dialog, and filling that one would do nothing. The code field is filled,
     * then the left button is tapped.
     */
    private static Dialog enterCode(String code) {
        SdkHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ActivateCodeDialog
                && ShadowDialog.getLatestDialog().isShowing(), 20000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.galnotra.sdk.R.id.acti_code_text)).setText(code);
        SdkHost.tap(dialog.findViewById(com.galnotra.sdk.R.id.btn_left));
        return dialog;
    }

    @Test
    public void aWrongCodeIsAskedAgainAndTheRightOneLogsIn() throws Exception {
        StubServer server = StubServer.start();
        server.requireActivationCode("AB12CD34");
        LilithSDK sdk = SdkHost.start(observer);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        sdk.startLogin(game);
        Activity auto = SdkHost.next(AbroadAutoLoginActivity.class);
        enterCode("ZZ99ZZ99");
        Activity protocol = SdkHost.next(ProtocolActivity.class);
        SdkHost.tap(protocol.findViewById(R.id.btn_confirm));
        // lastStarted is still the protocol screen's intent, because next(ProtocolActivity) was
        // the last next call, so this hands RESULT_OK back as the answer to that request.
        org.robolectric.Shadows.shadowOf(auto).receiveResult(SdkHost.lastStarted(), Activity.RESULT_OK, null);
        LoginActivity login = SdkHost.next(LoginActivity.class);
        SdkHost.tap(SdkHost.withText(login.findViewById(R.id.login_btn_group), "Guest"));

        String notCorrect = login.getString(R.string.lilith_sdk_abroad_err_acti_not_correct);
        // The wrong code given earlier is refused only now, with this toast, after the guest tap.
        SdkHost.idleUntil(() -> notCorrect.equals(ShadowToast.getTextOfLatestToast()), 20000);
        enterCode("AB12CD34");
        SdkHost.idleUntil(() -> !results.isEmpty(), 20000);
        // The right code leads to one login, typed as a quick login.
        assertEquals("[login TYPE_QUICK_LOGIN]", results.toString());
    }
}
