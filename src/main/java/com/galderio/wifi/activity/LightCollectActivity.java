/*
 * Runs a camera-based scan that locates the lights. It captures a baseline preview frame, then has
 * lightPosition show one code pattern after another, and after each reported send result it grabs
 * a frame on a worker thread. Every step and failure comes back to myHandler as a message, and the
 * handler decides whether to send the next code, start decoding or show an error. Decoding runs on
 * a second worker thread that feeds the frames to lightPosition in capture order. The resulting
 * light map goes to SureCollectResultActivity, whose result either finishes this screen or
 * restarts the scan.
 */
package com.galderio.wifi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galderio.BaseActivity;
import com.galderio.R;
import com.galderio.wifi.data.LightMap;
import com.galderio.wifi.data.NV21Image;
import com.galderio.wifi.utils.CustomException;
import com.galderio.wifi.utils.LightControl;
import com.galderio.wifi.utils.LightPosition;
import com.galderio.wifi.widget.CameraView;

import java.util.ArrayList;

public class LightCollectActivity extends BaseActivity {
    private static final String TAG=LightCollectActivity.class.getSimpleName();

    private CameraView cameraView;
    private ImageButton btn_cb_start,btn_exposure;
    private TextView tv_prohint;
    private LinearLayout ll_errbuttons;
    private RelativeLayout sliders_container;

    private final static int PROCESS_ERR=2000,PROCESS_STEPEND=2010,PROCESS_END=2011;
    public final static int SENDCODECOLOR_FALSE=2004,SENDCODECOLOR_SUCCESS=2005;
    public final static int CMD_RETURN_FALSE=2007,CMD_RETURN_SUCCESS=2006;
    private final static int COLLECT_STEPEND=1001;

    private LightPosition lightPosition;

    /**
     * Holds the baseline frame plus one frame per code sent. Collect threads append to it, and
     * processImg drains it from the front, so it is empty again once decoding finishes.
     */
    private final ArrayList<NV21Image> codeImages=new ArrayList<>();
    /**
     * sendIndex is the code number last sent, and collectIndex is the number of codes sent so far
     * in this scan. Both start at 1 in onBtnStartClick.
     */
    private int codeTimes=0,sendIndex=0,collectIndex=0,processIndex=0;

