/*
 * Callback that FileServer invokes through onStart whenever it builds a response.
 */
package com.galderio.wifi.utils;

public interface OnStartListener
{
    void onStart();
    void onErr();
}
