/*
 * Column names for a stored issue record: its ID, title, creation and update times, status, new
 * message count, agent name flag, body, profile ID and type.
 */
package com.helpshift.support.constants;

public class IssueColumns {

    public static final String ISSUE_ID          = "issue_id";
    public static final String TITLE             = "title";
    public static final String CREATED_AT        = "created_at";
    public static final String UPDATED_AT        = "updated_at";
    public static final String STATUS            = "status";
    public static final String NEW_MESSAGE_COUNT = "new_message_count";
    public static final String SHOW_AGENT_NAME   = "show_agent_name";
    public static final String BODY              = "body";
    public static final String PROFILE_ID        = "profile_id";
    public static final String TYPE              = "type";

    private IssueColumns() {
    }
}
