/*
 * STAND-IN for MobileAppTracker (an ad-attribution service that no registry serves): the members
 * the SDK calls, keeping what they were given so that a run can see it.
 */
package com.mobileapptracker;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Records sessions, events and device ids in public fields of the last init's instance and sends
 * nothing, unlike the real tracker, which reports them.
 */
public class MobileAppTracker {

    private static volatile MobileAppTracker sInstance;

    public final String advertiserId;
    public final String conversionKey;
    public String androidId;
    public String googleAdvertisingId;
    public String macAddress;
    public volatile int sessions;
    public final List<MATEvent> events = new CopyOnWriteArrayList<>();

    private MobileAppTracker(String advertiserId, String conversionKey) {
        this.advertiserId = advertiserId;
        this.conversionKey = conversionKey;
    }

    public static synchronized MobileAppTracker init(Context context, String advertiserId, String conversionKey) {
        sInstance = new MobileAppTracker(advertiserId, conversionKey);
        return sInstance;
    }

    public static MobileAppTracker getInstance() {
        return sInstance;
    }

    public void setDebugMode(boolean debug) {
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setGoogleAdvertisingId(String adId, boolean limitAdTracking) {
        this.googleAdvertisingId = adId;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void measureSession() {
        sessions++;
    }

    public void measureEvent(MATEvent event) {
        events.add(event);
    }
}
