/*
 * STAND-IN for Google Play services (play-services-games is not served): a plain sign-in stand-in
 * with the members the SDK calls. The player's Google account is the device's account of type
 * "com.google" in Android's AccountManager; ids and tokens are computed from it and the scope.
 */
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {

    /** the package of Google Play services on a device */
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** SUCCESS when the device has Google Play services installed, SERVICE_MISSING otherwise. */
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            // Checks presence only; Play services also reports disabled or outdated installs.
            context.getPackageManager().getPackageInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0);
            return ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
