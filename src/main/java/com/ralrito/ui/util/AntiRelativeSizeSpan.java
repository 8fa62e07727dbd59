package com.ralrito.ui.util;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Scales text like RelativeSizeSpan but raises it so its top lines up with the full-size text
 * before it, e.g. the small "PTS" after "+ 20".
 */
public class AntiRelativeSizeSpan extends MetricAffectingSpan {

    private final float proportion;

    public AntiRelativeSizeSpan(float proportion) {
        this.proportion = proportion;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        // ascent is negative, so the shift moves the smaller text up by the height it lost.
        float ascent = paint.ascent();
        paint.setTextSize(paint.getTextSize() * proportion);
        paint.baselineShift += (int) (ascent - paint.ascent());
    }
}
