/*
 * Checks that an optional upgrade is noticed once per version. The first login shows the notice
 * over the auto-login screen, and the left button dismisses it so the flow goes on to the protocol
 * screen. A second login in the same run reaches that screen again with no new notice.
 * upgradeNotice is shared with VersionCheckForcedTest.
 */
package com.galnotra.sdk.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.abroad.activity.AbroadAutoLoginActivity;
import com.galnotra.sdk.abroad.activity.ProtocolActivity;
import com.galnotra.sdk.common.widget.CommonDialog;
import com.galnotra.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The version check at the start of a login notices an upgrade. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {

    static Dialog upgradeNotice() {
        // Waits up to 20 seconds until the latest dialog both exists and is showing, because the
        // notice appears only some time after startLogin returns.
        SdkHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void anOptionalUpgradeIsNoticedOncePerVersion() throws Exception {
        StubServer server = StubServer.start();
        server.setVersion(false, "Version 2 is out", "https://127.0.0.1/download");
        LilithSDK sdk = SdkHost.start(null);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        sdk.startLogin(game);
        assertNotNull(SdkHost.next(AbroadAutoLoginActivity.class).findViewById(com.galnotra.sdk.abroad.R.id.login_btn_group));
        Dialog notice = upgradeNotice();
        assertEquals("Version 2 is out", ((TextView) notice.findViewById(R.id.content)).getText().toString());
        SdkHost.tap(notice.findViewById(R.id.btn_left));
        SdkHost.next(ProtocolActivity.class);

        sdk.startLogin(game);
        SdkHost.next(AbroadAutoLoginActivity.class);
        SdkHost.next(ProtocolActivity.class);
        // Counts CommonDialog instances among every dialog shown in this test, so a count of one
        // means the second login showed no new notice for the same version.
        long notices = ShadowDialog.getShownDialogs().stream().filter(d -> d.getClass() == CommonDialog.class).count();
        assertEquals(1, notices);
    }
}
