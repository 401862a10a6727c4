/*
 * Builds a horizontal shake for a view: it moves between -offset and +offset pixels and returns to
 * rest over one second. The animator is returned unstarted, so the caller must call start.
 */
package com.it.hophucquan.downloadvideo2017.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Creates a one-second horizontal shake animation
 */
public class ShakeAnimator {
    public static ObjectAnimator createShakeAnimator(View target, int offset) {
        // Keyframes at fractions 0.10 to 0.90 alternate sides 0.16 apart. With offset 10 and 1000
        // ms, the view is at -10 px at 100 ms, at +10 px at 260 ms, and back at 0 at 1000 ms.
        return ObjectAnimator.ofPropertyValuesHolder(
                target,
                PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X,
                        Keyframe.ofFloat(0f, 0f),
                        Keyframe.ofFloat(.10f, -offset),
                        Keyframe.ofFloat(.26f, offset),
                        Keyframe.ofFloat(.42f, -offset),
                        Keyframe.ofFloat(.58f, offset),
                        Keyframe.ofFloat(.74f, -offset),
                        Keyframe.ofFloat(.90f, offset),
                        Keyframe.ofFloat(1f, 0f))).setDuration(1000);
    }

}
