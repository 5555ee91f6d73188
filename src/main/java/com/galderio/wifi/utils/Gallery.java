/*
 * Animates a preview of LED light modes on a SolidTreeView, one frame per freshFrame call.
 * setDisplay must run first, because modeStatus is null until then. It copies the mode index,
 * speed, brightness, Other value and colour list from a ModeStatus into ParaData and colors, and
 * sets the status's init flag. freshFrame then loads the layer map for the device type into Layer
 * and picks one Display_Tree_ routine by mode index. While init is set, a routine validates
 * ParaData, clears the flag and resets its counters; later calls advance its state machine and
 * push LedData to the view.
 */
package com.galderio.wifi.utils;

import android.graphics.Color;
import android.util.Log;

import androidx.core.graphics.ColorUtils;

import com.galderio.wifi.data.ModeStatus;
import com.galderio.wifi.data.iDuty;
import com.galderio.wifi.widget.SolidTreeView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Instance fields carry the animation from one freshFrame call to the next. Every mode routine
 * reuses the same fields, so one instance runs one animation at a time.
 */
public class Gallery {
    private static final String TAG = Gallery.class.getSimpleName();

    private ModePara_t ParaData;

    /**
     * Sizes every per-LED array. The LedTotal that treeConstant reports for a device is used as
     * the loop bound over these arrays, so it must not exceed 216.
     */
    private final static int LED_TOTAL = 216;
    /**
     * Upper bounds checked by Para_Err_Check. PARA_INVALID (0) is the lower bound for each field,
     * and it is also the value setDisplay stores in the ModePara_t fields it does not fill.
     */
    private final static int MODE_MAX = 19;
    private final static int PARA_INVALID = 0;
    private final static int PARA_SPEED_MAX = 4;
    private final static int PARA_BRIGHT_MAX = 4;
    private final static int PARA_OTHER_MAX = 10;
    private final static int PARA_COLORNUM_MAX = 16;
    /**
     * Sparkle keeps its picked LEDs in three interleaved groups and replaces one group per frame.
     * Unpicked LEDs show their colour divided by SPARKLE_DARK_VAL, and picked ones show that value
     * times 3.
     */
    private static final int SPARKLE_GRP_CNT = 3;
    private static final int SPARKLE_DARK_VAL = 3;
    /**
     * STEADY is 0. It is the fill-phase value of ModeStep[0] in Display_Tree_Instead and the
     * starting colour index in several init branches.
     */
    private static final int STEADY = 0;
    /**
     * Divisor that turns a colour channel into the per-step fade amount in Display_Tree_Instead,
     * so a fade to dark takes about 15 steps.
     */
    private static final int FADE_LEVEL = 15;
    private static final int INSTEAD = 19;
    private static final int SNOW_BOTTOM_HOLD = 6;
    private static final int SNOW_BOTTOM = SNOW_BOTTOM_HOLD;
    private static final int SNOW_LONG = 8;
    private static final int SNOW_FREQ = 30;

    /**
     * Scalar state shared by all routines. SpeedCtrl counts calls between visible steps, TempStep
     * is the phase of a routine's state machine, TempColor indexes the current colour, and the
     * Fade values are per-step increments. Each routine resets the ones it reads in its init
     * branch, because the previous mode leaves its own values behind.
     */
    private int SpeedCtrl, OtherCtrl, FadeLevel;
    private int TempR, TempG, TempB;
    private int FadeR, FadeG, FadeB, FadeR1, FadeG1, FadeB1;
    private int TempStep, TempColor, TempColor1, LayerStep, LayerMax, RptTotal, RptCtrl, HoldTime, LedTotal, LedPickAll;
    /**
     * Makes the first frame after init run many steps at once, so the tree starts filled rather
     * than empty.
     */
    private boolean ModeFirstFlag;
    private int TopR, TopG, TopB;
    /**
     * Frame counter for the list-driven modes. Of those, only Alternate resets it on init; Fade,
     * Waves and Snake reduce it modulo their list size before use.
     */
    private int cnt;
    /**
     * colors is the list taken from ModeStatus in setDisplay. colors1 is a derived palette that
     * Waves, Snake and Alternate each rebuild on init.
     */
    private List<Integer> colors;
    private List<Integer> colors1;
    private ModeStatus modeStatus;
    /**
     * rand() creates random on first use and keeps it for the life of the object. RndSeed is also
     * the growing bound passed to nextInt.
     */
    private Random random;
    private int RndSeed;

    /**
     * Per-LED buffers, all LED_TOTAL long. LedData is what gets pushed to the view. ModeTime,
     * ModeStep and AlphaStep hold per-LED timers, phase and brightness level. LedPick is a 0/1
     * flag per LED in most modes, but a list of picked LED indices in Sparkle.
     */
    private final iDuty[] LedData;
    private final int[] LedPick;
    private final int[] AlphaStep;
    private final int[] ModeTime;
    private final int[] ModeStep;

    /**
     * Rebuilt by init_lays on each freshFrame call. Index 0 is the first row of the map and
     * LayerMax - 1 the last; the shifting modes feed new colour into the last row.
     */
    private Layer_t[] Layer;

    /**
     * Returns the status last passed to setDisplay, or null before the first call.
     */
    public ModeStatus getModeStatus() {
        return modeStatus;
    }

    /**
     * Loads a mode for the following frames. Setting init on the status makes the next freshFrame
     * run the chosen routine's init branch. When colorNum is positive, each entry of the colour
     * list is wrapped as an iDuty in ParaData.Color and ColorNum follows the list size. Color has
     * 17 slots, so at most 17 colours fit. When colorNum is not positive, colors and the ParaData
     * colour fields keep their previous values.
     */
    public void setDisplay(ModeStatus display, int colorNum) {
        modeStatus = display;
        modeStatus.setInit(true);
        ParaData.Mode = display.getModeIndex();
        ParaData.Speed = display.getSpeed();
        ParaData.Bright = display.getBrightness();
        ParaData.Other = display.getOther();
        ParaData.ColorVal = PARA_INVALID;
        ParaData.CheckSum = PARA_INVALID;
        ParaData.Reserve1 = PARA_INVALID;
        // LedTotal is updated even when no colours are loaded, so the routines run over the new
        // device's LED count.
        LedTotal = treeConstant.getLedTotal(display.getDeviceType());
        if (colorNum > 0) {
            colors = display.getColors();
            Log.e("traceSync", TAG + " setDisplay: Mode = " + display.getModeIndex() + " colors size() = "+colors.size() );
            // An empty list is filled from the first entry of getColorslist and the selection is
            // reset to 0, so the routines that index colors find entries.
            if (colors.size() == 0) {
                colors.addAll(display.getColorslist().get(0));
                display.setSelected(0);
            }else {
                Log.e("traceSync", TAG + " setDisplay: Mode = " + display.getModeIndex() + ",colors = "+ EspUtils.printList(colors) );
            }
            // Most routines use ColorNum as a modulus, so it must be positive before freshFrame
            // runs. Para_Err_Check accepts 0, so it does not enforce this.
            ParaData.ColorNum = colors.size();
            for (int i = 0; i < colors.size(); i++) {
                ParaData.Color[i] = new iDuty(colors.get(i));
            }
        }
    }

    /**
     * Renders one frame. Device type 2 uses a 15-entry mode table and the vertical map. Types 1
     * and 4 to 10 use a 19-entry table, and their map depends on the mode. Any other type, and any
     * index outside a table, is only logged. The same routine can sit at different indices in the
     * two tables; for example, Sparkle is mode 2 on type 2 and mode 1 on the others.
     */
    public void freshFrame(SolidTreeView solidTreeView) {
        int deviceType = modeStatus.getDeviceType();
        // True for every type except 1 and 4 through 10. Inside this branch only type 2 is drawn.
        if (1 != deviceType && (deviceType < 4 || deviceType > 10)) {
            if (modeStatus.getDeviceType() == 2) {
                // The map is reloaded on each call before the routine runs. A null map leaves the
                // previous Layer in place.
                init_lays(treeConstant.getVerticalFreshMap(deviceType));
                switch (modeStatus.getModeIndex()) {
                    case 0:
                        Display_Tree_Steady(solidTreeView);
                        break;
                    case 1:
                        Display_Tree_Twinkle(solidTreeView);
                        break;
                    case 2:
                        Display_Tree_Sparkle(solidTreeView);
                        break;
                    case 3:
                        Display_Tree_Instead(solidTreeView);
                        break;
                    case 4:
                        Display_Tree_Fade(solidTreeView);
                        break;
                    case 5:
                        Display_Tree_Horizontal(solidTreeView);
                        break;
                    case 6:
                        Display_Tree_Waves(solidTreeView);
                        break;
                    case 7:
                        Display_Tree_Fireworks(solidTreeView);
                        break;
                    case 8:
                        Display_Tree_Rainbow(solidTreeView);
                        break;
                    case 9:
                        Display_Tree_Color_Rand(solidTreeView);
                        break;
                    case 10:
                        Display_Tree_Updwn(solidTreeView);
                        break;
                    case 11:
                        Display_Tree_Snow196(solidTreeView);
                        break;
                    case 12:
                        Display_Tree_Glow(solidTreeView);
                        break;
                    case 13:
                        Display_Tree_Carnival(solidTreeView);
                        break;
                    case 14:
                        Display_Tree_Alternate(solidTreeView);
                        break;
                    default:
                        Log.e("traceFrame", "freshFrame  2.modeStatus.getModeIndex() = " + modeStatus.getModeIndex());
                        break;
                }
            } else {
                Log.e("traceFrame", "freshFrame  error isplay.getDeviceType = " + modeStatus.getDeviceType());
            }
        } else {
            // Map choice by mode index. Modes 8 and 12 (Vertigo, Diagonal) use getLeft_triangle,
            // modes 13 and 14 (Sunset, Vintage) use getCenter_anc, and all others use the vertical
            // map.
            init_lays(modeStatus.getModeIndex() == 8 || modeStatus.getModeIndex() == 12 ? treeConstant.getLeft_triangle(deviceType) : modeStatus.getModeIndex() == 13 || modeStatus.getModeIndex() == 14 ? treeConstant.getCenter_anc(deviceType) : treeConstant.getVerticalFreshMap(deviceType));
            switch (modeStatus.getModeIndex()) {
                case 0:
                    Display_Tree_Steady(solidTreeView);
                    break;
                case 1:
                    Display_Tree_Sparkle(solidTreeView);
                    break;
                case 2:
                    Display_Tree_Rainbow(solidTreeView);
                    break;
                case 3:
                    Display_Tree_Fade(solidTreeView);
                    break;
                case 4:
                    Display_Tree_Snow301(solidTreeView);
                    break;
                case 5:
                    Display_Tree_Snake(solidTreeView);
                    break;
                case 6:
                    Display_Tree_Twinkle(solidTreeView);
                    break;
                case 7:
                    Display_Tree_Fireworks(solidTreeView);
                    break;
                case 8:
                    Display_Tree_Vertigo(solidTreeView);
                    break;
                case 9:
                    Display_Tree_Horizontal(solidTreeView);
                    break;
                case 10:
                    Display_Tree_Waves(solidTreeView);
                    break;
                case 11:
                    Display_Tree_Updwn(solidTreeView);
                    break;
                case 12:
                    Display_Tree_Diagonal(solidTreeView);
                    break;
                case 13:
                    Display_Tree_Sunset(solidTreeView);
                    break;
                case 14:
                    Display_Tree_Vintage(solidTreeView);
                    break;
                case 15:
                    Display_Tree_Glow(solidTreeView);
                    break;
                case 16:
                    Display_Tree_Color_Rand(solidTreeView);
                    break;
                case 17:
                    Display_Tree_Carnival(solidTreeView);
                    break;
                case 18:
                    Display_Tree_Alternate(solidTreeView);
                    break;
                default:
                    Log.e("traceFrame", "freshFrame  1.modeStatus.getModeIndex() = " + modeStatus.getModeIndex());
                    break;
            }
        }
    }


