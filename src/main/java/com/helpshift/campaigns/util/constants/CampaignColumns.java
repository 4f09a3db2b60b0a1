/*
 * String constants naming the fields of a campaign record: identity, read and seen state, expiry,
 * owning user, text content, icon and cover image URLs and file paths, colors, creation time,
 * extra data, messages and actions. Each value is the constant's name in lower case.
 */
package com.helpshift.campaigns.util.constants;

public class CampaignColumns {
    public static final String IDENTIFIER = "identifier";

    public static final String READ_STATUS = "read_status";

    public static final String SEEN_STATUS = "seen_status";

    public static final String EXPIRY_TIME_STAMP = "expiry_time_stamp";

    public static final String USER_IDENTIFIER = "user_identifier";

    public static final String TITLE = "title";

    public static final String BODY = "body";

    public static final String ICON_IMAGE_URL = "icon_image_url";

    public static final String COVER_IMAGE_URL = "cover_image_url";

    /**
     * The two FILE_PATH keys are separate from the matching IMAGE_URL keys, so a record can hold
     * both a remote URL and a local path for each image.
     */
    public static final String COVER_IMAGE_FILE_PATH = "cover_image_file_path";

    public static final String ICON_IMAGE_FILE_PATH = "icon_image_file_path";

    public static final String BACKGROUND_COLOR = "background_color";

    public static final String TEXT_COLOR = "text_color";

    public static final String TITLE_COLOR = "title_color";

    public static final String CREATED_AT = "created_at";

    public static final String EXTRA_DATA = "extra_data";

    /**
     * Holds the same string as Tables.MESSAGES, so the two constants compare equal.
     */
    public static final String MESSAGES = "messages";

    public static final String ACTIONS = "actions";

}
