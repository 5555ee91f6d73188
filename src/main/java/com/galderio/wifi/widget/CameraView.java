/*
 * Shows the back camera's preview in this surface, links an exposure-compensation SeekBar and an
 * exposure-lock button to the camera parameters, and keeps the latest NV21 frame for
 * getPreviewImage. startPreview waits for a valid surface by setting waitingForSurface, and
 * surfaceCreated then retries it. surfaceDestroyed releases the camera and sets that flag again if
 * a preview was running. Each frame is copied and its buffer is handed back to the camera. In
 * "auto" focus mode a background thread measures sharpness and starts autofocus after three blurry
 * readings in a row. startPreview dereferences the lock view, so setLinkedView has to be called
 * before it.
 */
package com.galderio.wifi.widget;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.blankj.utilcode.util.ToastUtils;
import com.galderio.R;
import com.galderio.opencv.CvType;
import com.galderio.opencv.Mat;
import com.galderio.opencv.MatOfDouble;
import com.galderio.wifi.data.NV21Image;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Arrays;

/**
 * <pre>
 *     desc  : 使用SurfaceView显示相机图像
 * </pre>
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {
    private String TAG = "CameraView";

    //SurfaceHolder处理各种surface事件
    private SurfaceHolder mHolder;

    //摄像头
    private Camera mCamera;

    //是否处于预览状态
    private boolean isPreview = false;
    /**
     * Set when startPreview finds no valid surface, or when the surface is destroyed during a
     * preview; surfaceCreated clears it after restarting the preview.
     */
    private boolean waitingForSurface = false;

    //取帧数据
    private byte[] previewData;

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public CameraView(Context context){
        this(context, null);
        initView();
    }
    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        initView();
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
        initView();
    }

    /**
     * Registers this view for the surface lifecycle callbacks below and keeps the screen on while
     * it is shown.
     */
    private void initView(){
        mHolder = getHolder();
        //设置SurfaceHolder.Callback监听
        mHolder.addCallback(this);

        setFocusable(true);
        setKeepScreenOn(true);
    }

    /**
     * 曝光
     */
    private SeekBar mSeekBar;
    private ImageView mExposureLock;
    /**
     * EV per compensation index, read from the camera in startPreview; it stays 0 until then, so
     * labels show 0 EV.
     */
    private float exposure_step;
    private final DecimalFormat decimal_format_2dp = new DecimalFormat("#.##");

    /**
     * Example: with step 0.5 and exposure 3 this gives the label followed by "+1.5 EV"; negative
     * values get their minus sign from the formatter, and zero gets no sign.
     */
    public String getExposureCompensationString(int exposure){
        float value = exposure * exposure_step;
        return getResources().getString(R.string.exposure_compensation) + " " + (exposure>0 ? "+":"") + decimal_format_2dp.format(value) + " EV";
    }
    public void setLinkedView(SeekBar mSeekBar, ImageView mExposureLock) {
        this.mSeekBar = mSeekBar;
        this.mExposureLock = mExposureLock;
    }
    /**
     * When locked, the touch listener consumes every event, so the SeekBar cannot be dragged; a
     * null listener restores normal dragging.
     */
    private void freshView(boolean exposure_locked){
        mExposureLock.setImageResource(exposure_locked ? R.mipmap.exposure_locked : R.mipmap.exposure_unlocked);
        if(exposure_locked) {
            mSeekBar.setOnTouchListener((v, event) -> true);
        }else{
            mSeekBar.setOnTouchListener(null);
        }
    }

    //启动相机预览
    public void startPreview(){
        // Repeated calls while previewing do nothing, so the camera is not configured twice.
        if (isPreview){
            Log.d(TAG,"startPreview isPreview = true");
            return;
        }

        if (mHolder == null){
            Log.d(TAG,"startPreview mHolder = null");
            return;
        }

        // The camera cannot attach to a surface that does not exist yet, so the start is deferred
        // to surfaceCreated.
        if (mHolder.getSurface() == null || !mHolder.getSurface().isValid()){
            waitingForSurface = true;
            Log.d(TAG,"startPreview waitingForSurface");
            return;
        }
        try {
            //打开摄像头
            if (mCamera == null)
                mCamera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);

            if (mCamera != null){
                final Camera.Parameters parameters = mCamera.getParameters();
                // Read before the SeekBar is set up, so the toast labels use this camera's step.
                exposure_step = parameters.getExposureCompensationStep();
                setBestPreSize(parameters);

                //曝光酸条和开关UI
                if(mSeekBar != null){
                    final int min_exposure = parameters.getMinExposureCompensation();
                    // Clearing the listener first keeps setMax/setProgress from pushing parameters
                    // and showing a toast.
                    mSeekBar.setOnSeekBarChangeListener(null);
                    // The SeekBar runs from 0 to max-min and is offset by min. Example: with range
                    // -12..12 the max is 24, and compensation 0 gives progress 12.
                    mSeekBar.setMax(parameters.getMaxExposureCompensation() - min_exposure);
                    mSeekBar.setProgress(parameters.getExposureCompensation() - min_exposure);
                    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            // Writes into the same parameters object captured here, so every later
                            // setParameters call also carries the focus and format settings made
                            // below.
                            parameters.setExposureCompensation(min_exposure+progress);
                            mCamera.setParameters(parameters);
                            ToastUtils.showLong(getExposureCompensationString(min_exposure+progress));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }
                    });
                }

                // The button flips the lock flag on the shared parameters, pushes them to the
                // camera and updates the icon and the SeekBar's touch blocking.
                if(parameters.isAutoExposureLockSupported()){
                    freshView(parameters.getAutoExposureLock());
                    mExposureLock.setOnClickListener(v->{
                        boolean exposure_locked = parameters.getAutoExposureLock();
                        parameters.setAutoExposureLock(!exposure_locked);
                        mCamera.setParameters(parameters);
                        freshView(!exposure_locked);
                        ToastUtils.showLong(!exposure_locked ? R.string.exposure_locked : R.string.exposure_unlocked);
                    });
                }
                else{
                    mExposureLock.setImageResource(R.mipmap.exposure_unlocked);
                    mExposureLock.setOnClickListener(null);
                }

                //对焦
                if (parameters.getSupportedFocusModes().contains("continuous-video")){
                    parameters.setFocusMode("continuous-video");
                }
                else {
                    parameters.setFocusMode("auto");
                }

                // White balance and exposure are unlocked each time the preview starts.
                parameters.setAutoWhiteBalanceLock(false);
                parameters.setAutoExposureLock(false);

                // NV21 is required because the callback buffers are sized for it and
                // getPreviewImage wraps frames as NV21.
                parameters.setPreviewFormat(ImageFormat.NV21);
                mCamera.setParameters(parameters);

                // The size is read back after setParameters, so the buffers match the size the
                // camera applied.
                Camera.Size size = mCamera.getParameters().getPreviewSize();
                final int bitsPerPixel = ImageFormat.getBitsPerPixel(ImageFormat.NV21);
                // NV21 uses 12 bits per pixel, e.g. 640x480 gives 640*480*12/8 = 460800 bytes.
                // Three buffers let the camera fill one while the others are still queued.
                mCamera.addCallbackBuffer(new byte[size.height * size.width * bitsPerPixel / 8]);
                mCamera.addCallbackBuffer(new byte[size.height * size.width * bitsPerPixel / 8]);
                mCamera.addCallbackBuffer(new byte[size.height * size.width * bitsPerPixel / 8]);

                //接收摄像头的预览帧:onPreviewFrame
                mCamera.setPreviewCallbackWithBuffer(this);
                // Only the on-screen preview is rotated; frame data stays in sensor orientation,
                // which is why getPreviewImage rotates it.
                mCamera.setDisplayOrientation(90);
                mCamera.setPreviewDisplay(mHolder);

                mCamera.startPreview();

                // Set only after startPreview succeeds; an IOException from setPreviewDisplay
                // leaves it false, so a later call can retry.
                isPreview = true;
            }
            else {
                Log.d(TAG,"startPreview mCamera = null");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.d(TAG,"startPreview err:" + e.getMessage());
        }
    }

    //停止显示预览
    public void stopPreview() {
        // The camera stays open here; only surfaceDestroyed releases it.
        if (mCamera != null) {
            mCamera.stopPreview();
        }
        isPreview = false;
    }

    /**
     * Picks the supported size whose width/height is closest to the surface's height/width,
     * because camera sizes are landscape and the display is rotated 90 degrees. On equal ratio it
     * prefers the size whose height is closest to the surface width. Example: for a 1080x1920
     * surface, rwh is about 1.778, so 1920x1080 (difference 0) beats 1280x960 (1.333).
     */
    private void setBestPreSize(Camera.Parameters parameters) {
        Rect rect = mHolder.getSurfaceFrame();
        float rwh = (float) rect.height() / rect.width();
        boolean isBetter = false;
        Camera.Size temp = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (temp == null) {
                temp = size;
            } else {
                if (Math.abs((float) size.width / size.height - rwh) < Math.abs((float) temp.width / temp.height - rwh)) {
                    isBetter = true;
                } else if (Math.abs((float) size.width / size.height - rwh) == Math.abs((float) temp.width / temp.height - rwh) && Math.abs(size.height - rect.width()) < Math.abs(temp.height - rect.width())) {
                    isBetter = true;
                }
                if (isBetter) {
                    temp = size;
                    isBetter = false;
                }
            }
        }
        // With no supported sizes the camera's current preview size is kept.
        if (temp == null) return;
        parameters.setPreviewSize(temp.width, temp.height);
        Log.d(TAG, String.format("BestPreSize: w=%d, h=%d", temp.width, temp.height));
    }

    //SurfaceHolder被创建时触发
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (waitingForSurface){
            startPreview();
            waitingForSurface = false;
        }
    }

    //SurfaceHolder的尺寸发生改变时触发
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    //SurfaceHolder被销毁时触发
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Shares the lock on this view with the focus thread, so its check of the current camera
        // and its focus calls cannot overlap with the release.
        synchronized (this) {
        if (mCamera != null){
            // Lets surfaceCreated restart a preview that was running when the surface went away.
            if (isPreview)
                waitingForSurface = true;
            mCamera.stopPreview();
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
        isPreview = false;
        // Focus state is reset so a pending focus on the released camera cannot block focusing on
        // the next one.
        isFocusing = false;
        needFocus = 0;
        }

        previewData = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The camera overwrites data once the buffer is queued again, so the copy is what gets
        // kept.
        byte[] frame = data.clone();
        //callback one was serviced and return it to the queue.
        camera.addCallbackBuffer(data);

        previewData = frame;
        // Software focus checks run only when the "auto" mode was chosen, i.e. when
        // continuous-video focus is not supported.
        if(camera.getParameters().getFocusMode().equals("auto")) {
            autoFocus(frame, camera);
        }
    }

    /**
     * 自动对焦
     */
    private int focusInterval = 200;
    private long lastFocusTime = 0;
    /**
     * Threshold for the measured deviation; readings below it count as out of focus.
     */
    private float stdDevValue = 25;
    private void autoFocus(final byte[] preData, Camera camera){
        if(isFocusing){
            return;
        }

        long currentTime = System.currentTimeMillis();
        long  interval = currentTime - lastFocusTime;
        // Limits sharpness checks to one per focusInterval (200 ms), whatever the frame rate.
        if (interval<focusInterval){
            return;
        }
        lastFocusTime = currentTime;

        final Camera.Size previewSize = camera.getParameters().getPreviewSize();
        new Thread(){
            @Override
            public void run() {
                Mat src_gray = new Mat(previewSize.height, previewSize.width, CvType.CV_8UC1);
                // The first width*height bytes of an NV21 frame are the luma plane, so they form a
                // grayscale image, e.g. 307200 bytes for 640x480.
                src_gray.put(0, 0, Arrays.copyOf(preData, previewSize.height * previewSize.width));
                Mat dst = new Mat();
                MatOfDouble devMat = new MatOfDouble();
                MatOfDouble aveMat = new MatOfDouble();
                Mat.autoFocus(src_gray.nativeObj, dst.nativeObj, CvType.CV_16SC1, 3, aveMat.nativeObj, devMat.nativeObj);
                src_gray.release();
                dst.release();
                // Only the deviation result is used; aveMat and devMat are not released here.
                double devValue = devMat.get(0,0)[0];
                Log.d(TAG, String.format("devValue=%f", devValue));
                synchronized (CameraView.this) {
                // The camera was released or replaced after this frame was taken, so the result is
                // dropped.
                if (camera != mCamera) return;
                if (devValue<stdDevValue){
                    needFocus ++;
                    // The counter only grows on blurry readings in a row, because any sharp
                    // reading resets it to 0.
                    if (needFocus >= 3){
                        //需要连续三次判定为失焦状态才触发对焦
                        isFocusing = true;
                        // Cancels any focus still in progress before starting a new autofocus
                        // cycle.
                        camera.cancelAutoFocus();
                        camera.autoFocus(focusCallback);
                    }
                }
                else{
                    needFocus = 0;
                }
                }
            }
        }.start();
    }

    /**
     * Volatile because the focus callback, the worker thread and the preview callback all write or
     * read it.
     */
    private volatile boolean isFocusing = false;
    private int needFocus = 0;
    /**
     * Clearing the flag when focusing ends lets onPreviewFrame start sharpness checks again.
     */
    private Camera.AutoFocusCallback focusCallback = (success, camera) -> {
        //对焦完成回调
        isFocusing=false;
    };

    /**
     * Returns a copy of the latest frame, rotated to match the portrait display, or null when
     * there is no frame or camera, or when reading the size or rotating throws.
     */
    public NV21Image getPreviewImage(){
        if (previewData != null && mCamera != null) {
            try {
                Camera.Size size = mCamera.getParameters().getPreviewSize();
                // Cloned so later frames stored in previewData cannot change the returned image.
                NV21Image ret = new NV21Image(previewData.clone(), size.width, size.height);
                ret.rotateForward90();
                return ret;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