    /**
     * Allocates every per-LED buffer at the fixed LED_TOTAL size and fills LedData with fresh
     * iDuty objects, so routines can write any index below 216 without null checks. RndSeed 0
     * means rand() seeds its Random with 0 on first use, so each new instance produces the same
     * random sequence.
     */
    public Gallery() {
        RndSeed = 0;
        LedData = new iDuty[LED_TOTAL];
        ModeTime = new int[LED_TOTAL];
        ModeStep = new int[LED_TOTAL];
        LedPick = new int[LED_TOTAL];
        AlphaStep = new int[LED_TOTAL];
        for (int i = 0; i < LED_TOTAL; i++) {
            LedData[i] = new iDuty();
        }
        ParaData = new ModePara_t();
    }

    /**
     * Twinkles each LED by stepping its alpha between 0 and 15 fifteenths of its colour's alpha,
     * each LED at its own rate, while randomly picked LEDs blink at full colour. This routine
     * writes the packed color field of each iDuty and pushes with setColor, not setColor1.
     */
    private void Display_Tree_Twinkle(SolidTreeView solidTreeView) {
        if (modeStatus.isInit()) {
            if (Para_Err_Check(ParaData) != 0) {
                return;
            }
            modeStatus.setInit(false);
            SpeedCtrl = 0;
            OtherCtrl = 0;
            TempColor = 0;
            // Each LED gets colour i % ColorNum at a random level from 0 to 14. For example, alpha
            // 255 at level 6 gives 255 * 6 / 15 = 102. ModeStep 0 means the level is falling.
            for (int i = 0; i < LedTotal; i++) {
                TempColor = i % ParaData.ColorNum;

                int alpha = rand() % 15;
                int color = colors.get(TempColor);
                color = Color.argb((int) (Color.alpha(color) * alpha / 15), Color.red(color), Color.green(color), Color.blue(color));

                LedData[i].color = color;
                AlphaStep[i] = alpha;
                ModeStep[i] = 0;
                ModeTime[i] = 0;
                LedPick[i] = 0;
                ModeFirstFlag = true;
            }
            solidTreeView.clearTree();
        } else {
            int layer;
            int t = 1;
            // The first frame after init runs 80 passes, so LEDs start at scattered levels and
            // phases rather than in step.
            if (ModeFirstFlag) {
                ModeFirstFlag = false;
                t = 80;
            }
            for (layer = 0; layer < t; layer++) {
                for (int led = 0; led < LedTotal; led++) {
                    TempColor = led % ParaData.ColorNum;
                    if (LedPick[led] == 0) {
                        ModeTime[led]++;
                        // An unpicked LED changes level only once every led % 6 + 2 passes (2 to
                        // 7), which spreads the rates across neighbours. For example, LED 9 steps
                        // every 5 passes.
                        if (ModeTime[led] >= led % 6 + 2) {
                            ModeTime[led] = 0;
                            if (ModeStep[led] == 0) {

                                // Falling phase: drop one level until reaching 0, then flip
                                // ModeStep. The rising branch climbs to 15 and flips back, giving
                                // a repeating 0 to 15 triangle wave.
                                if (AlphaStep[led] > 0) {
                                    AlphaStep[led] = AlphaStep[led] - 1;

                                    int color = colors.get(led % ParaData.ColorNum);
                                    int alpha1 = AlphaStep[led];
                                    color = Color.argb((int) (Color.alpha(color) * alpha1 / 15), Color.red(color), Color.green(color), Color.blue(color));
                                    LedData[led].color = color;
                                } else {
                                    ModeStep[led]++;
                                }
                            } else {
                                //向上...
                                if (AlphaStep[led] < 15) {
                                    AlphaStep[led] = AlphaStep[led] + 1;
                                    int color = colors.get(led % ParaData.ColorNum);
                                    int alpha1 = AlphaStep[led];
                                    color = Color.argb((int) (Color.alpha(color) * alpha1 / 15), Color.red(color), Color.green(color), Color.blue(color));
                                    LedData[led].color = color;
                                } else {
                                    ModeStep[led] = 0;
                                }
                            }
                        }
                    } else {
                        ModeTime[led]++;
                        // A picked LED shows full colour for one period of led % 8 + 2 passes,
                        // then the base value Display_All_Set uses. After that it is released back
                        // to the level cycle, which resumes from its stored AlphaStep.
                        if (ModeTime[led] >= led % 8 + 2) {
                            ModeTime[led] = 0;
                            if (ModeStep[led] == 0) {
                                LedData[led].color = colors.get(TempColor);
                                ModeStep[led]++;
                            } else {
                                LedData[led].color = 0x202a3b;
                                ModeStep[led] = 0;
                                LedPick[led] = 0;
                            }
                        }
                    }

                }
            }
            //生成随机数，找出要闪亮的点
            SpeedCtrl++;
            // Every 30 frames, Other + 1 LEDs are picked (1 to 11 for valid input). ww caps the
            // search at LedTotal * 5 draws, so a tree with nearly every LED picked still ends the
            // loop. The pick is applied only when the budget has not reached zero.
            if (SpeedCtrl >= 30) {
                SpeedCtrl = 0;
                //随机找出需要显示的点
                for (int i = 0; i < (ParaData.Other + 1); i++) {
                    int led;
                    int ww = LedTotal * 5;
                    do {
                        led = rand() % LedTotal;
                        ww--;
                    } while (LedPick[led] == 1 && ww > 0);
                    if (ww != 0) {
                        LedPick[led] = 1;
                        ModeStep[led] = 0;
                        ModeTime[led] = 0;
                        TempColor = led % ParaData.ColorNum;
                        LedData[led].color = colors.get(TempColor);
                        Log.e("LedData","\n\nFlash LED("+ led +"):"+ String.format("0x%08x", Color.rgb(LedData[led].DutyR, LedData[led].DutyG, LedData[led].DutyB)));
                    }
                }

            }
            solidTreeView.setColor(LedData);
        }
    }

    /**
     * Keeps RptTotal * 3 LEDs at triple the dim base level, and on each frame moves one third of
     * them to new random LEDs.
     */
    private void Display_Tree_Sparkle(SolidTreeView solidTreeView) {
        int CurrentLed, x, y;
        boolean NewPickFlag;
        if (modeStatus.isInit()) {
            if (Para_Err_Check(ParaData) != 0) {
                return;
            }
            modeStatus.setInit(false);
            SpeedCtrl = 0;
            OtherCtrl = 0;
            TempColor = 0;
            for (int i = 0; i < LedTotal; i++) {
                TempColor = i % ParaData.ColorNum;
                // The base level is the colour divided by 3 with integer division. For example,
                // 200 becomes 66, and a picked LED shows 66 * 3 = 198.
                LedData[i].DutyR = ParaData.Color[TempColor].DutyR / SPARKLE_DARK_VAL;
                LedData[i].DutyG = ParaData.Color[TempColor].DutyG / SPARKLE_DARK_VAL;
                LedData[i].DutyB = ParaData.Color[TempColor].DutyB / SPARKLE_DARK_VAL;
                // Clears the pick list with a value that matches no LED index below 216.
                LedPick[i] = 0xffff;
            }
            // RptTotal is Other + 7 for Other 0 to 9, and 17 otherwise. For example, Other 2 gives
            // 9 replacements per frame and 27 lit LEDs in total. Distinct picking needs LedTotal
            // to exceed RptTotal * 3; otherwise the searches below cannot finish.
            switch (ParaData.Other) {
                case 0:
                    RptTotal = 7;
                    break;
                case 1:
                    RptTotal = 8;
                    break;
                case 2:
                    RptTotal = 9;
                    break;
                case 3:
                    RptTotal = 10;
                    break;
                case 4:
                    RptTotal = 11;
                    break;
                case 5:
                    RptTotal = 12;
                    break;
                case 6:
                    RptTotal = 13;
                    break;
                case 7:
                    RptTotal = 14;
                    break;
                case 8:
                    RptTotal = 15;
                    break;
                case 9:
                    RptTotal = 16;
                    break;
                default:
                    RptTotal = 17;
                    break;
            }
            // Chooses RptTotal * 3 distinct LEDs by redrawing until the candidate is not among
            // those already stored, then triples each one's channels.
            for (int i = 0; i < (RptTotal * SPARKLE_GRP_CNT); i++) {
                do {
                    CurrentLed = rand() % LedTotal;
                    NewPickFlag = true;
                    for (int j = 0; j < i; j++) {
                        if (LedPick[j] == CurrentLed) {
                            NewPickFlag = false;
                            break;
                        }
                    }
                } while (!NewPickFlag);
                LedPick[i] = CurrentLed;
                LedData[CurrentLed].DutyR = LedData[CurrentLed].DutyR * 3;
                LedData[CurrentLed].DutyG = LedData[CurrentLed].DutyG * 3;
                LedData[CurrentLed].DutyB = LedData[CurrentLed].DutyB * 3;
            }
            TempStep = 0;
        } else {
            // For each of the RptTotal slots in group TempStep (slot x = TempStep + OtherCtrl *
            // 3): draw an LED not currently picked, return the old LED to base by dividing by 3,
            // and brighten the new one. For example, with RptTotal 7 and TempStep 1, slots 1, 4,
            // ..., 19 are replaced.
            for (OtherCtrl = 0; OtherCtrl < RptTotal; OtherCtrl++) {
                do {
                    CurrentLed = rand() % LedTotal;
                    NewPickFlag = true;
                    // 检查新随机数是否有重复
                    for (int j = 0; j < RptTotal * 3; j++) {
                        if (LedPick[j] == CurrentLed) {
                            NewPickFlag = false;
                            break;
                        }
                    }
                }
                while (!NewPickFlag);
                // 重复就重新发生随机数
                x = TempStep + OtherCtrl * 3;
                y = LedPick[x];

                LedData[y].DutyR = LedData[y].DutyR / 3;
                LedData[y].DutyG = LedData[y].DutyG / 3;
                LedData[y].DutyB = LedData[y].DutyB / 3;
                LedPick[x] = CurrentLed;
                LedData[CurrentLed].DutyR = LedData[CurrentLed].DutyR * 3;
                LedData[CurrentLed].DutyG = LedData[CurrentLed].DutyG * 3;
                LedData[CurrentLed].DutyB = LedData[CurrentLed].DutyB * 3;
            }
            // TempStep cycles 0, 1, 2, so a slot is replaced every third frame and each picked LED
            // stays lit for three frames.
            TempStep++;
            if (TempStep >= SPARKLE_GRP_CNT) {
                TempStep = 0;
            }
            solidTreeView.setColor1(LedData);
        }
    }

    /**
     * One row of the layer map: the LED indices lit together. Several routines read LightNo[0] as
     * the row's colour, so every row needs at least one entry.
     */
    static class Layer_t {
        int[] LightNo;
    }

    /**
     * Mode settings copied by setDisplay and checked by Para_Err_Check. Color holds the iDuty form
     * of each loaded colour; its 17 slots start null, and only the first ColorNum are filled.
     */
    public static class ModePara_t {
        int Mode;
        int Speed;
        int Bright;
        public int Other;
        int ColorNum;
        int Reserve1;
        int ColorVal;
        int CheckSum;
        public iDuty[] Color = new iDuty[17];

        ModePara_t() {
        }

    }

    /**
     * Copies each row of the map into a new Layer_t, so later changes to the map arrays do not
     * reach Layer. A null map is ignored, leaving Layer and LayerMax unchanged.
     */
    private void init_lays(int[][] lig) {
        if (lig != null) {
            LayerMax = lig.length;
            Log.e(TAG,"init_lays LayerMax = "+LayerMax);
            Layer = new Layer_t[LayerMax];
            for (int i = 0; i < LayerMax; i++) {
                Layer[i] = new Layer_t();
                Layer[i].LightNo = new int[lig[i].length];
                System.arraycopy(lig[i], 0, Layer[i].LightNo, 0, lig[i].length);
            }
        }
    }

