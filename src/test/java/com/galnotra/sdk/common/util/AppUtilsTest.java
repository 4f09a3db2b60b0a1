/*
 * Checks that AppUtils.getConfigValue reads typed values from the test build's shipped
 * configuration, and that a key with no entry returns the default passed in.
 */
package com.galnotra.sdk.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest
{
    @Test
    public void configIsReadFromTheShippedMetaInfoAndMissingKeysKeepTheirDefault()
    {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("10001", AppUtils.getConfigValue(app, "lilith_sdk_app_id", (String) null));
        assertTrue(AppUtils.getConfigValue(app, "lilith_sdk_is_foreign", false));
        assertEquals(1, AppUtils.getSDKVersionCode(app));
        // The class-typed overload returns the version code as a Long, with 0L as the default.
        assertEquals(Long.valueOf(1), AppUtils.getConfigValue(app, "lilith_sdk_version_code", Long.class, 0L));
        assertEquals("fallback", AppUtils.getConfigValue(app, "lilith_sdk_not_configured", "fallback"));
    }
}
