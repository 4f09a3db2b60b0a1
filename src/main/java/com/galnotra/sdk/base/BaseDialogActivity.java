package com.galnotra.sdk.base;

/**
 * The base of the SDK's screens that float as a dialog (their theme makes them so).
 */
public class BaseDialogActivity extends BaseActivity {
}