    // 设置N层的颜色
    private void Display_Tree_Steady(SolidTreeView solidTreeView) {
        // Fills every LED once with colour i % ColorNum; later calls push the same buffer again
        // without changing it.
        if (modeStatus.isInit()) {
            // A failed check returns with init still set, so each later call repeats the check.
            // The view is not updated in that case.
            if (Para_Err_Check(ParaData) != 0) {
                return;
            }
            modeStatus.setInit(false);
            SpeedCtrl = 0;
            OtherCtrl = 0;
            TempColor = STEADY;
            for (int i = 0; i < LedTotal; i++) {
                TempColor = i % ParaData.ColorNum;
                LedData[i].DutyR = ParaData.Color[TempColor].DutyR;
                LedData[i].DutyG = ParaData.Color[TempColor].DutyG;
                LedData[i].DutyB = ParaData.Color[TempColor].DutyB;
            }
        }
        solidTreeView.setColor1(LedData);
    }

    /**
     * Sets the whole tree to one colour per frame, alternating full and half alpha. With 3
     * colours, cnt 0 to 5 gives colour 0, colour 0 at half, colour 1, colour 1 at half, colour 2,
     * colour 2 at half. This routine does not call Para_Err_Check.
     */
    private void Display_Tree_Fade(SolidTreeView solidTreeView) {
        if (modeStatus.isInit()) {
            modeStatus.setInit(false);
            Display_All_Set(solidTreeView);
        } else {
            if (colors.size() == 0) {
                Log.e("traceFrame", "Display_Tree_Fade colors.size() = 0");
                return;
            }
            // cnt is reduced first because init does not reset it, so it may still hold another
            // mode's count.
            cnt = cnt % (colors.size() * 2);
            int color = 0;
            if (cnt % 2 == 0) {
                color = colors.get(cnt / 2);
            } else {
                color = colors.get(cnt / 2);
                // On the half step, this one exact value keeps its full alpha.
                if (color != 0xff2e2c33) {
                    color = Color.argb((int) (Color.alpha(color) * 0.5f), Color.red(color), Color.green(color), Color.blue(color));
                }
            }
            for (int i = 0; i < LedTotal; i++) {
                LedData[i].color = color;
            }
            cnt = cnt + 1;
            solidTreeView.setColor(LedData);
        }
    }

    /**
     * Lights LEDs one random LED at a time in the current colour until all are lit. With one
     * colour, the tree then fades to dark and refills. With several colours, it refills directly
     * in the next colour. ModeStep[0] holds the fill or fade phase.
     */
    private void Display_Tree_Instead(SolidTreeView solidTreeView) {
        if (modeStatus.isInit()) {
            if (Para_Err_Check(ParaData) != 0) {
                return;
            }
            // 初始化
            modeStatus.setInit(false);
            ModeStep[0] = STEADY;
            LedPickAll = 0;
            TempColor = STEADY;
            for (int i = 0; i < LedTotal; i++) {
                LedPick[i] = 0;
            }
            SpeedCtrl = 0;
            // The fade step is channel / 15, but at least 1 for a nonzero channel so the fade
            // still reaches 0. For example, 200 gives 13, 10 gives 1, and 0 stays 0.
            FadeR = Math.max(ParaData.Color[0].DutyR > 0 ? 1 : 0, ParaData.Color[0].DutyR / FADE_LEVEL);
            FadeG = Math.max(ParaData.Color[0].DutyG > 0 ? 1 : 0, ParaData.Color[0].DutyG / FADE_LEVEL);
            FadeB = Math.max(ParaData.Color[0].DutyB > 0 ? 1 : 0, ParaData.Color[0].DutyB / FADE_LEVEL);
            Display_All_Set(solidTreeView);
        } else {
            // Runs Speed + 1 steps per frame, which is 1 to 5 for valid speeds.
            for (int i = 0; i < (ParaData.Speed + 1); i++) {
                int LedNo;
                if (ParaData.ColorNum == 1) {
                    if (ModeStep[0] == STEADY) {
                        if (LedPickAll < LedTotal) {
                            // The search ends because LedPickAll < LedTotal means some LED is
                            // still unpicked.
                            do {
                                LedNo = rand() % LedTotal;
                            } while (LedPick[LedNo] == 1);
                            LedPick[LedNo] = 1;
                            LedData[LedNo].DutyR = ParaData.Color[TempColor].DutyR;
                            LedData[LedNo].DutyG = ParaData.Color[TempColor].DutyG;
                            LedData[LedNo].DutyB = ParaData.Color[TempColor].DutyB;
                            LedPickAll++;
                        } else {
                            // All LEDs are lit, so clear the flags and switch to the fade phase.
                            LedPickAll = 0;
                            ModeStep[0]++;
                            for (int v = 0; v < LedTotal; v++) {
                                LedPick[v] = 0;
                            }
                        }
                    } else {
                        // 渐黑
                        if ((LedData[0].DutyR <= 0) && (LedData[0].DutyG <= 0) && (LedData[0].DutyB <= 0)) {
                            ModeStep[0] = STEADY;
                        } else {
                            for (int a = 0; a < LedTotal; a++) {
                                LedData[a].DutyR = Math.max(LedData[a].DutyR - FadeR, 0);
                                LedData[a].DutyG = Math.max(LedData[a].DutyG - FadeG, 0);
                                LedData[a].DutyB = Math.max(LedData[a].DutyB - FadeB, 0);
                            }
                        }
                    }
                } else {
                    if (LedPickAll < LedTotal) {
                        do {
                            LedNo = rand() % LedTotal;
                        } while (LedPick[LedNo] == 1);
                        LedPick[LedNo] = 1;
                        LedData[LedNo].DutyR = ParaData.Color[TempColor].DutyR;
                        LedData[LedNo].DutyG = ParaData.Color[TempColor].DutyG;
                        LedData[LedNo].DutyB = ParaData.Color[TempColor].DutyB;
                        LedPickAll++;
                    } else {
                        LedPickAll = 0;
                        ModeStep[0]++;
                        for (int o = 0; o < LedTotal; o++) {
                            LedPick[o] = 0;
                        }
                        // With several colours, a finished fill advances to the next colour
                        // (wrapping at ColorNum), and the next fill covers the old one without
                        // fading.
                        TempColor++;
                        if (TempColor >= ParaData.ColorNum) {
                            TempColor = 0;
                        }
                    }
                }
            }
            solidTreeView.setColor1(LedData);
        }
    }

    /**
     * Returns a nonnegative pseudo-random int whose bound grows by 199 per call. The shared Random
     * is seeded with RndSeed on first use, which is 0 from the constructor. Bounds go 199, 398,
     * 597 and so on; when the running sum overflows to zero or below, it restarts at 199. Callers
     * reduce the result with %, so only its spread matters.
     */
    private int rand() {
        if (random == null) {
            random = new Random(RndSeed);
        }
        if ((RndSeed += 199) <= 0) {
            RndSeed = 199;
        }
        return random.nextInt(RndSeed);
    }

    /**
     * Returns 0 when every field is in range; otherwise returns a code for the first field out of
     * range. Codes: -1 null, -2 Mode outside 0..19, -3 Speed outside 0..4, -4 Bright outside 0..4,
     * -5 Other outside 0..10, -6 ColorNum outside 0..16. Callers test only for nonzero.
     */
    private int Para_Err_Check(ModePara_t para) {
        if (para == null) {
            Log.e("traceFrame", "return -1");
            return -1;
        }
        if ((para.Mode < PARA_INVALID) || (para.Mode > MODE_MAX)) {
            Log.e("traceFrame", "return -2");
            return -2;
        }
        if ((para.Speed < PARA_INVALID) || (para.Speed > PARA_SPEED_MAX)) {
            Log.e("traceFrame", "return -3");
            return -3;
        }
        if ((para.Bright < PARA_INVALID) || (para.Bright > PARA_BRIGHT_MAX)) {
            Log.e("traceFrame", "return -4");
            return -4;
        }
        if ((para.Other < PARA_INVALID) || (para.Other > PARA_OTHER_MAX)) {
            Log.e("traceFrame", "return -5");
            return -5;
        }
        if ((para.ColorNum < PARA_INVALID) || (para.ColorNum > PARA_COLORNUM_MAX)) {
            Log.e("traceFrame", "return -6");
            return -6;
        }
        return 0;
    }

    /**
     * Writes one base value to the packed color and to the three channels of the first LedTotal
     * LEDs, then clears the view. The channel values 32, 42 and 59 are the floor that Snow301
     * fades toward.
     */
    private void Display_All_Set(SolidTreeView solidTreeView) {
        for (int i = 0; i < LedTotal; i++) {
            LedData[i].color = 0x202a3b;
            LedData[i].DutyR = 0x20;
            LedData[i].DutyG = 0x2a;
            LedData[i].DutyB = 0x3B;
        }
        solidTreeView.clearTree();
    }

    // 描述:     设置n层的随机色块
    private void Display_Tree_Color_Rand(SolidTreeView solidTreeView) {
        // Shifts a slowly drifting colour through the layers toward layer 0. Each step computes a
        // new colour from the ramp selected by TempStep and feeds it into the last layer.
        if (modeStatus.isInit()) {
            if (Para_Err_Check(ParaData) != 0) {
                return;
            }
            modeStatus.setInit(false);
            SpeedCtrl = 0;
            OtherCtrl = ParaData.Other;
            TempR = 0;
            TempG = 0;
            TempB = 0;
            HoldTime = 0;
            Display_All_Set(solidTreeView);
            ModeFirstFlag = true;
        } else {
            HoldTime++;
            // TempStep moves to the next of six ramps once HoldTime exceeds Other * 20 frames.
            // With Other 0 it advances on every frame; with Other 1, every 21 frames. Init does
            // not reset TempStep, so the ramp continues from its previous value.
            if (HoldTime > OtherCtrl * 20) {
                HoldTime = 0;
                TempStep++;
                if (TempStep > 5) {
                    TempStep = 0;
                }
            }

            SpeedCtrl++;
            // Speed gate shared by the shifting modes. The first frame passes at once; later ones
            // need SpeedCtrl above 6 - Speed, so a step happens every 7 - Speed calls (Speed 4
            // steps every third call). The first step repeats LayerMax times to fill the tree.
            int l = ModeFirstFlag ? 0 : (4 - ParaData.Speed + 2) * 1;
            if (SpeedCtrl > l) {
                SpeedCtrl = 0;
                if (ModeFirstFlag) {
                    ModeFirstFlag = false;
                    l = LayerMax;
                } else {
                    l = 1;
                }
                for (int i = 0; i < l; i++) {
                    Log.e("traceColorRand", "2.TempStep = " + TempStep + ", l = " + i);
                    switch (TempStep) {
                        case 0:
                            // Each case raises one channel and lowers another, wrapping within
                            // 0..255, and zeroes the third. Case 0 example: R 250 wraps to -5 and
                            // then adds 12 to become 7; G 3 becomes 258 and then subtracts 7 to
                            // become 251.
                            if (TempG < 7) {
                                TempG += 255;
                            }
                            if (TempR + 12 > 255) {
                                TempR -= 255;
                            }
                            TempB = 0;
                            TempR += 12;
                            TempG -= 7;
                            break;

                        case 1:
                            if (TempB < 15) {
                                TempB += 255;
                            }
                            if (TempR + 9 > 255) {
                                TempR -= 255;
                            }
                            TempG = 0;
                            TempB -= 15;
                            TempR += 9;
                            break;

                        case 2:
                            if (TempB < 16) {
                                TempB += 255;
                            }
                            if (TempG + 7 > 255) {
                                TempG -= 255;
                            }
                            TempR = 0;
                            TempG += 7;
                            TempB -= 16;
                            break;

                        case 3:
                            if (TempR < 13) {
                                TempR += 255;
                            }
                            if (TempG + 8 > 255) {
                                TempG -= 255;
                            }
                            TempB = 0;
                            TempR -= 13;
                            TempG += 8;
                            break;

                        case 4:
                            if (TempR < 7) {
                                TempR += 255;
                            }
                            if (TempB + 10 > 255) {
                                TempB -= 255;
                            }
                            TempG = 0;
                            TempB += 10;
                            TempR -= 7;
                            break;

                        default:
                            if (TempG < 8) {
                                TempG += 255;
                            }
                            if (TempB + 11 > 255) {
                                TempB -= 255;
                            }
                            TempR = 0;
                            TempG -= 8;
                            TempB += 11;
                            break;
                    }

                    // Shift: layer j takes the colour of the first LED of layer j + 1. Walking
                    // upward in j means each layer reads its neighbour before that neighbour is
                    // overwritten, so the pattern moves one layer toward layer 0 intact.
                    for (int j = 0; j < (LayerMax - 1); j++) {
                        int jj = Layer[(j + 1)].LightNo[0];
                        for (int k = 0; k < Layer[j].LightNo.length; k++) {
                            int x = Layer[j].LightNo[k];
                            LedData[x].DutyR = LedData[jj].DutyR;
                            LedData[x].DutyG = LedData[jj].DutyG;
                            LedData[x].DutyB = LedData[jj].DutyB;
                        }
                    }
                    // The last layer receives the new colour; & 0xff keeps each channel within
                    // 0..255.
                    for (int k = 0; k < Layer[LayerMax - 1].LightNo.length; k++) {
                        int x = Layer[LayerMax - 1].LightNo[k];
                        LedData[x].DutyR = TempR & 0xff;
                        LedData[x].DutyG = TempG & 0xff;
                        LedData[x].DutyB = TempB & 0xff;
                    }
                }
                solidTreeView.setColor1(LedData);
            }
        }
    }

