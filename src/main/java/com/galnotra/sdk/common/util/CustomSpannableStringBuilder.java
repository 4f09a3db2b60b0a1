package com.galnotra.sdk.common.util;

import android.text.SpannableStringBuilder;

/**
 * append(text, what, flags) on every API level.
 */
public class CustomSpannableStringBuilder extends SpannableStringBuilder {

    @Override
    public SpannableStringBuilder append(CharSequence text, Object what, int flags) {
        // The span covers exactly the appended text. For example, length 5 plus "abc" spans 5 to
        // 8.
        int start = length();
        append(text);
        setSpan(what, start, length(), flags);
        return this;
    }
}
