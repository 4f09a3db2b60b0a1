/*
 * Numbers the report senders one after another from REPORTER_START, so their ids are 1 through 7.
 */
package com.galnotra.sdk.common.constant;

public interface ReporterConstants {
    /**
     * for common, data sender, event sender
     */
    final static int REPORTER_START = 1;
    final static int COMMON_REPORTER = REPORTER_START;
    final static int MAT_REPORTER = REPORTER_START + 1;
    final static int ADJUST_REPORTER = REPORTER_START + 2;
    final static int FACEBOOK_REPORTER = REPORTER_START + 3;
    final static int APPS_FLYER_REPORTER = REPORTER_START + 4;
    final static int PLAY_PHONE_REPORTER = REPORTER_START + 5;
    final static int ADWORDS_REPORTER = REPORTER_START + 6;
    /**
     * The bound is inclusive: 1 + 6 = 7 equals ADWORDS_REPORTER, so a loop from REPORTER_START to
     * REPORTER_END covers all seven ids.
     */
    final static int REPORTER_END = ADWORDS_REPORTER;
}