    // 描述:     设置n层的流水灯
    private void Display_Tree_Updwn(SolidTreeView solidTreeView) {
        // Runs two 15-layer gradient bands across the tree: the current colour rising from layer 0
        // and the next colour falling from the last layer. Where they overlap the values add,
        // clamped at 255. Once both bands have passed out, the colour pair advances.
        int tr = 0, tg = 0, tb = 0;
        if (modeStatus.isInit()) {
            if (Para_Err_Check(ParaData) != 0) {
                return;
            }
            modeStatus.setInit(false);
            SpeedCtrl = 0;
            OtherCtrl = 0;
            TempColor = 0;
            TempStep = 0;
            LayerStep = 0;
            RptCtrl = 0;
            // The second band uses the next colour, or colour 0 when only one colour is loaded.
            TempColor1 = 1;
            if (TempColor1 >= ParaData.ColorNum) {
                TempColor1 = 0;
            }
            // The fade step is channel / 15 with no minimum, so level 15 gives nearly the full
            // channel. For example, 200 gives a step of 13 and a peak of 195.
            FadeR = ParaData.Color[TempColor].DutyR / 15;
            FadeG = ParaData.Color[TempColor].DutyG / 15;
            FadeB = ParaData.Color[TempColor].DutyB / 15;
            FadeR1 = ParaData.Color[TempColor1].DutyR / 15;
            FadeG1 = ParaData.Color[TempColor1].DutyG / 15;
            FadeB1 = ParaData.Color[TempColor1].DutyB / 15;
            TempR = 0;
            TempG = 0;
            TempB = 0;
            Display_All_Set(solidTreeView);
        } else {
            SpeedCtrl++;
            // Steps once every second call.
            if (SpeedCtrl >= 2) {
                SpeedCtrl = 0;
                switch (TempStep) {
                    case 0:
                        // LayerStep runs from 1 up to LayerMax + 16. The call after that reaches
                        // the default case, which switches colours and restarts.
                        LayerStep++;
                        if (LayerStep > (LayerMax + 15)) {
                            TempStep++;
                        }
                        for (int i = 0; i < LayerMax; i++) {
                            // All three branches give the rising band level i - (LayerStep - 15):
                            // 15 at the front layer i = LayerStep, and 1 at fifteen layers behind
                            // it. The branches differ only in which bounds can be hit. For
                            // example, with LayerStep 3, layer 3 gets 15, layer 0 gets 12, and
                            // layer 4 gets 0.
                            if (LayerStep < 15) {
                                if (i > LayerStep) {
                                    TempR = 0;
                                    TempG = 0;
                                    TempB = 0;
                                } else {
                                    TempR = FadeR * (15 - LayerStep + i);
                                    TempG = FadeG * (15 - LayerStep + i);
                                    TempB = FadeB * (15 - LayerStep + i);
                                }
                                // The falling band uses the same formula with i replaced by
                                // LayerMax - 1 - i, so it mirrors the rising band from the last
                                // layer.
                                if ((LayerMax - 1 - i) <= LayerStep) {
                                    tr = FadeR1 * (15 - LayerStep + LayerMax - 1 - i);
                                    tg = FadeG1 * (15 - LayerStep + LayerMax - 1 - i);
                                    tb = FadeB1 * (15 - LayerStep + LayerMax - 1 - i);
                                } else {
                                    tr = 0;
                                    tg = 0;
                                    tb = 0;
                                }
                            } else if (LayerStep < LayerMax) {
                                if ((i >= (LayerStep - 15)) && (i <= LayerStep)) {
                                    TempR = FadeR * (i - (LayerStep - 15));
                                    TempG = FadeG * (i - (LayerStep - 15));
                                    TempB = FadeB * (i - (LayerStep - 15));
                                } else {
                                    TempR = 0;
                                    TempG = 0;
                                    TempB = 0;
                                }

                                if ((LayerMax - 1 - i) < (LayerStep - 15) || (LayerMax - 1 - i) > LayerStep) {
                                    tr = 0;
                                    tg = 0;
                                    tb = 0;
                                } else {
                                    tr = FadeR1 * (LayerMax - 1 - i - (LayerStep - 15));
                                    tg = FadeG1 * (LayerMax - 1 - i - (LayerStep - 15));
                                    tb = FadeB1 * (LayerMax - 1 - i - (LayerStep - 15));
                                }
                            } else {
                                if (i < (LayerStep - 15)) {
                                    TempR = 0;
                                    TempG = 0;
                                    TempB = 0;
                                } else {
                                    TempR = FadeR * (i - (LayerStep - 15));
                                    TempG = FadeG * (i - (LayerStep - 15));
                                    TempB = FadeB * (i - (LayerStep - 15));
                                }
                                if ((LayerMax - 1 - i) < (LayerStep - 15)) {
                                    tr = 0;
                                    tg = 0;
                                    tb = 0;
                                } else {
                                    tr = FadeR1 * (LayerMax - 1 - i - (LayerStep - 15));
                                    tg = FadeG1 * (LayerMax - 1 - i - (LayerStep - 15));
                                    tb = FadeB1 * (LayerMax - 1 - i - (LayerStep - 15));
                                }
                            }

                            // Overlapping bands add, so each channel is capped at 255 before it is
                            // written to every LED of the layer.
                            int r = TempR + tr;
                            if (r > 255) {
                                r = 255;
                            }
                            for (int j = 0; j < Layer[i].LightNo.length; j++) {
                                int x = Layer[i].LightNo[j];
                                LedData[x].DutyR = r;
                            }

                            int g = TempG + tg;
                            if (g > 255) {
                                g = 255;
                            }
                            // 获取光源编号
                            for (int j = 0; j < Layer[i].LightNo.length; j++) {
                                int x = Layer[i].LightNo[j];
                                LedData[x].DutyG = g;
                            }

                            int b = TempB + tb;
                            if (b > 255) {
                                b = 255;
                            }
                            // 获取光源编号
                            for (int j = 0; j < Layer[i].LightNo.length; j++) {
                                int x = Layer[i].LightNo[j];
                                LedData[x].DutyB = b;
                            }
                        }
                        break;

                    default:
                        // Both colour indices advance by one, wrapping, so the second colour of
                        // this pass becomes the first colour of the next.
                        TempColor++;
                        if (TempColor >= ParaData.ColorNum) {
                            TempColor = 0;
                        }
                        TempColor1++;
                        if (TempColor1 >= ParaData.ColorNum) {
                            TempColor1 = 0;
                        }
                        FadeR = ParaData.Color[TempColor].DutyR / 15;
                        FadeG = ParaData.Color[TempColor].DutyG / 15;
                        FadeB = ParaData.Color[TempColor].DutyB / 15;

                        FadeR1 = ParaData.Color[TempColor1].DutyR / 15;
                        FadeG1 = ParaData.Color[TempColor1].DutyG / 15;
                        FadeB1 = ParaData.Color[TempColor1].DutyB / 15;
                        TempStep = 0;
                        LayerStep = 0;
                        TempR = 0;
                        TempG = 0;
                        TempB = 0;
                        break;
                }
            }
            solidTreeView.setColor1(LedData);
        }
    }

    // 描述:     设置n层的色彩波浪
    private void Display_Tree_Waves(SolidTreeView solidTreeView) {
        // Builds a palette of 12 blended steps per colour and paints it along the layers, moving
        // one layer per call. This routine does not call Para_Err_Check, so colors must hold at
        // least one entry.
        if (modeStatus.isInit()) {
            modeStatus.setInit(false);
            colors1 = new ArrayList<>();
            int alpha = 0;
            if (colors.size() > 1) {
                for (int i = 0; i < colors.size(); i++) {
                    int index = i + 1;
                    if (index == colors.size()) {
                        index = 0;
                    }
                    int startColor = colors.get(i);
                    int endColor = colors.get(index);
                    // The ratio j / 11 runs from 1 down to 0, so blendARGB yields endColor first
                    // and startColor last. Each segment therefore runs from the next colour back
                    // to this one, and the last colour wraps to the first.
                    for (int j = 11; j >= 0; j--) {
                        int color = ColorUtils.blendARGB(startColor, endColor, j * (1 / 11f));
                        colors1.add(color);
                    }
                }
            } else {
                int startColor = colors.get(0);
                // With a single colour, the palette is 12 alpha steps from full down to 0. For
                // example, alpha 255 at j = 5 gives 115.
                for (int j = 11; j >= 0; j--) {
                    alpha = (int) (Color.alpha(startColor) * j * (1 / 11f));
                    colors1.add(Color.argb(alpha, Color.red(startColor), Color.green(startColor), Color.blue(startColor)));
                }
            }
            Display_All_Set(solidTreeView);
        } else {
            if (colors1.size() == 0) {
                Log.e("traceFrame", "Display_Tree_Waves colors1.size() = 0");
                return;
            }
            cnt = cnt % colors1.size();
            int index = cnt;
            // Layer i takes palette entry (cnt + i) % size. Increasing cnt by one per call shifts
            // every colour one layer toward layer 0.
            for (int i = 0; i < LayerMax; i++) {
                for (int j = 0; j < Layer[i].LightNo.length; j++) {
                    int x = Layer[i].LightNo[j];
                    LedData[x].color = colors1.get(index);
                }
                index = index + 1;
                index = index % colors1.size();
            }
            cnt = cnt + 1;
            solidTreeView.setColor(LedData);
        }

    }

