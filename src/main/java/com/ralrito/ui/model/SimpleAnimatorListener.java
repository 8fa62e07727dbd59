package com.ralrito.ui.model;

import android.animation.AnimatorListenerAdapter;

/**
 * Animator listener with empty callbacks, so users override only the ones they need.
 */
public class SimpleAnimatorListener extends AnimatorListenerAdapter {
}
