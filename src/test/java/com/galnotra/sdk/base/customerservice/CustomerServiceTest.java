/*
 * Drives customer service through the SDK's public calls. A guest logs in and leaves a purchase
 * that the server refused. Then the FAQ and conversation screens open, and the custom metadata
 * that Helpshift stored is checked. The rate prompt is answered, a message count reaches the
 * game's listener, and a locale change reaches Helpshift's storage. The observer and the heard
 * list carry the login, rate and message events from the SDK callbacks to the test's waits.
 */
package com.galnotra.sdk.base.customerservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.abroad.activity.PayActivity;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.stubs.server.StubServer;
import com.helpshift.support.HSReview;
import com.helpshift.support.HSStorage;
import com.helpshift.support.InAppNotificationPollerHelper;
import com.helpshift.support.SupportInternal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Customer service through Helpshift, in the game's process. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    private final List<String> heard = new ArrayList<>();

    private final SDKObserver observer = new SDKObserver() {
        @Override
        protected void onLoginFinish(long appUid, String appToken, LoginType loginType) {
            heard.add("login");
        }
    };

    /**
     * The one-element array lets the lambda hand the intent out. The assignment inside the
     * condition keeps the non-null intent it pulled, because getNextStartedActivity removes each
     * intent it returns.
     */
    private Intent nextStarted() {
        Intent[] started = new Intent[1];
        SdkHost.idleUntil(() -> (started[0] = shadowOf(SdkHost.app()).getNextStartedActivity()) != null, 20000);
        return started[0];
    }

    @Test
    public void screensWithThePlayersMetadataRateNotificationsAndLanguage() throws Exception {
        StubServer server = StubServer.start();
        LilithSDK sdk = SdkHost.start(observer);
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();

        // a guest whose purchase the server has not taken yet
        SdkHost.tapOnLoginScreen(sdk, game, "Guest");
        // remove returns true only once the login event has arrived, and it also takes that event
        // out of heard. The later check that the first entry is the rate result depends on this.
        SdkHost.idleUntil(() -> heard.remove("login"), 20000);
        SdkHost.billing().addSku("gem", "$0.99", "Gems", "A bag of gems");
        SdkHost.billing().approvePurchases(true);
        // The server refuses the purchase, so the transaction stays unhandled and its id shows up
        // in the support metadata below.
        server.setAcceptPurchases(false);
        sdk.startPay(game, "gem", "order-context");
        SdkHost.answerPurchaseScreen(SdkHost.next(PayActivity.class));
        SdkHost.idleUntil(() -> !sdk.getUnHandledTransactions().isEmpty(), 20000);
        // Drains every queued started activity so that nextStarted below returns the Helpshift
        // screen and not the purchase flow.
        while (shadowOf(SdkHost.app()).getNextStartedActivity() != null) {
            // Google Play's purchase screen, shown above
        }

        Bundle extra = new Bundle();
        extra.putString("server", "s1");
        extra.putStringArrayList("tags", new ArrayList<>(Arrays.asList("vip")));
        sdk.showFAQs(game, extra);
        assertEquals("com.helpshift.support.activities.ParentActivity", nextStarted().getComponent().getClassName());
        JSONObject metadata = new HSStorage(SdkHost.app()).getCustomMetaData();
        assertEquals("s1", metadata.getString("server"));
        assertEquals(String.valueOf(sdk.queryCurrentUser().getAppUid()), metadata.getString("lilith ID"));
        assertEquals(sdk.getUnHandledTransactions().get(0), metadata.getString("transaction id"));
        // The game's tags come first, and the SDK appends a transaction tag after them.
        assertEquals("[\"vip\",\"transaction\"]", metadata.getJSONArray("hs-tags").toString());

        sdk.showConversation(game, extra);
        assertEquals("com.helpshift.support.activities.ParentActivity", nextStarted().getComponent().getClassName());

        // the rate prompt, with a browser on the device for the store's page
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        // Registers a browser that can view https links, so the rate prompt's positive button has
        // an activity to open the store address.
        shadowOf(SdkHost.app().getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(SdkHost.app().getPackageManager()).addIntentFilterForActivity(browser, web);
        sdk.showRate(game, "https://127.0.0.1/store", (action, view) -> heard.add("rate " + action));
        Intent review = nextStarted();
        assertEquals(HSReview.class.getName(), review.getComponent().getClassName());
        Robolectric.buildActivity(HSReview.class, review).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkHost.idle();
        assertEquals("https://127.0.0.1/store", nextStarted().getDataString());

        // Helpshift reports new messages to the game's listener
        sdk.setCustomerServiceListener(count -> heard.add("messages " + count));
        // Calls Helpshift's delegate directly, as if two new messages had arrived; the SDK passes
        // the count on to the listener set just above.
        SupportInternal.getDelegate().didReceiveNotification(2);
        SdkHost.idleUntil(() -> heard.contains("messages 2"), 20000);
        assertEquals("rate 0", heard.get(0));

        sdk.setLocale(Locale.JAPAN);
        SdkHost.idleUntil(() -> "ja_JP".equals(new HSStorage(SdkHost.app()).getSdkLanguage()), 20000);
    }

    @Test
    public void theNotificationCountPollerStartsAgainAfterAStop() {
        // Starts, stops and starts the singleton poller again. A pending message on the main
        // looper shows that the restarted poller scheduled its first tick. The final stop ends it
        // after the check.
        InAppNotificationPollerHelper poller = InAppNotificationPollerHelper.getInstance();
        poller.startPolling(null);
        poller.stopPolling();
        poller.startPolling(null);
        // its first tick is due at once
        assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        poller.stopPolling();
    }
}
