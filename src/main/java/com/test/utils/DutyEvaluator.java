/*
 * Provides one shared TypeEvaluator that turns two iDuty values into a new iDuty whose color is
 * blended between them at the animation fraction.
 */
package com.test.utils;

import android.animation.TypeEvaluator;

import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

import com.test.data.iDuty;

public class DutyEvaluator implements TypeEvaluator {
    public static DutyEvaluator getInstance() {
        return sInstance;
    }

    private static final DutyEvaluator sInstance = new DutyEvaluator();

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        int start = ((iDuty) startValue).color;
        int end = ((iDuty) endValue).color;
        // Only the color int goes into the result, which is a new iDuty built from the blended
        // value.
        ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        return new iDuty((Integer) argbEvaluator.evaluate(fraction, start, end));
    }

}
