/*
 * Stand-in for the Spruce Android animation library (com.willowtreeapps.spruce:spruce-android),
 * which is not served here. Only the members ChallanHistoryActivity calls are present; they really
 * animate the children of the given ViewGroup.
 */
package com.willowtreeapps.spruce;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.ViewGroup;

import com.willowtreeapps.spruce.sort.DefaultSort;

import java.util.ArrayList;
import java.util.List;

public class Spruce {

    /**
     * Plays the given animators on every child of a ViewGroup, each child starting later than
     * the one before it by the sort's delay.
     */
    public static class SpruceBuilder {
        private final ViewGroup viewGroup;
        private DefaultSort sort = new DefaultSort(0);
        private Animator[] animators = new Animator[0];

        public SpruceBuilder(ViewGroup viewGroup) {
            this.viewGroup = viewGroup;
        }

        public SpruceBuilder sortWith(DefaultSort sort) {
            this.sort = sort;
            return this;
        }

        /**
         * The animators are templates: each child gets its own copy with the child as target.
         */
        public SpruceBuilder animateWith(Animator... animators) {
            this.animators = animators;
            return this;
        }

        /**
         * Starts the animation of all children and returns it, so it can be played again.
         */
        public Animator start() {
            List<Animator> all = new ArrayList<>();
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                for (Animator template : animators) {
                    Animator animator = template.clone();
                    animator.setTarget(viewGroup.getChildAt(i));
                    animator.setStartDelay(i * sort.getInterObjectDelay());
                    all.add(animator);
                }
            }
            AnimatorSet set = new AnimatorSet();
            set.playTogether(all);
            set.start();
            return set;
        }
    }
}
