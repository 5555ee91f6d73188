/*
 * Declares one getter that returns the current colors as an untyped Object array.
 */
package com.test;

public interface OnColorChangeListener {
	Object[] getColors();
}
