/*
 * Routes the system back press through onBackEvent, which subclasses override while the final
 * onBackPressed stays fixed.
 */
package com.galnotra.sdk.special.uiless;

import com.galnotra.sdk.base.BaseDialogActivity;

public class UILessBaseDialogActivity extends BaseDialogActivity {

    @Override
    public final void onBackPressed() {
        onBackEvent();
    }

    protected void onBackEvent() {
        super.onBackPressed();
    }
}
