/*
 * Callback for a download, reporting a failure or a response with total and current progress
 * values.
 */
package com.galderio.wifi.okhttp;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public interface HttpDownListener {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response, long total, long current);
}
