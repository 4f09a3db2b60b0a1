/*
 * STAND-IN for the Adjust SDK (an ad-attribution service that no registry serves): the members
 * the SDK calls, keeping what they were given so that a run can see it.
 */
package com.adjust.sdk;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Adjust {

    private static volatile AdjustConfig sConfig;
    private static final List<AdjustEvent> TRACKED = new CopyOnWriteArrayList<>();
    private static volatile boolean sResumed;

    private Adjust() {
    }

    public static void onCreate(AdjustConfig config) {
        sConfig = config;
    }

    /**
     * Unlike Adjust, which sends the event, this stub only records it.
     */
    public static void trackEvent(AdjustEvent event) {
        if (sConfig != null) {
            TRACKED.add(event);
        }
    }

    public static void onResume() {
        sResumed = true;
    }

    public static void onPause() {
        sResumed = false;
    }

    public static AdjustConfig config() {
        return sConfig;
    }

    public static List<AdjustEvent> tracked() {
        return TRACKED;
    }

    public static boolean isResumed() {
        return sResumed;
    }
}
