package com.ralrito.ui.util;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    
    private float MIN_SCALE = 1f;
    private final float MIN_ALPHA = 0.7f;

    /**
     * Zoom enabled shrinks side pages to 85%. Disabled keeps MIN_SCALE at 1, so every scale stays
     * 1 and both margins are 0.
     */
    public ZoomOutPageTransformer(boolean isZoomEnable){
        if (isZoomEnable){
            MIN_SCALE = 0.85f;
        } else {
            MIN_SCALE = 1.0f;
        }
    }

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        float vMargin = pageHeight * (1 - MIN_SCALE) / 2;
        // The margins are half the size lost by scaling. For example, width 1000 at scale 0.85
        // gives hMargin 75.
        float hMargin = pageWidth * (1 - MIN_SCALE) / 2;

        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
            view.setAlpha(MIN_ALPHA);
            view.setTranslationX(hMargin - vMargin / 2);

        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            vMargin = pageHeight * (1 - scaleFactor) / 2;
            hMargin = pageWidth * (1 - scaleFactor) / 2;
            // Left pages shift right and right pages shift left, pulling the shrunk page toward
            // the centre.
            if (position < 0) {
                view.setTranslationX(hMargin - vMargin / 2);
            } else {
                view.setTranslationX(-hMargin + vMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            view.setAlpha(MIN_SCALE == 1f ? 1f : MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            view.setScaleX(MIN_SCALE);
            view.setScaleY(MIN_SCALE);
            view.setAlpha(MIN_ALPHA);
            view.setTranslationX(-hMargin + vMargin / 2);
        }
    }
}
