/*
 * Runs a NanoHTTPD server on port 8080 that hands out one local file, chosen through setFilePath,
 * as an application/octet-stream download. serve sends a request for "/" or for exactly the stored
 * path to responseBinStream, and any other URI to an HTML 404 page. The stored listener's onStart
 * fires on every response, including 404s. setFilePath must therefore be called before the first
 * request arrives.
 */
package com.galderio.wifi.utils;

import android.text.TextUtils;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * 以一个继承自 NanoHTTPD 类的 FileServer 启动我们的服务，
 * 去处理HTTP请求相关参数，进行HTTP通信
 */
public class FileServer extends NanoHTTPD {
    public static final String TAG = FileServer.class.getSimpleName();

    public static final int DEFAULT_SERVER_PORT = 8080;
    //资源请求 URL，当 URL 为 "/" 时，则默认为请求资源文件的地址。
    private static final String REQUEST_ROOT = "/";

    //是被请求的本地文件地址。
    private String mFilePath;
    private OnStartListener mOnStartListener;


    public FileServer(OnStartListener onStartListener) {
        super(DEFAULT_SERVER_PORT);
        mOnStartListener = onStartListener;
    }

    //用来设置用户请求资源文件的本地地址。
    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    @Override
    public Response serve(IHTTPSession session) {
        // The root URI always maps to the stored file, so a client only needs the host and port to
        // download it.
        if (REQUEST_ROOT.equals(session.getUri()) ) {
            if (null != mOnStartListener) {
                mOnStartListener.onStart();
            }
            return responseBinStream(session);
        } else if (mFilePath.equals(session.getUri()) ) {
            if (null != mOnStartListener) {
                mOnStartListener.onStart();
            }
            return responseBinStream(session);
        } else {
            Log.e(TAG, "REQUEST_404");
            return response404(session, session.getUri());
        }
    }

    private Response responseBinStream(IHTTPSession session) {

        //通过 response 返回文件的输出流。
        File file = new File(mFilePath);
        // A missing file gets a 404 that names the stored path rather than the URI the client
        // asked for.
        if (!file.exists()) {
            return response404(session, mFilePath);
        }
        try {
            FileInputStream inputStream = new FileInputStream(mFilePath);

            // Passing file.length() gives the response a fixed Content-Length, and the open stream
            // supplies the body bytes.
            Response response = newFixedLengthResponse(Response.Status.OK, "application/octet-stream", inputStream, file.length());
            return response;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return response404(session, mFilePath);
        }
    }

    private Response response404(IHTTPSession session, String url) {
        if (null != mOnStartListener) {
            mOnStartListener.onStart();
        }
        // The URI is HTML-escaped before it is echoed into the page, and String.valueOf turns a
        // null into the text "null".
        String answer = "Sorry, Can't Found " + TextUtils.htmlEncode(String.valueOf(url)) + " !";
        Response response = newFixedLengthResponse(Response.Status.NOT_FOUND, "text/html", "<!DOCTYPE html><html><body>" + answer + "</body></html>\n");
        return response;
    }
}
