package com.galnotra.sdk.common.constant;

public interface ShareConstants {
    // target to share
    int TO_CHAT = 1;
    /**
     * Share targets; a value outside 1 and 2 has no constant here.
     */
    int TO_TIMELINE = 2;

    //calling_sdk_user_type for facebook share dialog
    int FLAG_APP_USER = 1;
    int FLAG_APP_NON_USER = 2;

    // batch get related
    String LIKE_IS_LIKED = "like_is_liked";
    /**
     * Keys used when reading batch-get results.
     */
    String LIKE_TOTAL_COUNT = "like_total_count";
    String SHARE_TARGET_COUNT = "share_target_count";
}