    /**
     * The handler is built while the activity is being constructed, so handleMessage runs on that
     * thread's looper. Worker threads reach the views only by posting here.
     */
    private Handler myHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what)
            {
                // Either success code means the current code pattern has been sent, so a frame is
                // grabbed for it.
                case CMD_RETURN_SUCCESS:
                case SENDCODECOLOR_SUCCESS:
                    collectImg();
                    break;

                // A command failure is forwarded so that both failure kinds share the error path
                // below.
                case CMD_RETURN_FALSE:
                    this.sendEmptyMessage(SENDCODECOLOR_FALSE);
                    break;

                case SENDCODECOLOR_FALSE:
                    // A failed send ends the capture and shows the error with the retry buttons.
                    cameraView.stopPreview();
                    cameraView.setVisibility(View.GONE);
                    btn_cb_start.setVisibility(View.GONE);
                    tv_prohint.setVisibility(View.VISIBLE);

                    Message msg3=new Message();
                    msg3.what=PROCESS_ERR;
                    msg3.obj="Send code color failed!";
                    this.sendMessage(msg3);
                    break;

                case COLLECT_STEPEND:
                    // Example with codeTimes = 3: codes 1, 2 and 3 are each followed by a frame,
                    // and the third COLLECT_STEPEND finds 3 < 3 false. Decoding then starts with 4
                    // frames, which is codeTimes plus the baseline.
                    if(collectIndex<codeTimes)
                    {
                        collectIndex++;
                        sendIndex++;
                        lightPosition.sendCodeColor(sendIndex);
                    }else
                    {
                        cameraView.stopPreview();
                        cameraView.setVisibility(View.GONE);
                        btn_cb_start.setVisibility(View.GONE);

                        tv_prohint.setText(R.string.custom_hint_illuminations);
                        tv_prohint.setVisibility(View.VISIBLE);

                        // 0xFA is 250 per colour channel, the same level onRestart and remapping
                        // use. It sets every light to one colour before decoding starts.
                        udpReq.setAllLights(0x00FAFAFA,udpReq.getmDeviceInfo());

                        // Reset so that the step hints count from 1 for this decode.
                        processIndex=0;
                        processImg();
                    }
                    break;

                case PROCESS_STEPEND:
                    // The first six decoded frames each show a numbered step hint (1 to 6). Any
                    // later frame leaves the verify hint showing.
                    if (processIndex < 6)
                    {
                        processIndex++;
                        tv_prohint.setText(getString(R.string.custom_hint_stepend,processIndex));
                    }else
                    {
                        tv_prohint.setText(R.string.custom_hint_verify);
                    }
                    break;

                case PROCESS_END:
                    LightMap mlightMap= lightPosition.getLightMap();
                    // The map is scaled before it is checked, so the amount test and the result
                    // screen both see the scaled map.
                    mlightMap.scaleMap();

                    if( mlightMap.amount() == 0)
                    {
                        Message msg2=new Message();
                        msg2.what=PROCESS_ERR;
                        msg2.obj="No Light is found!";

                        this.sendMessage(msg2);
                    }else
                    {
                        Intent intentSure = new Intent(LightCollectActivity.this, SureCollectResultActivity.class);
                        intentSure.putExtra("lightMap", mlightMap);
                        Log.e(TAG,"lightMap size() = "+mlightMap.amount());
                        // 3345 is the request code that onActivityResult checks.
                        startActivityForResult(intentSure, 3345);
                    }
                    break;

                case PROCESS_ERR:
                    tv_prohint.setText(getString(R.string.custom_hint_error,msg.obj.toString()));
                    ll_errbuttons.setVisibility(View.VISIBLE);
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on while the scan runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_light_collection);

        cameraView=findViewById(R.id.cameraView);
        btn_cb_start=findViewById(R.id.btn_cb_start);
        btn_exposure=findViewById(R.id.btn_exposure);
        tv_prohint=findViewById(R.id.tv_prohint);
        ll_errbuttons=findViewById(R.id.ll_errbuttons);
        sliders_container=findViewById(R.id.sliders_container);

        ImageView iv_exposure_lock=findViewById(R.id.iv_exposure_lock);
        SeekBar exposure_seekbar=findViewById(R.id.exposure_seekbar);
        // Hands the exposure slider and lock icon to the camera view.
        cameraView.setLinkedView(exposure_seekbar,iv_exposure_lock);
    }

    @Override
    protected void onResume() {
        super.onResume();
        cameraView.startPreview();
    }

    @Override
    protected void onPause() {
        cameraView.stopPreview();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back to this screen, for example from the result screen, relights every light at
        // 250 per channel.
        LightControl.setAllLight(udpReq.getLightsNumber(),250,250,250);
    }

    public void onBtnExposureClick(View v)
    {
        // isShown is also false when a parent is hidden, so the container is then made visible.
        if(sliders_container.isShown())
        {
            sliders_container.setVisibility(View.INVISIBLE);
        }else
        {
            sliders_container.setVisibility(View.VISIBLE);
        }
    }

    public void onBtnStartClick(View v)
    {
        cameraView.startPreview();

        // The start button stays disabled for the whole scan and is only enabled again by
        // onBtnRemappingClick.
        btn_cb_start.setEnabled(false);
        btn_exposure.setVisibility(View.INVISIBLE);
        sliders_container.setVisibility(View.INVISIBLE);
        btn_cb_start.setImageResource(R.mipmap.ic_camera_wait);

        // A new LightPosition for each scan keeps decode state from an earlier attempt out of this
        // one.
        lightPosition=new LightPosition();
        lightPosition.setHandler(this.myHandler);
        codeImages.clear();
        // The baseline frame is taken before any code is sent and stays first in codeImages.
        NV21Image itemNV21Image=cameraView.getPreviewImage();
        codeImages.add(itemNV21Image);

        // The number of codes to send is derived from the device's light count.
        codeTimes=lightPosition.calCodeTimes(udpReq.getLightsNumber());
        sendIndex=1;
        lightPosition.sendCodeColor(sendIndex);
        collectIndex=1;
    }

    public void onBtnBackClick(View v)
    {
        finish();
    }
    public void onBtnRemappingClick(View v)
    {
        // Restores the lights and the capture screen so that onBtnStartClick can run a new scan.
        LightControl.setAllLight(udpReq.getLightsNumber(),250,250,250);

        tv_prohint.setVisibility(View.GONE);
        ll_errbuttons.setVisibility(View.GONE);
        cameraView.setVisibility(View.VISIBLE);
        btn_exposure.setVisibility(View.VISIBLE);
        btn_cb_start.setVisibility(View.VISIBLE);

        btn_cb_start.setEnabled(true);
        btn_cb_start.setImageResource(R.mipmap.ic_camera_start);
        cameraView.startPreview();

    }

    private void collectImg()
    {
        new Thread() {
            @Override
            public void run() {
                try {
                    // Leaves 400 ms between the send result and the frame grab.
                    sleep(400);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                NV21Image itemNV21Image=cameraView.getPreviewImage();
                codeImages.add(itemNV21Image);

                Message msg=new Message();
                msg.what=COLLECT_STEPEND;
                myHandler.sendMessage(msg);
            }
        }.start();
    }

    private void processImg()
    {
        new Thread() {
            @Override
            public void run() {
                try{
                    lightPosition.beginDecode(udpReq.getLightsNumber());

                    // Frames are decoded from the front, so lightPosition sees the baseline first
                    // and then codes 1 to codeTimes in order. Each frame posts one
                    // PROCESS_STEPEND.
                    while( codeImages.size()>0 )
                    {
                        lightPosition.decodeImage(codeImages.get(0));
                        codeImages.remove(0);

                        Message msg=new Message();
                        msg.what=PROCESS_STEPEND;
                        myHandler.sendMessage(msg);
                    }

                    lightPosition.endDecode();

                    Message msg=new Message();
                    msg.what=PROCESS_END;
                    myHandler.sendMessage(msg);
                } catch (CustomException e) {
                    e.printStackTrace();

                    Message msg=new Message();
                    msg.what= PROCESS_ERR;
                    msg.obj=e.getMessage();

                    myHandler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();

                    Message msg=new Message();
                    msg.what= PROCESS_ERR;
                    msg.obj="App err : "+e.getMessage();

                    myHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==3345)
        {
            // A confirmed map closes this screen.
            if(resultCode== RESULT_OK)
            {
                finish();
            }

            // A cancelled result resets the UI for another scan. The null view is never read.
            if( resultCode == RESULT_CANCELED)
            {
                onBtnRemappingClick(null);
            }
        }
    }
}