    // 描述:     设置n层的烟花
    private void Display_Tree_Fireworks(SolidTreeView solidTreeView) {
        // Cycles through each colour in phases: fill the layers one per call, dim to about half,
        // flash every LED in its own colour, dim those over several steps, then advance to the
        // next colour.
        if (modeStatus.isInit()) {
            if (Para_Err_Check(ParaData) != 0) {
                return;
            }
            modeStatus.setInit(false);
            SpeedCtrl = 0;
            TempStep = 0;
            TempColor = 0;
            LayerStep = 0;
            RptCtrl = 0;
            FadeLevel = 0;
            Display_All_Set(solidTreeView);
        } else {
            switch (TempStep) {

                // Every third call, each LED is set to its own colour / 15 times FadeLevel, with
                // FadeLevel going from 14 down to 2. After that the cycle moves on.
                case 3:
                    SpeedCtrl++;
                    if (SpeedCtrl > 2) {
                        SpeedCtrl = 0;
                        if (FadeLevel > 2) {
                            FadeLevel--;
                            for (int i = 0; i < LedTotal; i++) {
                                int j = i % ParaData.ColorNum;
                                FadeR = ParaData.Color[j].DutyR / 15;
                                FadeG = ParaData.Color[j].DutyG / 15;
                                FadeB = ParaData.Color[j].DutyB / 15;

                                LedData[i].DutyR = FadeR * FadeLevel;
                                LedData[i].DutyG = FadeG * FadeLevel;
                                LedData[i].DutyB = FadeB * FadeLevel;
                            }
                        } else {
                            TempStep++;
                        }
                    }
                    break;

                // In a single call, shows every LED at its own colour i % ColorNum at full level.
                case 2:
                    for (int i = 0; i < LedTotal; i++) {
                        int j = i % ParaData.ColorNum;
                        LedData[i].DutyR = ParaData.Color[j].DutyR;
                        LedData[i].DutyG = ParaData.Color[j].DutyG;
                        LedData[i].DutyB = ParaData.Color[j].DutyB;
                        LedPick[i] = 1;
                        ModeTime[i] = 0;
                    }
                    FadeLevel = 15;
                    TempStep++;
                    HoldTime = 0;
                    break;

                case 1:
                    // Dims the whole tree using the current colour's Fade, from level 14 down to
                    // 7, one level per call. For example, a channel of 200 ends at 13 * 7 = 91.
                    if (FadeLevel > 7) {
                        FadeLevel--;
                        for (int i = 0; i < LedTotal; i++) {
                            LedData[i].DutyR = FadeR * FadeLevel;
                            LedData[i].DutyG = FadeG * FadeLevel;
                            LedData[i].DutyB = FadeB * FadeLevel;
                        }
                    } else {
                        TempStep++;
                    }
                    break;

                case 0:
                    SpeedCtrl = 0;
                    // Lights layer LayerStep in the current colour, one layer per call. After the
                    // last layer, this colour's Fade values are taken for the next phase.
                    for (int i = 0; i < (Layer[LayerStep].LightNo.length); i++) {
                        int x = Layer[LayerStep].LightNo[i];
                        LedData[x].DutyR = ParaData.Color[TempColor].DutyR;
                        LedData[x].DutyG = ParaData.Color[TempColor].DutyG;
                        LedData[x].DutyB = ParaData.Color[TempColor].DutyB;
                    }
                    LayerStep++;
                    if (LayerStep >= LayerMax) {
                        TempStep++;
                        FadeR = ParaData.Color[TempColor].DutyR / 15;
                        FadeG = ParaData.Color[TempColor].DutyG / 15;
                        FadeB = ParaData.Color[TempColor].DutyB / 15;
                        FadeLevel = 15;
                    }
                    break;

                default:
                    // After the last dimming phase: move to the next colour (wrapping) and restart
                    // from layer 0.
                    TempColor++;
                    if (TempColor >= ParaData.ColorNum) {
                        TempColor = 0;
                    }
                    TempStep = 0;
                    LayerStep = 0;
                    break;
            }
            solidTreeView.setColor1(LedData);
        }
    }

    /**
     * Each LED ramps independently between dark and its colour i % ColorNum after a random start
     * delay.
     */
    private void Display_Tree_Glow(SolidTreeView solidTreeView) {
        if (modeStatus.isInit()) {
            if (Para_Err_Check(ParaData) != 0) {
                return;
            }
            modeStatus.setInit(false);
            SpeedCtrl = 0;
            OtherCtrl = 0;
            TempColor = 0;
            TempStep = 0;
            TempR = 0;
            TempG = 0;
            TempB = 0;
            for (int i = 0; i < LedTotal; i++) {
                ModeStep[i] = 0;
                // Random delay of 0 to 49 stepped frames before an LED starts moving, so the LEDs
                // drift out of step.
                ModeTime[i] = rand() % 50;
            }
            for (int i = 0; i < LedTotal; i++) {
                int i1 = i % ParaData.ColorNum;
                LedData[i].DutyR = ParaData.Color[i1].DutyR;
                LedData[i].DutyG = ParaData.Color[i1].DutyG;
                LedData[i].DutyB = ParaData.Color[i1].DutyB;
            }
        } else {
            SpeedCtrl++;
            // Steps every 5 - Speed calls; Speed 4 steps on every call.
            if (SpeedCtrl > (4 - ParaData.Speed)) {
                SpeedCtrl = 0;
                for (int i = 0; i < LedTotal; i++) {
                    // While its delay runs, an LED keeps its current value. LEDs start at full
                    // colour, so the first ramp step finds them at the top and turns them
                    // downward.
                    if (ModeTime[i] > 0) {
                        ModeTime[i]--;
                    } else {
                        int j = i % ParaData.ColorNum;
                        TopR = ParaData.Color[j].DutyR;
                        TopG = ParaData.Color[j].DutyG;
                        TopB = ParaData.Color[j].DutyB;

                        FadeR = Math.max(TopR > 0 ? 1 : 0, TopR / 15);
                        FadeG = Math.max(TopG > 0 ? 1 : 0, TopG / 15);
                        FadeB = Math.max(TopB > 0 ? 1 : 0, TopB / 15);
                        // The LED ramps up by colour / 15, at least 1 for a lit channel, until
                        // every channel has reached the top, then down until every channel is at
                        // zero. For example, a top of 200 with step 13 goes down 200, 187, ..., 5,
                        // 0 and climbs back the same way.
                        if (ModeStep[i] == 0) {
                            if ((LedData[i].DutyR >= TopR) && (LedData[i].DutyG >= TopG) && (LedData[i].DutyB >= TopB)) {
                                ModeStep[i]++;
                            } else {
                                LedData[i].DutyR += FadeR;
                                LedData[i].DutyG += FadeG;
                                LedData[i].DutyB += FadeB;
                            }
                        } else {
                            if ((LedData[i].DutyR <= 0) && (LedData[i].DutyG <= 0) && (LedData[i].DutyB <= 0)) {
                                ModeStep[i] = 0;
                            } else {
                                LedData[i].DutyR = Math.max(LedData[i].DutyR - FadeR, 0);
                                LedData[i].DutyG = Math.max(LedData[i].DutyG - FadeG, 0);
                                LedData[i].DutyB = Math.max(LedData[i].DutyB - FadeB, 0);
                            }
                        }
                    }
                }
                solidTreeView.setColor1(LedData);
            }
        }
    }

    // 描述:     设置雪花飘落
    private void Display_Tree_Snow301(SolidTreeView solidTreeView) {
        // Drops flakes. On each stepped frame, all LEDs fade toward the base channels 32, 42 and
        // 59, and, following a TempStep schedule, 30 random LEDs in one layer are set to colour 0.
        if (modeStatus.isInit()) {
            if (Para_Err_Check(ParaData) != 0) {
                return;
            }
            modeStatus.setInit(false);
            SpeedCtrl = 0;
            OtherCtrl = 0;
            TempColor = 0;
            TempStep = 0;
            TempR = ParaData.Color[TempColor].DutyR;
            TempG = ParaData.Color[TempColor].DutyG;
            TempB = ParaData.Color[TempColor].DutyB;
            TopR = TempR;
            TopG = TempG;
            TopB = TempB;
            // Fade is a fifteenth of the gap between the colour and the base, with a minimum of 1.
            // For example, red 200 gives (200 - 32) / 15 = 11.
            FadeR = Math.max(1, (TopR - 32) / 15);
            FadeG = Math.max(1, (TopG - 42) / 15);
            FadeB = Math.max(1, (TopB - 59) / 15);
            RptTotal = 30;
            RptCtrl = 0;
            Display_All_Set(solidTreeView);
        } else {
            SpeedCtrl++;
            if (SpeedCtrl > (4 - ParaData.Speed)) {
                SpeedCtrl = 0;
                // 所有灯渐暗到底色
                for (int i = 0; i < LedTotal; i++) {
                    TempR = LedData[i].DutyR;
                    TempG = LedData[i].DutyG;
                    TempB = LedData[i].DutyB;
                    // Each channel drops by its Fade but never falls below its base value.
                    if (TempR - FadeR > 32) {
                        LedData[i].DutyR -= FadeR;
                    } else {
                        LedData[i].DutyR = 32;
                    }
                    if (TempG - FadeG > 42) {
                        LedData[i].DutyG -= FadeG;
                    } else {
                        LedData[i].DutyG = 42;
                    }
                    if (TempB - FadeB > 59) {
                        LedData[i].DutyB -= FadeB;
                    } else {
                        LedData[i].DutyB = 59;
                    }
                }
                int layer = 6;
                boolean drop = false;
                // Schedule, traced for LayerMax 20: step 0 fills the last layer; steps 1 to 7 drop
                // on layer 19; steps 8 to 19 on layers 18 down to 7; steps 20 to 26 on layer 6;
                // steps 27 to 32 on layers 5 down to 0. Steps 33 to 37 drop nothing, and step 38
                // resets to 0.
                if (TempStep == 0) {
                    for (int k = 0; k < Layer[LayerMax - 1].LightNo.length; k++) {
                        int x = Layer[LayerMax - 1].LightNo[k];
                        LedData[x].DutyR = TopR;
                        LedData[x].DutyG = TopG;
                        LedData[x].DutyB = TopB;
                    }
                    TempStep++;
                    layer = 0;
                } else if (TempStep < 8) {
                    layer = LayerMax - 1;
                    TempStep++;
                    drop = true;
                } else if (TempStep < LayerMax) {
                    layer = LayerMax - 1 + 7 - TempStep;
                    TempStep++;
                    drop = true;
                } else if (TempStep < LayerMax + 8 - 1 - 6) {
                    layer = LayerMax - 1 + 7 - TempStep;
                    TempStep++;
                    drop = true;
                } else if (TempStep < LayerMax + 8 - 6 - 1 + 6) {
                    TempStep++;
                    drop = true;
                } else if (TempStep >= LayerMax + 8 - 1 + 6) {
                    if (TempStep < LayerMax + 8 - 1 + 6 + 5) {
                        TempStep++;
                    } else {
                        TempStep = 0;
                    }
                    layer = 0;
                } else {
                    layer = LayerMax - 1 + 8 - 1 + 6 - TempStep;
                    TempStep++;
                    drop = true;
                }
                // 在该层随机点亮雪花
                if (drop) {
                    RptCtrl = RptTotal;
                    while (RptCtrl > 0) {
                        // Wraps the layer index into range before use. Among the 30 draws, the
                        // same LED can be chosen more than once.
                        layer %= Layer.length;
                        int length = Layer[layer].LightNo.length;
                        int x = Layer[layer].LightNo[rand() % length];
                        LedData[x].DutyR = TopR;
                        LedData[x].DutyG = TopG;
                        LedData[x].DutyB = TopB;
                        RptCtrl--;
                    }
                }
                solidTreeView.setColor1(LedData);
            }
        }
    }

