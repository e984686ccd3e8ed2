/*
 * Stand-in for the Spruce Android animation library (com.willowtreeapps.spruce:spruce-android),
 * which is not served here: its ready-made animators.
 */
package com.willowtreeapps.spruce.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

public class DefaultAnimations {

    /**
     * Fades the view in from fully transparent.
     */
    public static Animator fadeInAnimator(View view, long duration) {
        return ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(duration);
    }
}
