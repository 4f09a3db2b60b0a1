/*
 * Builds a single shared holder of one SyncController and one DataSyncCoordinatorImpl, both built
 * over the same KeyValueStorage taken from StorageFactory.
 */
package com.helpshift.controllers;

import com.helpshift.storage.KeyValueStorage;
import com.helpshift.storage.StorageFactory;
import com.helpshift.util.TimeUtil;

public class ControllerFactory {

    public final DataSyncCoordinator dataSyncCoordinator;
    public final SyncController syncController;

    private ControllerFactory() {
        KeyValueStorage keyValueStorage = StorageFactory.getInstance().keyValueStorage;
        syncController = new SyncController(keyValueStorage, new TimeUtil());
        // Must run after syncController is assigned, because the coordinator is passed that
        // controller.
        dataSyncCoordinator = new DataSyncCoordinatorImpl(keyValueStorage, syncController);
    }

    /**
     * The JVM initializes this class once, on the first getInstance call, so every caller gets the
     * same instance.
     */
    private static class LazyHolder {
        private static final ControllerFactory INSTANCE = new ControllerFactory();
    }

    public static ControllerFactory getInstance() {
        return LazyHolder.INSTANCE;
    }
}
