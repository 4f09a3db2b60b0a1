/*
 * Holds one static flag; isEnabled returns the opposite of the last argument passed to disable.
 */
package com.helpshift.support.constants;

public class ErrorReporting {

    private static boolean enableErrorReporting;

    private ErrorReporting() {
        enableErrorReporting = true;
    }

    public static void disable( boolean disable ) {
        enableErrorReporting = !disable;
    }

    public static boolean isEnabled() {
        return enableErrorReporting;
    }
}
