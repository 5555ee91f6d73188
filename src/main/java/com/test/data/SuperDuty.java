/*
 * Holds an array of iDuty colors; SnakeView1 uses one instance per animation frame, and mDuty
 * stays null after the no-argument constructor until set is called.
 */
package com.test.data;

public class SuperDuty {
    public iDuty[] mDuty;

    public SuperDuty() {
    }

    public void set(iDuty[] duty) {
        mDuty = duty;
    }

    public SuperDuty(iDuty[] duty) {
        set(duty);
    }
}
