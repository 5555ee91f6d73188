/*
 * Listener notified with an integer type when the network changes.
 */
package com.galderio;

public interface INetEvent {
    void onNetChange(int type);
}
