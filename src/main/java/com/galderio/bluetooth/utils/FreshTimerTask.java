/*
 * A repeating timer task that animates a lighting theme. On each tick that is not paused, it asks
 * Gallery to advance the theme, and for theme indexes 0 to 12 it posts the resulting LED array and
 * the fixed brightness to the handler as a message with what 0x10.
 */
package com.galderio.bluetooth.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.List;
import java.util.TimerTask;

public class FreshTimerTask extends TimerTask {


    private final Handler mHandler;

    private final int modeIndex;

    private final int brightness;

    /**
     * Volatile, because setPause is called from another thread while run executes on the Timer's
     * thread.
     */
    private volatile boolean isPause;
    private final Gallery mGallery;

    /**
     *
     * @param themeIndex 模式代号
     * @param brightness 效果亮度
     * @param colorData  颜色数据
     * @param mHandler   消息句柄
     */
    public FreshTimerTask(int themeIndex, int brightness, List<Integer> colorData, Handler mHandler){
        this.mHandler = mHandler;
        modeIndex = themeIndex;
        this.brightness = brightness ;
        isPause = false;
        mGallery = new Gallery();
        mGallery.setColorData(colorData, themeIndex);
    }

    public void setPause(boolean pause){
        isPause = pause;
    }

    @Override
    public void run() {
        // While paused, a tick does nothing at all; the animation does not advance, so it resumes
        // from the same point.
        if (isPause) {
            return;
        }
        mGallery.callTheme(modeIndex);
        // Out-of-range indexes still call callTheme but send nothing, so the handler never sees
        // their data.
        if (modeIndex >= 0 && modeIndex < 13) {
            Message message = new Message();
            message.what = 0x10;
            Bundle data = new Bundle();
            data.putIntArray("LedData", mGallery.getLedData());
            data.putInt("brightness", brightness);
            message.setData(data);
            mHandler.sendMessage(message);
        }
    }
}
