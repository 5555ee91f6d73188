/*
 * Declares one getter that reports a speed value as an int.
 */
package com.test;

public interface OnSpeedChangeListener {
	int getSpeed();
}
