/*
 * Listener told the position of the item that was clicked.
 */
package com.galderio;

public interface OnItemClickListener {
	void onItemClick(int position);
}
