/*
 * Runs a single payment attempt and reports its outcome to the app as a broadcast. onCreate copies
 * the pay extras that are present on the launching intent into mInitInfo. It then picks one
 * strategy in a fixed order: TYPE_GOOGLE first, then TYPE_PLAY_PHONE, then TYPE_MY_CARD. It shows
 * a loading dialog and starts the payment, with this activity as the listener. Both listener
 * callbacks and the early-failure path end in sendResultBroadcast, which reads price and item id
 * back out of mInitInfo, sends the result and finishes the activity.
 */
package com.galnotra.sdk.abroad.activity;

import android.content.Intent;
import android.os.Bundle;

import com.galnotra.sdk.abroad.R;
import com.galnotra.sdk.base.BaseActivity;
import com.galnotra.sdk.base.NotifyLifeCycle;
import com.galnotra.sdk.base.strategy.DependencyManager;
import com.galnotra.sdk.base.strategy.pay.BasePayStrategy;
import com.galnotra.sdk.common.constant.Constants;
import com.galnotra.sdk.common.constant.PayType;
import com.galnotra.sdk.common.util.LogUtils;
import com.galnotra.sdk.common.widget.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

/**
 * 支付的获取Activity...
 */
@NotifyLifeCycle
public class PayActivity extends BaseActivity implements BasePayStrategy.PayListener {
    private final String TAG = "PayActivity";

    public static final int REQUEST_GOOGLE_PAY = 1000;
    private BasePayStrategy mBasePayStrategy;
    /**
     * Holds only the keys whose extras were present. It is handed to the strategy as its init info
     * and is read again when the result broadcast is built.
     */
    private final Map<String, String> mInitInfo = new HashMap<>();

    private LoadingDialog mLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, so the transparent-content choice is already set when the
        // base class runs its own onCreate.
        setContentWithTransparentView(true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            if (intent.hasExtra("pay_item_id")) {
                mInitInfo.put(
                        "pay_item_id",
                        intent.getStringExtra("pay_item_id")
                );
            }
            // pay_value arrives as an int and is stored as a decimal string; for example, 499
            // becomes "499" and is parsed back to 499 for the broadcast. An extra that exists but
            // is not an int yields getIntExtra's default of 0.
            if (intent.hasExtra("pay_value")) {
                mInitInfo.put(
                        "pay_value",
                        "" + intent.getIntExtra("pay_value", 0)
                        );
            }
            if (intent.hasExtra("pay_name")) {
                mInitInfo.put(
                        "pay_name",
                        intent.getStringExtra("pay_name")
                );
            }
            if (intent.hasExtra("pay_desc")) {
                mInitInfo.put(
                        "pay_desc",
                        intent.getStringExtra("pay_desc")
                );
            }
            if (intent.hasExtra("context")) {
                mInitInfo.put(
                        "context",
                        intent.getStringExtra("context")
                );
            }

            // 谷歌支付最高优先级.
            if (BasePayStrategy.isPayValid(PayType.TYPE_GOOGLE)) {
               // Only the first valid type in this chain is used, so a later type is tried only
               // when every earlier one reports invalid.
               mBasePayStrategy = DependencyManager.getPayStrategy(
                       this, PayType.TYPE_GOOGLE, this);
            }
            else if (BasePayStrategy.isPayValid(PayType.TYPE_PLAY_PHONE)) {
                mBasePayStrategy = DependencyManager.getPayStrategy(
                        this, PayType.TYPE_PLAY_PHONE, this);
            }
            // MyCard支付排在最后.
            else if (BasePayStrategy.isPayValid(PayType.TYPE_MY_CARD)) {
                mBasePayStrategy = DependencyManager.getPayStrategy(
                        this, PayType.TYPE_MY_CARD, this);
            }

            // When no type is valid, mBasePayStrategy stays null and control falls through to the
            // failure broadcast below.
            if (mBasePayStrategy != null) {
                // in case
                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                    mLoadingDialog.dismiss();
                }

                mLoadingDialog = new LoadingDialog(this, true).setText(R.string.lilith_sdk_abroad_connecting);
                mLoadingDialog.show();
                // setInitInfo returns the strategy, which allows the chained pay(). The outcome
                // comes back through onSuccess or onFail, and the return skips the immediate
                // failure broadcast.
                mBasePayStrategy.setInitInfo(mInitInfo)
                        .pay();
                return;
            }
        }

        // 出现认为错误，直接就返回失败.
        sendResultBroadcast(false, null);
    }

    @Override
    public void onSuccess(int errCode, Map<String, String> info, BasePayStrategy strategy) {
        LogUtils.d(TAG, "Pay success...");

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        // errCode and info are not forwarded; the broadcast carries only the success flag plus the
        // data held in mInitInfo.
        sendResultBroadcast(true, strategy);
    }

    @Override
    public void onFail(int errCode, Map<String, String> info, BasePayStrategy strategy) {
        LogUtils.d(TAG, "Pay failed," + "errCode=" + errCode);

        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        sendResultBroadcast(false, strategy);
    }

    // result will broad to its broad receiver with the action
    // of {@link Constants.BroadcastConstants#getRequiredAction(Context)}
    private void sendResultBroadcast(boolean bSuccess, BasePayStrategy strategy) {
        // Price stays 0 when pay_value was never supplied or does not parse as an int.
        int price = 0;
        if (mInitInfo.containsKey("pay_value")) {
            try {
                price = Integer.parseInt(mInitInfo.get("pay_value"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        Intent intent = new Intent(Constants.BroadcastConstants.getRequiredAction(this));
        // Limiting the intent to this app's package keeps the result inside the app.
        intent.setPackage(getPackageName());
        intent.putExtra("type", Constants.BroadcastConstants.TYPE_PAY);
        intent.putExtra("success", bSuccess);
        intent.putExtra("price", price);
        intent.putExtra("item_id",
                mInitInfo.get("pay_item_id"));
        // getType() is cast to PayType, so each strategy is expected to return a PayType value.
        intent.putExtra("pay_type",
                strategy == null ? PayType.TYPE_NONE : (PayType) strategy.getType());
        sendBroadcast(intent);

        // Finishing here ends the activity after every outcome, so each launch covers exactly one
        // payment attempt.
        finish();
    }
}
