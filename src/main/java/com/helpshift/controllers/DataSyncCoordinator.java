/*
 * Tracks user-switch and first-device-sync progress and answers whether session or user properties
 * may sync.
 */
package com.helpshift.controllers;

public interface DataSyncCoordinator {
    void switchUserPending(String oldLoginIdentifier);
    void switchUserComplete(String loginIdentifier);

    boolean canSyncSessionProperties(String deviceId);
    boolean canSyncUserProperties(String loginIdentifier);

    boolean isFirstDeviceSyncComplete();
    void firstDeviceSyncComplete();
}
