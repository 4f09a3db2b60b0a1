/*
 * STAND-IN for the AppsFlyer SDK (an ad-attribution service that no registry serves): the members
 * the SDK calls, keeping what they were given so that a run can see it.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public String devKey;
    public String androidId;
    public String imei;
    public int sessions;
    public final List<String> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /**
     * These three setters ignore their flag, unlike AppsFlyer, which keeps it.
     */
    public void setCollectAndroidID(boolean collect) {
    }

    public void setCollectIMEI(boolean collect) {
    }

    public void setCollectMACAddress(boolean collect) {
    }

    public void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }

    public void setImeiData(String imei) {
        this.imei = imei;
    }

    public void startTracking(Application application, String devKey) {
        this.devKey = devKey;
    }

    public synchronized void reportTrackSession(Context context) {
        sessions++;
    }

    /** Kept as "name values" for a run to see. */
    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        if (devKey != null) {
            events.add(eventName + " " + eventValues);
        }
    }
}
