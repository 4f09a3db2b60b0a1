/*
 * Sends Google AdWords conversion pings for install, launch and purchase. The conversion ID and
 * the three labels are read from app config once, when the reporter is created in the SDK process,
 * and the install conversion is sent right after. Resume and revenue callbacks then send the
 * launch and purchase conversions. Each send is skipped unless the conversion ID and the label it
 * needs are non-empty.
 */
package com.galnotra.sdk.base.report.adwords;

import android.text.TextUtils;

import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.galnotra.sdk.base.SDKRuntime;
import com.galnotra.sdk.base.report.BaseReporter;
import com.galnotra.sdk.common.util.AppUtils;

import java.util.Map;

public class AdwordsReporter extends BaseReporter {
    /**
     * Stays null until onCreateInSDKProcess runs, so conversions sent before then are skipped by
     * the emptiness checks.
     */
    private String mConversationId;
    private String mInstallLabel;
    private String mLaunchLabel;
    private String mPurchaseLabel;

    @Override
    protected void onCreateInSDKProcess() {
        // Each key falls back to null when it is absent from the config, which turns the matching
        // conversion off.
        mConversationId = AppUtils.getConfigValue(SDKRuntime.getInstance().getApplicationContext(), "lilith_sdk_adwords_conversion_id", String.class, null);
        mInstallLabel = AppUtils.getConfigValue(SDKRuntime.getInstance().getApplicationContext(), "lilith_sdk_adwords_install_label", String.class, null);
        mLaunchLabel = AppUtils.getConfigValue(SDKRuntime.getInstance().getApplicationContext(), "lilith_sdk_adwords_launch_label", String.class, null);
        mPurchaseLabel = AppUtils.getConfigValue(SDKRuntime.getInstance().getApplicationContext(), "lilith_sdk_adwords_purchase_label", String.class, null);
        reportInstall();
    }

    @Override
    protected void onCreateInMainProcess() {
    }

    /**
     * Runs on each creation in the SDK process with value "0.00", and passes false as the AdWords
     * repeatable flag so the install counts once.
     */
    private void reportInstall() {
        if (!TextUtils.isEmpty(mConversationId) && !TextUtils.isEmpty(mInstallLabel)) {
            AdWordsConversionReporter.reportWithConversionId(SDKRuntime.getInstance().getApplicationContext(),
                    mConversationId, mInstallLabel, "0.00", false);
        }
    }

    @Override
    public void report(String eventName, String customAttribute, Map<String, String> attributeMap) {

    }

    @Override
    public void reportWithRevenue(String eventName, String customAttribute, String currencyType, double revenue, Map<String, String> attributeMap) {
        // An empty currency also skips the ping, since the purchase conversion is sent with its
        // currency.
        if (!TextUtils.isEmpty(mConversationId) && !TextUtils.isEmpty(mPurchaseLabel) && !TextUtils.isEmpty(currencyType)) {
            // The value is built by string concatenation of the double, so 9.99 gives "9.99" and
            // 10.0 gives "10.0".
            AdWordsConversionReporter.reportWithConversionId(SDKRuntime.getInstance().getApplicationContext(),
                    mConversationId, mPurchaseLabel, ""+revenue, currencyType, true);
        }
    }

    @Override
    protected void reportResume() {
        if (!TextUtils.isEmpty(mConversationId) && !TextUtils.isEmpty(mLaunchLabel)) {
            // Passes true as the repeatable flag so that each resume counts as a launch, each with
            // value "0.00".
            AdWordsConversionReporter.reportWithConversionId(SDKRuntime.getInstance().getApplicationContext(),
                    mConversationId, mLaunchLabel, "0.00", true);
        }
    }
}
