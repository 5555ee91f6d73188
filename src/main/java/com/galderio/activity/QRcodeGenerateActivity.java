/*
 * Turns the share string passed in the intent into a QR code. The text is compressed with
 * ZLibUtils, Base64-encoded and rendered to a 400×400 bitmap on a worker thread. The thread hands
 * the bitmap to MyHandler as message 123456, which places it in the image view on the main thread.
 * The label below shows the user's name when logged in, or a default label.
 */
package com.galderio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.zxing.client.android.encode.CodeCreator;
import com.galderio.App;
import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.wifi.data.userInfo;
import com.galderio.wifi.utils.ZLibUtils;

import java.lang.ref.WeakReference;

public class QRcodeGenerateActivity extends BaseActivity {
    private final static String TAG = QRcodeGenerateActivity.class.getSimpleName();

    private MyHandler mHandler;
    /**
     * Target for the generated QR bitmap.
     */
    private ImageView mEnglishLogoIv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");
        setContentView(R.layout.activity_generate_qrcode);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.qrcode);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        mHandler = new MyHandler(this);
        mEnglishLogoIv = findViewById(R.id.iv_english_logo);
        String uri = null;
        Intent intent = getIntent();
        if (intent != null) {
            uri = intent.getStringExtra("share");
        }
        // Without a share extra the method returns before both the QR work and the name label,
        // which then keeps its layout text.
        if (uri == null)
            return;
        // NO_WRAP keeps the encoded payload free of line breaks. getBytes uses the platform
        // default charset.
        String data = Base64.encodeToString(ZLibUtils.compress(uri.getBytes()), Base64.NO_WRAP);
        // Encoding runs off the main thread. The bitmap travels back by message because only the
        // main thread may touch views, and mHandler is bound to the main looper since it was
        // created in onCreate.
        new Thread(() -> {
            Bitmap bitmap = CodeCreator.createQRCode(data, 400, 400, null);
            Message msg = mHandler.obtainMessage();
            msg.what = 123456;
            msg.obj = bitmap;
            mHandler.sendMessage(msg);
        }).start();

        TextView tv_name = findViewById(R.id.tv_name);
        userInfo info = App.getApp().getUserInfo();
        boolean isLogin = App.getApp().getSettings0("isLogin");
        String name = info.getUsername();
        // The name shows only when the isLogin setting is true and the stored name is non-empty.
        if (isLogin && name != null && name.length() > 0)
            tv_name.setText(name);
        else
            tv_name.setText(R.string.tab_name);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Holds the activity weakly so a pending bitmap message does not keep a closed screen alive;
     * messages arriving after collection are dropped.
     */
    static class MyHandler extends Handler {
        WeakReference<QRcodeGenerateActivity> mActivity;

        MyHandler(QRcodeGenerateActivity qrcodeGenerateActivity) {
            mActivity = new WeakReference<>(qrcodeGenerateActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            QRcodeGenerateActivity activity = mActivity.get();
            if (activity == null)
                return;
            switch (msg.what) {
                case 88:
                    activity.showExitDialog();
                    break;
                case 123456:
                    // A null bitmap here clears the image view.
                    activity.mEnglishLogoIv.setImageBitmap((Bitmap) msg.obj);
                    break;
            }
        }
    }
}
