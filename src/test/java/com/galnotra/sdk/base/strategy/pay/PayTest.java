/*
 * Exercises Google Play billing through a stub billing host and stub server. It covers SKU detail
 * queries, a purchase the store leaves unpaid, an approved one, a price-only purchase with no
 * store item, and a purchase the server refuses, which stays unhandled until the next login. The
 * observer counts logins and appends "success price itemID" for each finished pay, while the
 * remote callback fills answer with success, error code and skus. answer[0] is written last and
 * cleared before a query, so once it is non-null, all three slots belong to that query.
 */
package com.galnotra.sdk.base.strategy.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.galnotra.sdk.LilithSDK;
import com.galnotra.sdk.SDKObserver;
import com.galnotra.sdk.SDKRemoteCallback;
import com.galnotra.sdk.SdkHost;
import com.galnotra.sdk.abroad.activity.PayActivity;
import com.galnotra.sdk.base.model.SkuItem;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.stubs.server.StubServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Google Play payment: SKU details, a cancelled and a paid purchase, an unhandled one resumed. */
@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private final List<String> results = new ArrayList<>();
    /**
     * Slot 0 is success, slot 1 the error code, slot 2 the bundle's skus or null.
     */
    private final Object[] answer = new Object[3];

    private final SDKObserver observer = new SDKObserver() {
        @Override
        protected void onLoginFinish(long appUid, String appToken, LoginType loginType) {
            // Reaches the logins field of the enclosing test, which is declared further down.
            logins++;
        }

        @Override
        protected void onPayFinish(boolean bSuccess, int price, String itemID, PayType payType) {
            results.add(bSuccess + " " + price + " " + itemID);
        }
    };

    private final SDKRemoteCallback callback = new SDKRemoteCallback() {
        @Override
        public void onCallback(boolean success, int errCode, Bundle params) {
            answer[1] = errCode;
            answer[2] = params == null ? null : params.getSerializable("skus");
            answer[0] = success;
        }
    };

    private int logins;
    private LilithSDK sdk;
    private Activity game;

    /**
     * expectedResults is the running total of pay results, so the first purchase passes 1 and the
     * second 2.
     */
    private void pay(String sku, int expectedResults) {
        sdk.startPay(game, sku, "order-context");
        PayActivity screen = SdkHost.next(PayActivity.class);
        SdkHost.answerPurchaseScreen(screen);
        SdkHost.idleUntil(() -> results.size() == expectedResults, 20000);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void skuDetailsThenACancelledAPaidAndAnUnhandledPurchase() throws Exception {
        StubServer server = StubServer.start();
        sdk = SdkHost.start(observer);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The SKU is registered on the billing stub before any query or purchase asks for it.
        SdkHost.billing().addSku("gem", "$0.99", "Gems", "A bag of gems");

        SdkHost.tapOnLoginScreen(sdk, game, "Guest");
        SdkHost.idleUntil(() -> logins == 1, 20000);

        sdk.querySkuItemDetails(new String[] {"gem"}, callback);
        SdkHost.idleUntil(() -> answer[0] != null, 20000);
        SkuItem gem = ((ArrayList<SkuItem>) answer[2]).get(0);
        assertEquals("gem $0.99 Gems", gem.getSku() + " " + gem.getPrice() + " " + gem.getTitle());
        answer[0] = null;
        // An empty SKU array is expected to end with error code 3 in answer[1].
        sdk.querySkuItemDetails(new String[0], callback);
        SdkHost.idleUntil(() -> answer[0] != null, 20000);
        assertEquals(3, answer[1]);

        // Google Play answers unpaid: the purchase is cancelled
        pay("gem", 1);
        // Before approvePurchases(true), the billing stub leaves the purchase unpaid, so the pay
        // reports false with price 0.
        assertEquals("false 0 gem", results.get(0));

        // approved: the server takes the purchase, it is consumed, and the pay finishes
        SdkHost.billing().approvePurchases(true);
        pay("gem", 2);
        assertEquals("true 0 gem", results.get(1));
        assertEquals(1, server.purchases().size());
        // After the approved pay, the server holds one purchase and nothing is left unhandled on
        // the device.
        assertTrue(sdk.getUnHandledTransactions().isEmpty());

        // a price with no Google Play item: Google Play has nothing to sell
        sdk.startPay(game, 99, "Gems", "A bag of gems", "order-context");
        SdkHost.next(PayActivity.class);
        SdkHost.idleUntil(() -> results.size() == 3, 20000);
        assertEquals("false 99 null", results.get(2));

        // a purchase the server does not list stays unhandled, and goes again after the next login
        server.setAcceptPurchases(false);
        sdk.startPay(game, "gem", "order-context");
        SdkHost.answerPurchaseScreen(SdkHost.next(PayActivity.class));
        SdkHost.idleUntil(() -> !sdk.getUnHandledTransactions().isEmpty(), 20000);
        server.setAcceptPurchases(true);
        SdkHost.tapOnLoginScreen(sdk, game, "Guest");
        // The resumed purchase is told apart by a later "true 0 gem": results at 0 to 2 are the
        // unpaid, paid and price-only pays, so lastIndexOf above 2 rules out the earlier success
        // at index 1.
        SdkHost.idleUntil(() -> sdk.getUnHandledTransactions().isEmpty() && results.contains("true 0 gem")
                && results.lastIndexOf("true 0 gem") > 2, 20000);
        assertEquals(3, server.purchases().size());
    }
}
