/*
 * Declares one getter that reports a brightness value as an int.
 */
package com.test;

public interface OnBrightnessChangeListener {
	int getBrightness();
}
