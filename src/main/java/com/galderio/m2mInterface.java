/*
 * Loads the native m2m-libs library when the class loads and exposes its init and deinit calls.
 */
package com.galderio;

public class m2mInterface {

    static {
        System.loadLibrary("m2m-libs");
    }
    public native int jsm2m_init(int width, int height, int bitrate, int framerate, int gop, String rtp_url);
    public native void jsm2m_deint();

}
