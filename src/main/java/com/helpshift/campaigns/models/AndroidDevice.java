/*
 * Supplies device details (OS release, model, app version, country, language, carrier, UTC offset
 * and IP address) from Android build constants, the telephony service, the default locale and time
 * zone, and helper utilities, using the application context from HelpshiftContext.
 */
package com.helpshift.campaigns.models;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.helpshift.network.util.IpUtil;
import com.helpshift.util.ApplicationUtil;
import com.helpshift.util.HelpshiftContext;
import com.helpshift.util.LocaleUtil;
import com.helpshift.util.TextUtils;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.TimeZone;

public class AndroidDevice implements Device {

    private static final String TAG = "HelpshiftDebug";

    public AndroidDevice() {
    }

    @Override
    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    @Override
    public String getBuildModel() {
        return Build.MODEL;
    }

    @Override
    public String getAppVersion() {
        return ApplicationUtil.getApplicationVersion(HelpshiftContext.getApplicationContext());
    }

    @Override
    public String getCountryCode() {
        Context context = HelpshiftContext.getApplicationContext();
        String country = "";
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Network country is skipped on CDMA phones and otherwise tried first, then the SIM
        // country, then the locale country lowercased; if all are empty, the value from the last
        // lookup tried is returned.
        if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
            country = tm.getNetworkCountryIso();
        if (TextUtils.isEmpty(country)) {
            country = tm.getSimCountryIso();
        }
        if (TextUtils.isEmpty(country)) {
            String localeCountry = LocaleUtil.getCountry(context);
            if (localeCountry != null)
                country = localeCountry.toLowerCase();
        }
        return country;
    }

    @Override
    public String getLanguageCode() {
        // Stays null, and null is returned, when reading the default locale throws
        // MissingResourceException.
        String languageCode = null;
        try {
            // Locale.toString gives the language plus any country, such as en_US, not only the
            // language.
            languageCode = Locale.getDefault().toString();
        } catch(MissingResourceException exception) {
            Log.d(TAG, "Device Info - MissingResourceException", exception);
        }
        return languageCode;
    }

    @Override
    public String getCarrierName() {
        TelephonyManager tm = (TelephonyManager) HelpshiftContext.getApplicationContext().
                getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getNetworkOperatorName();
    }

    @Override
    public Integer getTimeZone() {
        // getOffset includes daylight saving at the current instant, and integer division
        // truncates, so UTC+5:30 (19800000 ms) gives 330.
        TimeZone tz = TimeZone.getDefault();
        // Current offset from UTC in minutes
        return tz.getOffset(System.currentTimeMillis())/60000;
    }

    @Override
    public String getIpAddress() {
        return IpUtil.getIPAddress(true);
    }
}