    // 描述:     设置n层的雪花
    private void Display_Tree_Snow196(SolidTreeView solidTreeView) {
        // Top comes from colour 0. FadeR is computed in two steps but ends up following the same
        // rule as FadeG and FadeB: channel / 15, at least 1 for a lit channel.
        if (modeStatus.isInit()) {
            if (Para_Err_Check(ParaData) != 0) {
                return;
            }
            modeStatus.setInit(false);
            SpeedCtrl = 0;
            OtherCtrl = 0;
            TempColor = 0;
            TempStep = 0;
            LayerStep = 0;
            TempR = ParaData.Color[TempColor].DutyR;
            TempG = ParaData.Color[TempColor].DutyG;
            TempB = ParaData.Color[TempColor].DutyB;
            TopR = TempR;
            TopG = TempG;
            TopB = TempB;
            FadeR = TopR;
            FadeR = Math.max(FadeR > 0 ? 1 : 0, FadeR / 15);
            FadeG = Math.max(TopG > 0 ? 1 : 0, TopG / 15);
            FadeB = Math.max(TopB > 0 ? 1 : 0, TopB / 15);
            Display_All_Set(solidTreeView);
        } else {
            SpeedCtrl++;
            if (SpeedCtrl > (4 - ParaData.Speed)) {
                SpeedCtrl = 0;
                // Every update feeds the last layer while the whole tree shifts one layer toward
                // layer 0. Step 0 feeds full colour for LayerMax updates. Step 1 fades it by
                // colour / 15, at least 1 for a lit channel, until all channels are at zero. Step
                // 2 keeps feeding that dark value for LayerMax + 1 updates so the column scrolls
                // out. The default case then loads the next colour.
                switch (TempStep) {
                    case 2:
                        if (LayerStep < LayerMax) {
                            LayerStep++;
                        } else {
                            TempStep++;
                        }
                        break;

                    case 1:
                        if ((TempR <= 0) && (TempG <= 0) && (TempB <= 0)) {
                            TempStep++;
                        } else {
                            TempR = Math.max(TempR - FadeR, 0);
                            TempG = Math.max(TempG - FadeG, 0);
                            TempB = Math.max(TempB - FadeB, 0);
                        }
                        break;

                    case 0:
                        if (LayerStep < LayerMax) {
                            TempR = TopR;
                            TempG = TopG;
                            TempB = TopB;
                            LayerStep++;
                        } else {
                            TempStep++;
                            LayerStep = 0;
                        }
                        break;

                    default:
                        TempStep = 0;
                        LayerStep = 0;
                        TempColor++;
                        if (TempColor >= ParaData.ColorNum) {
                            TempColor = 0;
                        }
                        TopR = ParaData.Color[TempColor].DutyR;
                        TopG = ParaData.Color[TempColor].DutyG;
                        TopB = ParaData.Color[TempColor].DutyB;
                        FadeR = Math.max(TopR > 0 ? 1 : 0, TopR / 15);
                        FadeG = Math.max(TopG > 0 ? 1 : 0, TopG / 15);
                        FadeB = Math.max(TopB > 0 ? 1 : 0, TopB / 15);
                        break;
                }

                // Shifts toward layer 0 in ascending order, so each layer reads its neighbour
                // before that neighbour changes.
                for (int i = 0; i < (LayerMax - 1); i++) {
                    int ii = Layer[(i + 1)].LightNo[0];
                    for (int j = 0; j < Layer[i].LightNo.length; j++) {
                        int x = Layer[i].LightNo[j];
                        LedData[x].DutyR = LedData[ii].DutyR;
                        LedData[x].DutyG = LedData[ii].DutyG;
                        LedData[x].DutyB = LedData[ii].DutyB;
                    }
                }

                // 获取光源编号
                for (int i = 0; i < Layer[LayerMax - 1].LightNo.length; i++) {
                    // The last layer takes the value chosen by the switch above: full colour, a
                    // fading value, or zero once the fade is done.
                    int x = Layer[LayerMax - 1].LightNo[i];
                    LedData[x].DutyR = TempR;
                    LedData[x].DutyG = TempG;
                    LedData[x].DutyB = TempB;
                }
                solidTreeView.setColor1(LedData);
            }
        }
    }

    // 描述:     设置彩龙飞舞
    private void Display_Tree_Snake(SolidTreeView solidTreeView) {
        // Builds 12 alpha steps per colour, from 0 up to full, then paints the list along the LED
        // indices and moves it one LED per call.
        if (modeStatus.isInit()) {
            if (Para_Err_Check(ParaData) != 0) {
                return;
            }
            modeStatus.setInit(false);
            colors1 = new ArrayList<>();
            int[] alphas = {0, 0x19000000, 0x32000000, 0x4B000000, 0x64000000, 0x7D000000, 0x96000000, 0xAF000000, 0xC8000000, 0xE1000000, 0xFA000000, 0xFF000000};
            // Each palette entry keeps the colour's RGB and replaces its alpha byte from the
            // table. With 12 entries per colour, the palette holds 12 * colors.size() entries.
            for (Integer color : colors) {
                for (int i = 0; i < alphas.length; i++) {
                    int rgb = alphas[i];
                    int rgb1 = color & 0x00ffffff;
                    colors1.add(rgb | rgb1);
                }
            }
            Display_All_Set(solidTreeView);
        } else {
            if (colors1.size() == 0) {
                Log.e("traceFrame", "Display_Tree_Snake colors1.size() = 0");
                return;
            }
            cnt = cnt % colors1.size();
            // The start index size - 1 - cnt moves backward as cnt grows, so each entry moves one
            // LED higher per call. For example, with one colour at cnt 0, LED 0 gets the
            // full-alpha entry 11 and LED 1 gets entry 0; at cnt 1, LED 1 gets entry 11.
            int index = colors1.size() - 1 - cnt;
            for (int i = 0; i < LedTotal; i++) {
                LedData[i].color = colors1.get(index);
                index = index + 1;
                index = index % colors1.size();
            }
            cnt = cnt + 1;
            solidTreeView.setColor(LedData);
        }

    }

