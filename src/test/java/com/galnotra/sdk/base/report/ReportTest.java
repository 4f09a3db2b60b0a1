/*
 * Checks that the game's report calls reach the tracking libraries and the SDK's own log server. A
 * report without a flag goes to every reporter, and a flagged one only to the reporters its flag
 * names. Revenue reports reach the conversion reporter and Facebook's app events, which the local
 * server records. Resume and pause reach Adjust. The SDK's own reports are either sent at once or
 * held until their batch is uploaded. uploaded scans the content entries of each recorded upload
 * for a type.
 */
package com.galnotra.sdk.base.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SdkHost;
import com.galnotra.stubs.server.StubServer;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.mobileapptracker.MobileAppTracker;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The game's reports reach each configured reporter, and the SDK's own log server. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    private static boolean uploaded(StubServer server, String type) {
        for (JSONObject upload : server.logUploads()) {
            JSONArray content = upload.optJSONArray("content");
            for (int i = 0; content != null && i < content.length(); i++) {
                if (type.equals(content.optJSONObject(i).optString("type"))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void reportsReachEveryReporterOrTheOneNamedAndTheLogServer() throws Exception {
        StubServer server = StubServer.start();
        LilithSDK sdk = SdkHost.start(null);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Waits for the tracker's first session so that the reporters are running before the
        // reports below.
        SdkHost.idleUntil(() -> MobileAppTracker.getInstance() != null && MobileAppTracker.getInstance().sessions == 1, 20000);

        assertTrue(sdk.report("level_up", "lvl-token", "5"));
        // The tracker's single event marks the report as handled; the other libraries are then
        // checked directly.
        SdkHost.idleUntil(() -> MobileAppTracker.getInstance().events.size() == 1, 20000);
        AdjustEvent adjust = Adjust.tracked().get(0);
        assertEquals("lvl-token", adjust.eventToken);
        assertEquals("level_up", adjust.callbackParameters.get("new_event_name"));
        assertEquals("5", adjust.callbackParameters.get("event_value1"));
        assertEquals("[level_up {event_value1=5}]", AppsFlyerLib.getInstance().events.toString());

        // flag 3 names Adjust alone
        sdk.report(3, "tutorial", "tut-token");
        // Afterwards Adjust has three events and AppsFlyer two, so the flag 7 purchase reaches the
        // conversion reporter but neither Adjust nor AppsFlyer.
        sdk.reportWithRevenue("buy", "buy-token", "USD", 4.99);
        sdk.reportWithRevenue(7, "buy", "buy-token", "EUR", 1.5);
        SdkHost.idleUntil(() -> AdWordsConversionReporter.conversions().size() >= 3, 20000);
        assertEquals(3, Adjust.tracked().size());
        assertEquals("tut-token", Adjust.tracked().get(1).eventToken);
        assertEquals("USD", Adjust.tracked().get(2).currency);
        assertEquals(2, AppsFlyerLib.getInstance().events.size());
        assertTrue(AdWordsConversionReporter.conversions().contains("880001 purchase 4.99 USD"));
        assertTrue(AdWordsConversionReporter.conversions().contains("880001 purchase 1.5 EUR"));
        // Facebook's app events, sent when its logger flushes (every 15 s, or now)
        AppEventsLogger.newLogger(SdkHost.app()).flush();
        SdkHost.idleUntil(() -> String.join("", server.facebookActivities()).contains("fb_mobile_purchase"), 20000);
        String facebook = String.join("", server.facebookActivities());
        // The flagged tutorial report is absent from Facebook's data.
        assertTrue(facebook, facebook.contains("level_up") && facebook.contains("4.99") && !facebook.contains("tutorial"));
        // a purchase with no currency code, which Facebook cannot log, still reaches the reporters after it
        sdk.reportWithRevenue("buy", "buy-token", "", 2.0);
        // The count is checked right after the call, with no wait, so the report reaches AppsFlyer
        // before the call returns.
        assertEquals(3, AppsFlyerLib.getInstance().events.size());

        sdk.reportResume(game);
        assertTrue(Adjust.isResumed());
        sdk.reportPause(game);
        assertFalse(Adjust.isResumed());

        // the SDK's own log server: the immediate report at once, the others in their batch
        sdk.reportToLilith("batched_event", "a");
        sdk.reportToLilithImmediate("urgent_event", "b");
        SdkHost.idleUntil(() -> uploaded(server, "urgent_event"), 20000);
        // Even after the immediate upload, the single batched event has not been sent.
        assertFalse(uploaded(server, "batched_event"));
        // After nine more, ten batched events in all, the test waits for the batch to reach the
        // server.
        for (int i = 0; i < 9; i++) {
            sdk.reportToLilith("batched_event", "c" + i);
        }
        SdkHost.idleUntil(() -> uploaded(server, "batched_event"), 20000);
    }
}
