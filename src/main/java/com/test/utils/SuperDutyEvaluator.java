/*
 * Animates an array of iDuty colors as one unit: evaluate blends each slot of the start SuperDuty
 * toward the same slot of the end one and wraps the results in a new SuperDuty.
 */
package com.test.utils;

import android.animation.TypeEvaluator;

import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

import com.test.data.SuperDuty;
import com.test.data.iDuty;

public class SuperDutyEvaluator implements TypeEvaluator {
    public static SuperDutyEvaluator getInstance() {
        return sInstance;
    }

    private static final SuperDutyEvaluator sInstance = new SuperDutyEvaluator();

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        SuperDuty startDuty = (SuperDuty) startValue;
        SuperDuty endDuty = (SuperDuty) endValue;
        // The start array sets the length, so the end array needs at least as many entries, and
        // any extra end entries are ignored.
        iDuty[] duty = new iDuty[startDuty.mDuty.length];
        ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        for (int i = 0; i < startDuty.mDuty.length; i++) {
            int startColor = startDuty.mDuty[i].color;
            int endColor = endDuty.mDuty[i].color;
            duty[i] = new iDuty((Integer) argbEvaluator.evaluate(fraction, startColor, endColor));
        }
        return new SuperDuty(duty);
    }
}
