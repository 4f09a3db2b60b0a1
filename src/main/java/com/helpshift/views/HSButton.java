/*
 * Button that applies the shared font through FontApplier when constructed, and wraps error text
 * in FontApplier's typeface span so error popups use the same font. Every constructor calls init
 * after the superclass has applied its attributes.
 */
package com.helpshift.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatButton;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.AttributeSet;

public class HSButton extends AppCompatButton {

    public HSButton(final Context context) {
        super(context);
        init(context, null, 0);
    }

    public HSButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public HSButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr){
        FontApplier.apply(this);
    }

    @Override
    public void setError(final CharSequence error, final Drawable icon) {
        // A null error clears the error indicator, so it is passed straight through with no span
        // built.
        if(error == null) {
            super.setError(error, icon);
            return;
        }

        final HSTypefaceSpan tfs = FontApplier.getTypefaceSpan();
        // Without an available typeface span, the error text is shown as given.
        if(tfs == null) {
            super.setError(error, icon);
            return;
        }

        final SpannableString sb = new SpannableString(error);
        // The span covers the whole message, for example characters 0 to 7 of "Invalid".
        sb.setSpan(tfs, 0, error.length(), Spannable.SPAN_MARK_MARK);
        super.setError(sb, icon);
    }
}
