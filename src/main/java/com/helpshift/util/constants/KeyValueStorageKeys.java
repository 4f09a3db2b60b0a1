/*
 * Collects constant key strings used with key-value storage.
 */
package com.helpshift.util.constants;

public class KeyValueStorageKeys {
    public static final String CAMPAIGNS_IMAGE_URL_RETRY_COUNTS = "hs__campaigns_icon_image_retry_counts";
}
