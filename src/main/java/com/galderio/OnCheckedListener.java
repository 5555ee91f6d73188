/*
 * Listener receiving a pushable flag and a long click at an index.
 */
package com.galderio;

public interface OnCheckedListener {
    void isPushable(boolean is);

    void onLongClick(int i);
}
