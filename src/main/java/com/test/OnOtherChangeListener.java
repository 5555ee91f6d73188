/*
 * Declares one getter that returns an int through getOther.
 */
package com.test;

public interface OnOtherChangeListener {
	int getOther();
}
