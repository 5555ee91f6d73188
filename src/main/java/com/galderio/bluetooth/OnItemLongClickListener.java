/*
 * A single callback that reports the position of a long-pressed item.
 */
package com.galderio.bluetooth;

public interface OnItemLongClickListener {
    void onLongClick(int position);
}
