package com.privatix.sophy.app.util;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the spanned text in one of the asset fonts of STypeFaceProvider.
 */
public class STypefaceSpan extends MetricAffectingSpan {
    private final Typeface typeface;

    /**
     * @param fontName the font's asset path, one of STypeFaceProvider.FONTS.
     */
    public STypefaceSpan(Context context, String fontName) {
        typeface = STypeFaceProvider.getTypeFace(fontName);
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
