/*
 * Checks that when the server reports a forced upgrade, the login the game starts shows an upgrade
 * notice with its left button hidden and keeps the auto-login screen open behind it. Tapping the
 * right button then starts an activity whose data is the server's download address. The dialog is
 * found through VersionCheckTest.upgradeNotice.
 */
package com.galnotra.sdk.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.abroad.activity.AbroadAutoLoginActivity;
import com.galnotra.stubs.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The version check at the start of a login: a forced upgrade offers only the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class VersionCheckForcedTest {

    @Test
    public void aForcedUpgradeOffersOnlyTheUpgrade() throws Exception {
        StubServer server = StubServer.start();
        // The first argument, true, marks the upgrade as forced; VersionCheckTest passes false for
        // the optional case.
        server.setVersion(true, "Please upgrade", "https://127.0.0.1/download");
        LilithSDK sdk = SdkHost.start(null);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        sdk.startLogin(game);
        AbroadAutoLoginActivity auto = SdkHost.next(AbroadAutoLoginActivity.class);
        Dialog notice = VersionCheckTest.upgradeNotice();
        assertEquals(View.GONE, notice.findViewById(R.id.btn_left).getVisibility());
        // The auto-login screen is not finishing while the forced notice is up.
        assertFalse(auto.isFinishing());
        SdkHost.tap(notice.findViewById(R.id.btn_right));
        assertEquals("https://127.0.0.1/download",
                org.robolectric.Shadows.shadowOf(SdkHost.app()).getNextStartedActivity().getDataString());
    }
}
