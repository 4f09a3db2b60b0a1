/*
 * Column names for an error report record: the active conversation and message IDs, extra, device,
 * thread and exception details, funnel and breadcrumb data, profile ID, timestamp, report ID and
 * report type.
 */
package com.helpshift.support.constants;

public class ErrorReportColumns {

    public static final String ACTIVE_CONVERSATION_ID = "active_conversation_id";
    public static final String ACTIVE_MESSAGE_IDS     = "active_message_ids";
    public static final String EXTRA_INFO             = "extra_info";
    public static final String DEVICE_INFO            = "device_info";
    public static final String EXCEPTION_DETAIL       = "exception_detail";
    public static final String THREAD_INFO            = "thread_info";
    public static final String HS_FUNNEL              = "hs_funnel";
    public static final String BREAD_CRUMBS           = "bread_crumbs";
    public static final String PROFILE_ID             = "profile_id";
    public static final String TIMESTAMP              = "timestamp";
    public static final String REPORT_ID              = "report_id";
    public static final String REPORT_TYPE            = "report_type";

    /**
     * The private constructor keeps the class from being instantiated, so callers use only the
     * static constants.
     */
    private ErrorReportColumns() {
    }

}
