/*
 * Holds two iDuty references in public fields, set through the constructor or later through set.
 */
package com.test.data;

public class ComplexDuty {
    public iDuty mDuty1, mDuty2;

    public void set(iDuty duty1, iDuty duty2) {
        mDuty1 = duty1;
        mDuty2 = duty2;
    }

    public ComplexDuty(iDuty duty1, iDuty duty2) {
        set(duty1, duty2);
    }
}
