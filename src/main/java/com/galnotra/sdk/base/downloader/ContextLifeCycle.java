/*
 * Lifecycle pair that takes a Context on init and nothing on uninit.
 */
package com.galnotra.sdk.base.downloader;

import android.content.Context;

interface ContextLifeCycle {
    void init(Context context);
    void uninit();
}
