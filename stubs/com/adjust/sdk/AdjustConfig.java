/* STAND-IN for the Adjust SDK's config (see Adjust). */
package com.adjust.sdk;

import android.content.Context;

/**
 * The context argument is dropped here, whereas Adjust's config keeps it.
 */
public class AdjustConfig {

    public static final String ENVIRONMENT_PRODUCTION = "production";

    public final String appToken;
    public final String environment;
    public LogLevel logLevel;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }
}
