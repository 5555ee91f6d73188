/*
 * Keeps one shared counter and, once connected supplies a handler, a background loop that
 * increments it every 750 ms and posts it to that handler as message 83. setNum and isPause reset
 * the counter, and Stop ends the loop.
 */
package com.galderio.csrmesh.data.model;

import android.os.Handler;
import android.os.Message;

import com.galderio.App;

public class SelectModel
{
    private Handler mMeshHandler;
    /**
     * Created eagerly when the class loads, and returned by getSelectModel as the one shared
     * instance.
     */
    private static SelectModel mSelectModel = new SelectModel();
    private boolean isThreadStart = false;
    private volatile boolean isOk = true;
    /**
     * The loop runs only while this still refers to itself, so when Stop nulls it, or a later
     * start replaces it, the earlier thread exits.
     */
    private volatile Thread mLoopThread;

    public static SelectModel getSelectModel () {
        return mSelectModel;
    }

    /**
     * Shared with the loop thread; starting at 1 means the first post carries 2.
     */
    private int mDeviceNumber = 1;

    //设置手机已连接
    public void connected(Handler mHandler) {
        this.mMeshHandler = mHandler;
        myThread();
    }

    public void setNum(int num) {
        this.mDeviceNumber = num;
    }

    public void isPause() {
        // Zero makes the first post after a pause carry 1.
        mDeviceNumber = 0;
        App.getApp().addWaitStatus();
    }

    public void Stop () {
        isOk = false;
        isThreadStart = false;
        // The old thread only sees this after its current sleep ends, so it still increments and
        // sends one more message.
        mLoopThread = null;
    }

    public boolean isStart() {
        return isThreadStart;
    }

    // Starts a single background thread that sends the incremented device number every 750 ms
    private void myThread() {
        // Runs once until Stop clears isThreadStart, so later connected calls only swap the
        // handler the running loop uses.
        if (!isThreadStart) {
            isThreadStart = true;
            isOk = true;
            mLoopThread = new Thread() {
                @Override
                public void run() {
                    while (isOk && mLoopThread == this) {
                        try {
                            Thread.sleep(750);
                            // Wraps instead of overflowing: at MAX_VALUE the next value is 0, then
                            // 1.
                            if (mDeviceNumber < Integer.MAX_VALUE) {
                                mDeviceNumber = mDeviceNumber + 1;
                            } else {
                                mDeviceNumber = 0;
                            }
                            Message msg = new Message();
                            msg.what = 83;
                            msg.arg1 = mDeviceNumber;
                            // Goes to the handler most recently passed to connected.
                            mMeshHandler.sendMessage(msg);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            mLoopThread.start();
        }
    }
}
