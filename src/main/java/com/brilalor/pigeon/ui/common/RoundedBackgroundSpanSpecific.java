package com.brilalor.pigeon.ui.common;

import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.Nullable;

/**
 * A RoundedBackgroundSpan that shows the given phone number in place of the text it covers.
 */
public class RoundedBackgroundSpanSpecific extends RoundedBackgroundSpan {

    private final String shown;

    public RoundedBackgroundSpanSpecific(int bgColor, int textColor, String phone) {
        super(bgColor, textColor);
        // The two marks stand where the placeholder's # are, which the span leaves undrawn.
        shown = "#" + phone + "#";
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        return super.getSize(paint, shown, 0, shown.length(), fm);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        super.draw(canvas, shown, 0, shown.length(), x, top, y, bottom, paint);
    }
}
