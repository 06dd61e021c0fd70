/*
 * Replaces a text range with a rounded colored box around the range's inner text. The first and
 * last characters of the range are measured but not drawn. getSize reports the width and draw
 * paints within it, both trimmed by fixed dp amounts. The range needs at least two characters, or
 * drawText gets an end before its start.
 */
package com.brilalor.pigeon.ui.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.Nullable;

import com.brilalor.pigeon.extension.DensityKt;

public class RoundedBackgroundSpan extends ReplacementSpan {

    private int bgColor;
    private int textColor;

    public RoundedBackgroundSpan(int bgColor, int textColor) {
        this.bgColor = bgColor;
        this.textColor = textColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, @Nullable Paint.FontMetricsInt fm) {
        // The width is the full range's text width minus 5dp. fm is left untouched, so the line
        // keeps its own height.
        return (int) measureText(paint, text, start, end) - DensityKt.dp2px(5);

    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        // The shared paint is restored at the end, so text after the span keeps its color.
        int color = paint.getColor();
        paint.setColor(bgColor);
        // The box starts 2dp below the line top, reaches the line bottom, and ends 7dp short of
        // the measured width. That is 2dp inside the width getSize reports.
        RectF rectF = new RectF(x, DensityKt.dp2px(2) + top, x + (int) measureText(paint, text, start, end) - DensityKt.dp2px(7), bottom);
        canvas.drawRoundRect(rectF, DensityKt.dp2px(3), DensityKt.dp2px(3), paint);
        paint.setColor(textColor);
        // The text is drawn without its first and last characters and shifted 5dp right, on the
        // line's baseline y.
        canvas.drawText(text, start + 1, end - 1, x + DensityKt.dp2px(5), y, paint);
        paint.setColor(color);
    }

    private float measureText(Paint paint, CharSequence text, int start, int end) {
        return paint.measureText(text, start, end);
    }
}
