/*
 * STAND-IN for Google Play's purchase screen (see BillingStandIn): it answers at once with what
 * the billing stand-in decides, a cancel unless a test's own call approved purchases.
 */
package com.galnotra.stubs.billing;

import android.app.Activity;
import android.os.Bundle;

import org.json.JSONException;

public class BillingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setResult(RESULT_OK, BillingStandIn.sInstance.purchase(getIntent().getStringExtra("sku"),
                    getIntent().getStringExtra("package"), getIntent().getStringExtra("payload")));
        } catch (JSONException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
