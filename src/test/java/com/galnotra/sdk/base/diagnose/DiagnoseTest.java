/*
 * Checks that a volume key sequence sent through reportKeyUpEvent opens the diagnose dialog and
 * that a different sequence does not. Confirming the dialog sends exactly one report to the
 * server, and its context traces the diagnose address the game added. keys sends one key-up event
 * per code, in the order given.
 */
package com.galnotra.sdk.base.diagnose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.R;
import com.galnotra.sdk.SdkHost;
import com.galnotra.stubs.server.StubServer;

import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The secret key sequence opens the diagnose dialog, whose report reaches the server. */
@RunWith(RobolectricTestRunner.class)
public class DiagnoseTest {

    private static void keys(LilithSDK sdk, Activity game, int... codes) {
        for (int code : codes) {
            sdk.reportKeyUpEvent(game, code, new KeyEvent(KeyEvent.ACTION_UP, code));
        }
    }

    @Test
    public void theKeySequenceShowsTheDialogAndItsReportIsSent() throws Exception {
        StubServer server = StubServer.start();
        LilithSDK sdk = SdkHost.start(null);
        sdk.addDiagnoseUrl(new URL("http://localhost/game"));
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        int up = KeyEvent.KEYCODE_VOLUME_UP, down = KeyEvent.KEYCODE_VOLUME_DOWN;
        // Up, up, down, down, down, up differs from the opening sequence from its third key on, so
        // no dialog appears.
        keys(sdk, game, up, up, down, down, down, up);
        assertNull(ShadowDialog.getLatestDialog());

        // Three ups then three downs, sent right after the failed attempt, do open the dialog.
        keys(sdk, game, up, up, up, down, down, down);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        SdkHost.tap(dialog.findViewById(R.id.btn_right));
        String success = game.getString(com.galnotra.sdk.abroad.R.string.lilith_sdk_abroad_diagnose_success);
        // Waits up to two minutes for the success toast, because the report includes a traceroute
        // that has to finish before it is sent.
        SdkHost.idleUntil(() -> success.equals(ShadowToast.getTextOfLatestToast()), 120000);

        assertEquals(1, server.diagnoseReports().size());
        String report = new JSONObject(server.diagnoseReports().get(0)).getString("context");
        assertTrue(report, report.contains("Diagnosing address http://localhost/game"));
        assertTrue(report, report.contains("traceroute to 127.0.0.1"));
    }
}
