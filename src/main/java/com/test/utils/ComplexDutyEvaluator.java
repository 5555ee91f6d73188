/*
 * Blends a ComplexDuty pair of colors for a property animation: getInstance returns one shared
 * evaluator, and evaluate interpolates the first and the second slot colors separately into a new
 * ComplexDuty without writing to either input.
 */
package com.test.utils;

import android.animation.TypeEvaluator;

import androidx.vectordrawable.graphics.drawable.ArgbEvaluator;

import com.test.data.ComplexDuty;
import com.test.data.iDuty;

public class ComplexDutyEvaluator implements TypeEvaluator {

    public static ComplexDutyEvaluator getInstance() {
        return sInstance;
    }

    private static final ComplexDutyEvaluator sInstance = new ComplexDutyEvaluator();

    @Override
    public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Both values must be ComplexDuty or the cast throws ClassCastException; fraction 0 gives
        // the start colors and fraction 1 the end colors.
        ComplexDuty startDuty = (ComplexDuty) startValue;
        int startColor1 = startDuty.mDuty1.color;
        int startColor2 = startDuty.mDuty2.color;
        ComplexDuty endDuty = (ComplexDuty) endValue;
        int endColor1 = endDuty.mDuty1.color;
        int endColor2 = endDuty.mDuty2.color;
        ArgbEvaluator argbEvaluator = new ArgbEvaluator();
        iDuty duty1 = new iDuty((Integer) argbEvaluator.evaluate(fraction, startColor1, endColor1));
        iDuty duty2 = new iDuty((Integer) argbEvaluator.evaluate(fraction, startColor2, endColor2));
        return new ComplexDuty(duty1, duty2);
    }
}
