// Stands in for the zxing Android scanner module's ZxingConfig: the options handed to CaptureActivity.
package com.google.zxing.client.android.bean;

import java.io.Serializable;

public class ZxingConfig implements Serializable {

    private boolean decodeBarCode = true;
    private boolean showAlbum = true;
    private boolean fullScreenScan = true;

    /**
     * False limits decoding to QR codes.
     */
    public boolean isDecodeBarCode() {
        return decodeBarCode;
    }

    public void setDecodeBarCode(boolean decodeBarCode) {
        this.decodeBarCode = decodeBarCode;
    }

    public void setShowAlbum(boolean showAlbum) {
        this.showAlbum = showAlbum;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }
}
