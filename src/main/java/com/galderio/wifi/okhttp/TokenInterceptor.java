package com.galderio.wifi.okhttp;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class TokenInterceptor implements Interceptor {
    private static final String TAG="okHttpImpl";
    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();
        Response response =  chain.proceed(originalRequest);
        Log.d(TAG,"response.code=" + response.code());
        // On 401 the token is refreshed synchronously and the request is retried once with a
        // Bearer header. The retry's response is returned as it is, so a second 401 is passed to
        // the caller, as is a 401 on the refresh itself.
        if(response.code() == 401 && !originalRequest.url().encodedPath().endsWith("/token_refresh")){
            Log.d(TAG,"自动刷新Token,然后重新请求数据");
            response.close();
            String newTokenString = okHttpImpl.getInstance().token_refresh();
            Request newOriginalRequest = chain.request().newBuilder()
                    .header("Authorization", "Bearer " + newTokenString)
                    .build();
            return chain.proceed(newOriginalRequest);
        }
        return response;
    }
}
