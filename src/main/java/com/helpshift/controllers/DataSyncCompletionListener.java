/*
 * Callbacks for a finished first device sync and a finished user switch.
 */
package com.helpshift.controllers;

public interface DataSyncCompletionListener {
    void firstDeviceSyncComplete();
    void switchUserComplete(String loginIdentifier);
}
