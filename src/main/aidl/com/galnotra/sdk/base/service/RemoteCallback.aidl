package com.galnotra.sdk.base.service;

import android.os.Bundle;

interface RemoteCallback {
    void onResult(boolean success, int errCode, in Bundle params);
}