    // 描述:     设置Vintage
    private void Display_Tree_Vintage(SolidTreeView solidTreeView) {
        // Cycles the three channels between 0 and 240 in fixed steps and feeds the result into the
        // last layer while the tree shifts toward layer 0. Phases 0 and 5 raise R, phase 1 raises
        // G, phase 2 lowers R, phase 3 raises B, phase 4 lowers G, and phase 6 lowers B and
        // returns to phase 1.
        if (modeStatus.isInit()) {
            if (Para_Err_Check(ParaData) != 0) {
                return;
            }
            modeStatus.setInit(false);
            SpeedCtrl = 0;
            OtherCtrl = 0;
            TempColor = 0;
            TempStep = 0;
            TempR = 0;
            TempG = 0;
            TempB = 0;

            TopR = 0xf0;
            TopG = 0xf0;
            TopB = 0xf0;

            // Step size by Other: 0 gives 10, 1 gives 20, 2 gives 40, 3 gives 60, and anything
            // else 80, the same for all channels. 240 is a multiple of each step, so the exact
            // equality tests below are reached; for example, a step of 80 goes 0, 80, 160, 240.
            switch (ParaData.Other) {
                default:
                    FadeR = 80;
                    break;
                case 0:
                    FadeR = 10;
                    break;
                case 1:
                    FadeR = 20;
                    break;
                case 2:
                    FadeR = 40;
                    break;
                case 3:
                    FadeR = 60;
                    break;
            }
            FadeG = FadeR;
            FadeB = FadeR;
            Display_All_Set(solidTreeView);
            ModeFirstFlag = true;
        } else {
            SpeedCtrl++;
            int l = ModeFirstFlag ? 0 : (4 - ParaData.Speed + 2) * 1;
            if (SpeedCtrl > l) {
                SpeedCtrl = 0;
                if (ModeFirstFlag) {
                    ModeFirstFlag = false;
                    l = LayerMax;
                } else {
                    l = 1;
                }
                int deviceType = modeStatus.getDeviceType();
                for (int i = 0; i < l; i++) {
                    // For types 1 and 4 to 10, a phase advances on the same call in which its
                    // channel reaches the limit.
                    if (1 == deviceType || (deviceType >= 4 && deviceType <= 10)) {
                        switch (TempStep) {
                            case 6:
                                if (TempB > 0) {
                                    TempB -= FadeB;
                                }
                                if (TempB == 0) {
                                    TempStep = 1;
                                }
                                break;

                            case 4:
                                if (TempG > 0) {
                                    TempG -= FadeG;
                                }
                                if (TempG == 0) {
                                    TempStep++;
                                }
                                break;

                            case 3:
                                if (TempB < TopB) {
                                    TempB += FadeB;
                                }
                                if (TempB == TopB) {
                                    TempStep++;
                                }
                                break;

                            case 2:
                                if (TempR > 0) {
                                    TempR -= FadeR;
                                }
                                if (TempR == 0) {
                                    TempStep++;
                                }
                                break;

                            case 1:
                                if (TempG < TopG) {
                                    TempG += FadeG;
                                }
                                if (TempG == TopG) {
                                    TempStep++;
                                }
                                break;

                            case 0:
                            case 5:
                                if (TempR < TopR) {
                                    TempR += FadeR;
                                }
                                if (TempR == TopR) {
                                    TempStep++;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    // For type 2, a phase advances only on the call after the limit is reached, so
                    // each phase holds for one extra step. FadeR equals FadeB here, so case 6
                    // steps B by the same amount.
                    if (modeStatus.getDeviceType() == 2) {
                        switch (TempStep) {
                            case 6:
                                if (TempB > 0) {
                                    TempB -= FadeR;
                                } else {
                                    TempStep = 1;
                                }
                                break;

                            case 4:
                                if (TempG > 0) {
                                    TempG -= FadeG;
                                } else {
                                    TempStep++;
                                }
                                break;

                            case 3:
                                if (TempB < TopB) {
                                    TempB += FadeB;
                                } else {
                                    TempStep++;
                                }
                                break;

                            case 2:
                                if (TempR > 0) {
                                    TempR -= FadeR;
                                } else {
                                    TempStep++;
                                }
                                break;

                            case 1:
                                if (TempG < TopG) {
                                    TempG += FadeG;
                                } else {
                                    TempStep++;
                                }
                                break;

                            case 0:
                            case 5:
                                if (TempR < TopR) {
                                    TempR += FadeR;
                                } else {
                                    TempStep++;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    // Same shift toward layer 0 and feed of the last layer as the other layer
                    // modes.
                    for (int j = 0; j < (LayerMax - 1); j++) {
                        int jj = Layer[(j + 1)].LightNo[0];
                        for (int k = 0; k < Layer[j].LightNo.length; k++) {
                            int x = Layer[j].LightNo[k];
                            LedData[x].DutyR = LedData[jj].DutyR;
                            LedData[x].DutyG = LedData[jj].DutyG;
                            LedData[x].DutyB = LedData[jj].DutyB;
                        }
                    }
                    for (int k = 0; k < Layer[LayerMax - 1].LightNo.length; k++) {
                        int x = Layer[LayerMax - 1].LightNo[k];
                        LedData[x].DutyR = TempR;
                        LedData[x].DutyG = TempG;
                        LedData[x].DutyB = TempB;
                    }
                }
            }
            // Pushes the buffer on every call, including calls between gated steps.
            solidTreeView.setColor1(LedData);
        }
    }

    /**
     * Feeds the last layer with a band of each colour while the tree shifts toward layer 0. With
     * one colour, full bands alternate with quarter-brightness bands.
     */
    private void Display_Tree_Sunset(SolidTreeView solidTreeView) {
        if (modeStatus.isInit()) {
            if (Para_Err_Check(ParaData) != 0) {
                return;
            }
            modeStatus.setInit(false);
            SpeedCtrl = 0;
            OtherCtrl = 0;
            TempColor = 0;
            TempStep = 0;
            RptCtrl = 0;
            TempR = ParaData.Color[TempColor].DutyR;
            TempG = ParaData.Color[TempColor].DutyG;
            TempB = ParaData.Color[TempColor].DutyB;

            // RptTotal = 13 - Other, from 13 down to 3 for valid Other, so a larger Other gives
            // shorter bands.
            RptTotal = 10 - ParaData.Other + 3;
            Display_All_Set(solidTreeView);
            ModeFirstFlag = true;
        } else {
            SpeedCtrl++;
            int l = ModeFirstFlag ? 0 : (4 - ParaData.Speed + 2) * 1;
            if (SpeedCtrl > l) {
                SpeedCtrl = 0;
                if (ModeFirstFlag) {
                    ModeFirstFlag = false;
                    l = LayerMax;
                } else {
                    l = 1;
                }
                for (int i = 0; i < l; i++) {
                    switch (TempStep) {
                        // With several colours: move to the next colour (wrapping); this same
                        // shift already feeds the new colour.
                        case 3:
                            TempColor++;
                            if (TempColor >= ParaData.ColorNum) {
                                TempColor = 0;
                            }
                            TempR = ParaData.Color[TempColor].DutyR;
                            TempG = ParaData.Color[TempColor].DutyG;
                            TempB = ParaData.Color[TempColor].DutyB;

                            TempStep = 0;
                            break;

                        // With one colour: feed colour 0 / 4 for RptTotal shifts, then restore
                        // full colour on the next shift and return to case 0.
                        case 2:
                            TempR = ParaData.Color[0].DutyR / 4;
                            TempG = ParaData.Color[0].DutyG / 4;
                            TempB = ParaData.Color[0].DutyB / 4;
                            RptCtrl++;
                            if (RptCtrl > RptTotal) {
                                RptCtrl = 0;
                                TempStep = 0;
                                TempR = ParaData.Color[0].DutyR;
                                TempG = ParaData.Color[0].DutyG;
                                TempB = ParaData.Color[0].DutyB;
                            }
                            break;

                        case 1:
                            if (ParaData.ColorNum == 1) {
                                TempStep = 2;
                            } else {
                                TempStep = 3;
                            }
                            break;

                        // Feeds the current colour for RptTotal - 1 shifts; case 1 then adds one
                        // more shift and chooses the next phase by colour count. A colour's first
                        // band is therefore RptTotal layers. Later bands are one layer longer,
                        // because the shift that loads the colour also feeds it.
                        case 0:
                            RptCtrl++;
                            if (RptCtrl >= (RptTotal - 1)) {
                                RptCtrl = 0;
                                TempStep++;
                            }
                            break;
                    }
                    for (int j = 0; j < (LayerMax - 1); j++) {
                        int jj = Layer[(j + 1)].LightNo[0];
                        for (int k = 0; k < Layer[j].LightNo.length; k++) {
                            int x = Layer[j].LightNo[k];
                            LedData[x].DutyR = LedData[jj].DutyR;
                            LedData[x].DutyG = LedData[jj].DutyG;
                            LedData[x].DutyB = LedData[jj].DutyB;
                        }
                    }
                    for (int k = 0; k < Layer[LayerMax - 1].LightNo.length; k++) {
                        int x = Layer[LayerMax - 1].LightNo[k];
                        LedData[x].DutyR = TempR;
                        LedData[x].DutyG = TempG;
                        LedData[x].DutyB = TempB;
                    }
                }
                solidTreeView.setColor1(LedData);
            }
        }
    }

    // 描述:     设置Diagonal
    private void Display_Tree_Diagonal(SolidTreeView solidTreeView) {
        // Same band logic as Display_Tree_Sunset. freshFrame reaches it as mode 12 on types 1 and
        // 4 to 10, with the left-triangle map.
        if (modeStatus.isInit()) {
            if (Para_Err_Check(ParaData) != 0) {
                return;
            }
            modeStatus.setInit(false);
            SpeedCtrl = 0;
            OtherCtrl = 0;
            TempColor = 0;
            TempStep = 0;
            RptCtrl = 0;
            TempR = ParaData.Color[TempColor].DutyR;
            TempG = ParaData.Color[TempColor].DutyG;
            TempB = ParaData.Color[TempColor].DutyB;

            // RptTotal = 13 - Other, as in Sunset; it sets the band length in layers.
            RptTotal = 10 - ParaData.Other + 3;
            Display_All_Set(solidTreeView);
            ModeFirstFlag = true;
        } else {
            SpeedCtrl++;
            int l = ModeFirstFlag ? 0 : (4 - ParaData.Speed + 2) * 1;
            if (SpeedCtrl > l) {
                SpeedCtrl = 0;
                if (ModeFirstFlag) {
                    ModeFirstFlag = false;
                    l = LayerMax;
                } else {
                    l = 1;
                }
                for (int i = 0; i < l; i++) {
                    switch (TempStep) {
                        case 3:
                            TempColor++;
                            if (TempColor >= ParaData.ColorNum) {
                                TempColor = 0;
                            }
                            TempR = ParaData.Color[TempColor].DutyR;
                            TempG = ParaData.Color[TempColor].DutyG;
                            TempB = ParaData.Color[TempColor].DutyB;

                            TempStep = 0;
                            break;

                        // With one colour, alternates quarter-brightness and full bands, as in
                        // Sunset.
                        case 2:
                            TempR = ParaData.Color[0].DutyR / 4;
                            TempG = ParaData.Color[0].DutyG / 4;
                            TempB = ParaData.Color[0].DutyB / 4;
                            RptCtrl++;
                            if (RptCtrl > RptTotal) {
                                RptCtrl = 0;
                                TempStep = 0;
                                TempR = ParaData.Color[0].DutyR;
                                TempG = ParaData.Color[0].DutyG;
                                TempB = ParaData.Color[0].DutyB;
                            }
                            break;

                        case 1:
                            if (ParaData.ColorNum == 1) {
                                TempStep = 2;
                            } else {
                                TempStep = 3;
                            }
                            break;

                        case 0:
                            RptCtrl++;
                            if (RptCtrl >= (RptTotal - 1)) {
                                RptCtrl = 0;
                                TempStep++;
                            }
                            break;
                    }
                    for (int j = 0; j < (LayerMax - 1); j++) {
                        int jj = Layer[(j + 1)].LightNo[0];
                        for (int k = 0; k < Layer[j].LightNo.length; k++) {
                            int x = Layer[j].LightNo[k];
                            LedData[x].DutyR = LedData[jj].DutyR;
                            LedData[x].DutyG = LedData[jj].DutyG;
                            LedData[x].DutyB = LedData[jj].DutyB;
                        }
                    }
                    for (int k = 0; k < Layer[LayerMax - 1].LightNo.length; k++) {
                        int x = Layer[LayerMax - 1].LightNo[k];
                        LedData[x].DutyR = TempR;
                        LedData[x].DutyG = TempG;
                        LedData[x].DutyB = TempB;
                    }
                }
                solidTreeView.setColor1(LedData);
            }
        }
    }

    // 描述:     设置Horizontal
    private void Display_Tree_Horizontal(SolidTreeView solidTreeView) {
        // Same band logic as Sunset. freshFrame reaches it as mode 5 on type 2 and mode 9 on the
        // other types, with the vertical map.
        if (modeStatus.isInit()) {
            if (Para_Err_Check(ParaData) != 0) {
                return;
            }
            modeStatus.setInit(false);
            SpeedCtrl = 0;
            OtherCtrl = 0;
            TempColor = 0;
            TempStep = 0;
            RptCtrl = 0;
            TempR = ParaData.Color[TempColor].DutyR;
            TempG = ParaData.Color[TempColor].DutyG;
            TempB = ParaData.Color[TempColor].DutyB;

            // Band length is 13 - Other layers, from 13 down to 3 for valid input.
            RptTotal = 10 - ParaData.Other + 3;
            Display_All_Set(solidTreeView);
            ModeFirstFlag = true;
        } else {
            SpeedCtrl++;
            int l = ModeFirstFlag ? 0 : (4 - ParaData.Speed + 2) * 1;
            if (SpeedCtrl > l) {
                SpeedCtrl = 0;
                if (ModeFirstFlag) {
                    ModeFirstFlag = false;
                    l = LayerMax;
                } else {
                    l = 1;
                }
                for (int i = 0; i < l; i++) {
                    switch (TempStep) {
                        case 3:
                            TempColor++;
                            if (TempColor >= ParaData.ColorNum) {
                                TempColor = 0;
                            }
                            TempR = ParaData.Color[TempColor].DutyR;
                            TempG = ParaData.Color[TempColor].DutyG;
                            TempB = ParaData.Color[TempColor].DutyB;

                            TempStep = 0;
                            break;

                        case 2:
                            TempR = ParaData.Color[0].DutyR / 4;
                            TempG = ParaData.Color[0].DutyG / 4;
                            TempB = ParaData.Color[0].DutyB / 4;
                            RptCtrl++;
                            if (RptCtrl > RptTotal) {
                                RptCtrl = 0;
                                TempStep = 0;
                                TempR = ParaData.Color[0].DutyR;
                                TempG = ParaData.Color[0].DutyG;
                                TempB = ParaData.Color[0].DutyB;
                            }
                            break;

                        case 1:
                            if (ParaData.ColorNum == 1) {
                                TempStep = 2;
                            } else {
                                TempStep = 3;
                            }
                            break;

                        // Holds the colour for RptTotal - 1 shifts before case 1 picks the next
                        // phase.
                        case 0:
                            RptCtrl++;
                            if (RptCtrl >= (RptTotal - 1)) {
                                RptCtrl = 0;
                                TempStep++;
                            }
                            break;
                    }
                    for (int j = 0; j < (LayerMax - 1); j++) {
                        int jj = Layer[(j + 1)].LightNo[0];
                        for (int k = 0; k < Layer[j].LightNo.length; k++) {
                            int x = Layer[j].LightNo[k];
                            LedData[x].DutyR = LedData[jj].DutyR;
                            LedData[x].DutyG = LedData[jj].DutyG;
                            LedData[x].DutyB = LedData[jj].DutyB;
                        }
                    }
                    for (int k = 0; k < Layer[LayerMax - 1].LightNo.length; k++) {
                        int x = Layer[LayerMax - 1].LightNo[k];
                        LedData[x].DutyR = TempR;
                        LedData[x].DutyG = TempG;
                        LedData[x].DutyB = TempB;
                    }
                }
                solidTreeView.setColor1(LedData);
            }
        }
    }

    /**
     * Runs the same state machine as Display_Tree_Vintage. freshFrame reaches it as mode 8 on
     * types 1 and 4 to 10 with the left-triangle map, so the same channel sequence moves through a
     * different layer order.
     */
    private void Display_Tree_Vertigo(SolidTreeView solidTreeView) {
        if (modeStatus.isInit()) {
            if (Para_Err_Check(ParaData) != 0) {
                return;
            }
            modeStatus.setInit(false);
            SpeedCtrl = 0;
            OtherCtrl = 0;
            TempColor = 0;
            TempStep = 0;
            TempR = 0;
            TempG = 0;
            TempB = 0;

            TopR = 0xf0;
            TopG = 0xf0;
            TopB = 0xf0;

            // Same step table as Vintage. Every step divides 240 evenly, so the equality tests end
            // each phase exactly.
            switch (ParaData.Other) {
                default:
                    FadeR = 80;
                    break;
                case 0:
                    FadeR = 10;
                    break;
                case 1:
                    FadeR = 20;
                    break;
                case 2:
                    FadeR = 40;
                    break;
                case 3:
                    FadeR = 60;
                    break;
            }
            FadeG = FadeR;
            FadeB = FadeR;
            Display_All_Set(solidTreeView);
            ModeFirstFlag = true;
        } else {
            SpeedCtrl++;
            int l = ModeFirstFlag ? 0 : (4 - ParaData.Speed + 2) * 1;
            if (SpeedCtrl > l) {
                SpeedCtrl = 0;
                if (ModeFirstFlag) {
                    ModeFirstFlag = false;
                    l = LayerMax;
                } else {
                    l = 1;
                }
                int deviceType = modeStatus.getDeviceType();
                for (int i = 0; i < l; i++) {
                    // Same-call phase advance, as for Vintage on these device types.
                    if (1 == deviceType || (deviceType >= 4 && deviceType <= 10)) {
                        switch (TempStep) {
                            case 6:
                                if (TempB > 0) {
                                    TempB -= FadeB;
                                }
                                if (TempB == 0) {
                                    TempStep = 1;
                                }
                                break;

                            case 4:
                                if (TempG > 0) {
                                    TempG -= FadeG;
                                }
                                if (TempG == 0) {
                                    TempStep++;
                                }
                                break;

                            case 3:
                                if (TempB < TopB) {
                                    TempB += FadeB;
                                }
                                if (TempB == TopB) {
                                    TempStep++;
                                }
                                break;

                            case 2:
                                if (TempR > 0) {
                                    TempR -= FadeR;
                                }
                                if (TempR == 0) {
                                    TempStep++;
                                }
                                break;

                            case 1:
                                if (TempG < TopG) {
                                    TempG += FadeG;
                                }
                                if (TempG == TopG) {
                                    TempStep++;
                                }
                                break;

                            case 0:
                            case 5:
                                if (TempR < TopR) {
                                    TempR += FadeR;
                                }
                                if (TempR == TopR) {
                                    TempStep++;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    // Type 2 path: each phase advances one call after its limit, matching Vintage.
                    if (modeStatus.getDeviceType() == 2) {
                        switch (TempStep) {
                            case 6:
                                if (TempB > 0) {
                                    TempB -= FadeR;
                                } else {
                                    TempStep = 1;
                                }
                                break;

                            case 4:
                                if (TempG > 0) {
                                    TempG -= FadeG;
                                } else {
                                    TempStep++;
                                }
                                break;

                            case 3:
                                if (TempB < TopB) {
                                    TempB += FadeB;
                                } else {
                                    TempStep++;
                                }
                                break;

                            case 2:
                                if (TempR > 0) {
                                    TempR -= FadeR;
                                } else {
                                    TempStep++;
                                }
                                break;

                            case 1:
                                if (TempG < TopG) {
                                    TempG += FadeG;
                                } else {
                                    TempStep++;
                                }
                                break;

                            case 0:
                            case 5:
                                if (TempR < TopR) {
                                    TempR += FadeR;
                                } else {
                                    TempStep++;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    for (int j = 0; j < (LayerMax - 1); j++) {
                        int jj = Layer[(j + 1)].LightNo[0];
                        for (int k = 0; k < Layer[j].LightNo.length; k++) {
                            int x = Layer[j].LightNo[k];
                            LedData[x].DutyR = LedData[jj].DutyR;
                            LedData[x].DutyG = LedData[jj].DutyG;
                            LedData[x].DutyB = LedData[jj].DutyB;
                        }
                    }
                    for (int k = 0; k < Layer[LayerMax - 1].LightNo.length; k++) {
                        int x = Layer[LayerMax - 1].LightNo[k];
                        LedData[x].DutyR = TempR;
                        LedData[x].DutyG = TempG;
                        LedData[x].DutyB = TempB;
                    }
                }
            }
            solidTreeView.setColor1(LedData);
        }
    }

    //描述:     设置7color
    private void Display_Tree_Rainbow(SolidTreeView solidTreeView) {
        // Runs the same state machine as Vintage. freshFrame reaches it as mode 8 on type 2 and
        // mode 2 on the other types, in both cases with the vertical map.
        if (modeStatus.isInit()) {
            if (Para_Err_Check(ParaData) != 0) {
                return;
            }
            modeStatus.setInit(false);
            SpeedCtrl = 0;
            OtherCtrl = 0;
            TempColor = 0;
            TempStep = 0;
            TempR = 0;
            TempG = 0;
            TempB = 0;

            TopR = 0xf0;
            TopG = 0xf0;
            TopB = 0xf0;

            switch (ParaData.Other) {
                default:
                    FadeR = 80;
                    break;
                case 0:
                    FadeR = 10;
                    break;
                case 1:
                    FadeR = 20;
                    break;
                case 2:
                    FadeR = 40;
                    break;
                case 3:
                    FadeR = 60;
                    break;
            }
            FadeG = FadeR;
            FadeB = FadeR;
            Display_All_Set(solidTreeView);
            ModeFirstFlag = true;
        } else {
            SpeedCtrl++;
            int l = ModeFirstFlag ? 0 : (4 - ParaData.Speed + 2) * 1;
            if (SpeedCtrl > l) {
                SpeedCtrl = 0;
                if (ModeFirstFlag) {
                    ModeFirstFlag = false;
                    l = LayerMax;
                } else {
                    l = 1;
                }
                int deviceType = modeStatus.getDeviceType();
                for (int i = 0; i < l; i++) {
                    if (1 == deviceType || (deviceType >= 4 && deviceType <= 10)) {
                        // Trace with a step of 80 from (0, 0, 0): phase 0 reaches (240, 0, 0) in 3
                        // steps; phase 1 gives (240, 240, 0), phase 2 (0, 240, 0), phase 3 (0,
                        // 240, 240), phase 4 (0, 0, 240), phase 5 (240, 0, 240), and phase 6 (240,
                        // 0, 0). Then phase 1 starts again.
                        switch (TempStep) {
                            case 6:
                                if (TempB > 0) {
                                    TempB -= FadeB;
                                }
                                if (TempB == 0) {
                                    TempStep = 1;
                                }
                                break;

                            case 4:
                                if (TempG > 0) {
                                    TempG -= FadeG;
                                }
                                if (TempG == 0) {
                                    TempStep++;
                                }
                                break;

                            case 3:
                                if (TempB < TopB) {
                                    TempB += FadeB;
                                }
                                if (TempB == TopB) {
                                    TempStep++;
                                }
                                break;

                            case 2:
                                if (TempR > 0) {
                                    TempR -= FadeR;
                                }
                                if (TempR == 0) {
                                    TempStep++;
                                }
                                break;

                            case 1:
                                if (TempG < TopG) {
                                    TempG += FadeG;
                                }
                                if (TempG == TopG) {
                                    TempStep++;
                                }
                                break;

                            case 0:
                            case 5:
                                if (TempR < TopR) {
                                    TempR += FadeR;
                                }
                                if (TempR == TopR) {
                                    TempStep++;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    if (modeStatus.getDeviceType() == 2) {
                        switch (TempStep) {
                            case 6:
                                if (TempB > 0) {
                                    TempB -= FadeR;
                                } else {
                                    TempStep = 1;
                                }
                                break;

                            case 4:
                                if (TempG > 0) {
                                    TempG -= FadeG;
                                } else {
                                    TempStep++;
                                }
                                break;

                            case 3:
                                if (TempB < TopB) {
                                    TempB += FadeB;
                                } else {
                                    TempStep++;
                                }
                                break;

                            case 2:
                                if (TempR > 0) {
                                    TempR -= FadeR;
                                } else {
                                    TempStep++;
                                }
                                break;

                            case 1:
                                if (TempG < TopG) {
                                    TempG += FadeG;
                                } else {
                                    TempStep++;
                                }
                                break;

                            case 0:
                            case 5:
                                if (TempR < TopR) {
                                    TempR += FadeR;
                                } else {
                                    TempStep++;
                                }
                                break;

                            default:
                                break;
                        }
                    }
                    // Shifts each layer to the colour of the next one, then sets the last layer to
                    // the current channel values.
                    for (int j = 0; j < (LayerMax - 1); j++) {
                        int jj = Layer[(j + 1)].LightNo[0];
                        for (int k = 0; k < Layer[j].LightNo.length; k++) {
                            int x = Layer[j].LightNo[k];
                            LedData[x].DutyR = LedData[jj].DutyR;
                            LedData[x].DutyG = LedData[jj].DutyG;
                            LedData[x].DutyB = LedData[jj].DutyB;
                        }
                    }
                    for (int k = 0; k < Layer[LayerMax - 1].LightNo.length; k++) {
                        int x = Layer[LayerMax - 1].LightNo[k];
                        LedData[x].DutyR = TempR;
                        LedData[x].DutyG = TempG;
                        LedData[x].DutyB = TempB;
                    }
                }
            }
            // Pushes the buffer on every call, including calls between gated steps.
            solidTreeView.setColor1(LedData);
        }
    }

    // 描述:     设置嘉年华
    private void Display_Tree_Carnival(SolidTreeView solidTreeView) {
        // Random-walk colours: each LED changes two channels by small random amounts chosen by led
        // % 6 and zeroes the third. The first stepped frame runs 50 passes.
        if (modeStatus.isInit()) {
            if (Para_Err_Check(ParaData) != 0) {
                return;
            }
            modeStatus.setInit(false);
            SpeedCtrl = 0;
            ModeFirstFlag = true;
            Display_All_Set(solidTreeView);
        } else {
            SpeedCtrl++;
            int l = ModeFirstFlag ? 0 : (4 - ParaData.Speed + 2) * 1;
            if (SpeedCtrl > l) {
                SpeedCtrl = 0;
                if (ModeFirstFlag) {
                    ModeFirstFlag = false;
                    l = 50;
                } else {
                    l = 1;
                }
                for (int i = 0; i < l; i++) {
                    for (int led = 0; led < LedTotal; led++) {
                        // For example, LED 6 falls in case 0: R rises by 0 to 9, G falls by 0 to
                        // 9, and B is set to 0. Each of the six cases zeroes a different channel,
                        // so neighbouring LEDs differ in hue.
                        switch (led % 6) {
                            case 0:
                                LedData[led].DutyR += rand() % 10;
                                LedData[led].DutyG -= rand() % 10;
                                LedData[led].DutyB = 0;
                                break;

                            case 1:
                                LedData[led].DutyR -= rand() % 9;
                                LedData[led].DutyG = 0;
                                LedData[led].DutyB += rand() % 11;
                                break;

                            case 2:
                                LedData[led].DutyR = 0;
                                LedData[led].DutyG += rand() % 12;
                                LedData[led].DutyB -= rand() % 8;
                                break;

                            case 3:
                                LedData[led].DutyG += rand() % 13;
                                LedData[led].DutyR -= rand() % 7;
                                LedData[led].DutyB = 0;
                                break;

                            case 4:
                                LedData[led].DutyR += rand() % 14;
                                LedData[led].DutyG = 0;
                                LedData[led].DutyB -= rand() % 6;
                                break;

                            default:
                                LedData[led].DutyR = 0;
                                LedData[led].DutyB += rand() % 15;
                                LedData[led].DutyG -= rand() % 5;
                                break;
                        }
                    }
                }
                solidTreeView.setColor1(LedData);
            }
        }
    }


    /**
     * Steps a fixed list of 18 colours along the LEDs. Even-indexed LEDs show entry cnt and odd
     * ones show entry cnt + 2, and cnt moves on by one entry per call. This routine does not call
     * Para_Err_Check.
     */
    private void Display_Tree_Alternate(SolidTreeView solidTreeView) {
        if (modeStatus.isInit()) {
            modeStatus.setInit(false);
            cnt = 0;
            SpeedCtrl = 0;
            colors1 = new ArrayList<Integer>();
            int color = 0xfff05000;
            colors1.add(color);
            color = 0xfff0a000;
            colors1.add(color);
            color = 0xfff0f000;
            colors1.add(color);
            color = 0xffa0f000;
            colors1.add(color);
            color = 0xff50f000;
            colors1.add(color);
            color = 0xff00f000;
            colors1.add(color);
            color = 0xff00f050;
            colors1.add(color);
            color = 0xff00f0a0;
            colors1.add(color);
            color = 0xff00f0f0;
            colors1.add(color);
            color = 0xff00a0f0;
            colors1.add(color);
            color = 0xff0050f0;
            colors1.add(color);
            color = 0xff0000f0;
            colors1.add(color);
            color = 0xff5000f0;
            colors1.add(color);
            color = 0xffa000f0;
            colors1.add(color);
            color = 0xfff000f0;
            colors1.add(color);
            color = 0xfff000a0;
            colors1.add(color);
            color = 0xfff00050;
            colors1.add(color);
            color = 0xfff00000;
            colors1.add(color);
            Display_All_Set(solidTreeView);
        } else {
            cnt = cnt % colors1.size();
            int index = cnt;
            for (int i = 0; i < LedTotal; i++) {
                // Operator precedence makes this (index + (i % 2) * 2) % 18. For example, at cnt
                // 17, even LEDs get entry 17 and odd LEDs get entry 1.
                LedData[i].color = colors1.get((index + i % 2 * 2) % colors1.size());
            }
            solidTreeView.setColor(LedData);
            cnt = cnt + 1;
        }
    }
}
