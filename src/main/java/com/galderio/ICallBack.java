/*
 * Callback carrying an integer type and value, named for fragment messages.
 */
package com.galderio;

public interface ICallBack {
	void get_message_from_Fragment(int type, int value);
}
