/*
 * STAND-IN for AdWords conversion tracking (an ad service that no registry serves): the members
 * the SDK calls, keeping the conversions that they were given so that a run can see them.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AdWordsConversionReporter {

    private static final List<String> CONVERSIONS = new CopyOnWriteArrayList<>();

    private AdWordsConversionReporter() {
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            boolean isRepeatable) {
        CONVERSIONS.add(conversionId + " " + label + " " + value);
    }

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
            String currencyCode, boolean isRepeatable) {
        CONVERSIONS.add(conversionId + " " + label + " " + value + " " + currencyCode);
    }

    public static List<String> conversions() {
        return CONVERSIONS;
    }
}
