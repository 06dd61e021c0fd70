package com.brilalor.pigeon.ui.common;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;

/**
 * Paints text with a vertical gradient from startColor at the top of the line to endColor at its
 * bottom.
 */
public class LinearGradientForegroundSpan extends CharacterStyle implements UpdateAppearance {

    private final int startColor;
    private final int endColor;
    private final int lineHeight;

    public LinearGradientForegroundSpan(int startColor, int endColor, int lineHeight) {
        this.startColor = startColor;
        this.endColor = endColor;
        this.lineHeight = lineHeight;
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setShader(new LinearGradient(0, 0, 0, lineHeight, startColor, endColor, Shader.TileMode.CLAMP));
    }
}
