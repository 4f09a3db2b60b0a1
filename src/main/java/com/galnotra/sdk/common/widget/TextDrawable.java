package com.galnotra.sdk.common.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * A drawable of one line of text, sized to the text.
 */
public class TextDrawable extends Drawable {

    private final String mText;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TextDrawable(String text, int textSizePx, int color) {
        mText = text;
        mPaint.setTextSize(textSizePx);
        mPaint.setColor(color);
    }

    @Override
    public void draw(Canvas canvas) {
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // Ascent is negative, so top minus ascent puts the baseline below the top. For example,
        // top 0 and ascent -20 give a baseline of 20.
        canvas.drawText(mText, getBounds().left, getBounds().top - metrics.ascent, mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // Rounding up keeps the last partly covered pixel inside the width.
        return (int) Math.ceil(mPaint.measureText(mText));
    }

    @Override
    public int getIntrinsicHeight() {
        Paint.FontMetrics metrics = mPaint.getFontMetrics();
        // The height runs from ascent to descent. For example, ascent -20 and descent 5 give 25.
        return (int) Math.ceil(metrics.descent - metrics.ascent);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because the area around the glyphs is left clear.
        return PixelFormat.TRANSLUCENT;
    }
}
