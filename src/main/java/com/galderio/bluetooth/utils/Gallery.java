/*
 * Computes frame-by-frame RGB levels for a strip of up to 16 LEDs from a palette, one animation
 * step per call. setColorData must run first: it sizes the strip, copies each palette color into
 * ColorData, allocates LedData and raises Init. callTheme then advances the chosen effect by one
 * tick, and getLedData packs the current LedData into ARGB ints. Each effect treats Init as a
 * request to reset its own counters on that call, then keeps its state in the shared scratch
 * fields and per-LED arrays, so their values only mean something to the effect that last reset
 * them; several effects raise Init again after many cycles to start over.
 */
package com.galderio.bluetooth.utils;

import android.graphics.Color;

import com.galderio.utils.BitmapUtil;
import com.galderio.wifi.data.iDuty;

import java.util.List;
import java.util.Random;

class Gallery {
    /**
     * Divisor that turns a channel level into a per-step fade amount; with integer division a
     * channel of 200 gives steps of 8, and 25 such steps rebuild 200, while any channel below 25
     * gets a step of 0.
     */
    private static final int FADE_LEVEL = 25;
    /**
     * Strip length used when the palette has 17 or more colors.
     */
    private static final int MAX_LED_NUMBER = 16;
    /**
     * Shared bound: the size of the per-LED arrays, the number of steps in an Instead round, and
     * the cycle count after which several effects raise Init again.
     */
    private static final int RAND_END_TOTAL = 50;
    /**
     * Running seed and bound for rand(); Flower_Bloom also adds 17 to it directly before some
     * draws, which raises the next bound.
     */
    private int RndSeed = 0;
    /**
     * cnt counts animation steps in Show_1 to Show_3; rCnt picks the color in Show_3 by integer
     * division with LedTotal.
     */
    private int cnt, rCnt;
    private int RndCnt;
    private Random random;
    /**
     * Tick divider: most effects return early until it reaches their threshold, so a larger
     * threshold means a slower animation.
     */
    private int SpeedTime;
    /**
     * LedData holds the LedTotal output levels, ColorData one entry per palette color; both are
     * replaced on each setColorData call.
     */
    private iDuty LedData[], ColorData[];
    /**
     * Working color in effects that compute one value and then copy or feed it onto the strip.
     */
    private int TempR, TempG, TempB;
    /**
     * Per-step fade amounts, usually a palette channel divided by FADE_LEVEL; Polar_Light and
     * Color_Show set them to fixed steps instead.
     */
    private int FadeR, FadeG, FadeB;
    /**
     * Peak level for the hue cycles in Polar_Light and Color_Show: 25 * 10 - 10 = 240.
     */
    private int TopR, TopG, TopB;
    /**
     * TempLed is reused as a loop index by several effects; TempColor is the current palette
     * index.
     */
    private int TempLed, TempColor;
    /**
     * TempDuty is Ripple's brightness multiplier, 0 to 25 in steps of 5; TempStep is the phase
     * index in Flower_Bloom, Polar_Light and Color_Show.
     */
    private int TempDuty, TempStep;
    // RAND_END_TOTAL
    private final int ModeTime[] = new int[50];
    /**
     * Per-LED state arrays shared by every effect, LED i using index i; LedTotal is at most 16, so
     * the LED loops stay within the 50 slots, while some resets touch all 50.
     */
    private final int ModeStep[] = new int[50];
    private final int ModeLed[] = new int[50];
    private final int HoldTime[] = new int[50];
    /**
     * Selects between two variants in Roll, Ripple and Flower_Bloom; the non-zero variant waits
     * PreLedCnt steps first and raises Init only when it equals HorseTotal.
     */
    private int HorseOrder = 0;
    /**
     * Cycle counter: once it passes its limit the effect raises Init and the next call starts
     * over.
     */
    private int HorseCnt;
    /**
     * HorseStep counts LEDs fed in Roll's first phase; HorseWaitTime counts steps spent waiting
     * for mHorseInfo.PreLedCnt.
     */
    private int HorseStep, HorseWaitTime;
    /**
     * Show_1 to Show_3 count ticks in TimeLine and act when it reaches timeLimit, then reset it.
     */
    private int TimeLine, timeLimit;
    /**
     * When true, the next effect call resets that effect's state and returns without animating.
     */
    private boolean Init;
    private int HorseTotal = 0;
    /**
     * ColorNum equals the palette size and is the modulus for every palette index; LedCnt is the
     * next LED to light in Flower_Bloom's fill phase.
     */
    private int ColorNum, LedCnt;
    /**
     * ModeSynFlag, when set, keeps Instead and Color_Show from blanking the strip on reset;
     * ModeFirstFlag makes Polar_Light and Color_Show fill the whole strip on their first step.
     */
    private boolean ModeSynFlag, ModeFirstFlag;
    /**
     * setColorData resets its counts on every new palette.
     */
    private final HorseInfo mHorseInfo = new HorseInfo();

    /**
     * Packs each LED into an opaque ARGB int via Color.rgb; the & 0xFF keeps only the low byte, so
     * a level of 256 shows as 0 rather than 255. Needs setColorData first, since LedData is
     * created there.
     */
    int[] getLedData() {
        int[] result = new int[LedTotal];
        for (int i = 0; i < LedTotal; i++)
            result[i] = Color.rgb(LedData[i].DutyR & 0xFF, LedData[i].DutyG & 0xFF, LedData[i].DutyB & 0xFF);
        return result;
    }

    /**
     * Strip length indexed by palette size: 3 colors give 9 LEDs, 5 give 10, 16 give 16, and sizes
     * 0 to 2 and 4 give 8.
     */
    private static final int[] counts = {8, 8, 8, 9, 8, 10, 12, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
    private int LedTotal;
    /**
     * Kept for Show_1, which passes the raw palette color to BitmapUtil.DarkAlpha.
     */
    private List<Integer> colors;

    /**
     * Must precede callTheme. ColorNum becomes colors.size() and every effect indexes ColorData
     * modulo it, so the list needs at least one color or the first % ColorNum throws
     * ArithmeticException. Setting Init makes whichever effect runs next start from its reset
     * branch.
     */
    void setColorData(List<Integer> colors, int mode) {
        Init = true;
        LedTotal = MAX_LED_NUMBER;
        // Example: 5 colors give counts[5] = 10 LEDs; 17 or more keep MAX_LED_NUMBER.
        if (colors.size() < 17)
            LedTotal = counts[colors.size()];
        // Any mode below 3 overrides the table and fixes the strip at 8 LEDs, an even count as the
        // pairwise writes in Show_2 need.
        if (mode < 3)
            LedTotal = 8;
        // Fresh arrays each time, so levels left by the previous palette are dropped.
        ColorData = new iDuty[ColorNum = colors.size()];
        for (int i = 0; i < ColorNum; i++)
            ColorData[i] = new iDuty();
        LedData = new iDuty[LedTotal];
        for (int i = 0; i < LedTotal; i++)
            LedData[i] = new iDuty();
        this.colors = colors;
        // Color.red, green and blue extract channels in 0 to 255, the range the fade arithmetic
        // below starts from.
        for (int i = 0; i < ColorNum; i++) {
            ColorData[i].DutyR = Color.red(colors.get(i));
            ColorData[i].DutyG = Color.green(colors.get(i));
            ColorData[i].DutyB = Color.blue(colors.get(i));
        }
        // Len 0 makes Blink flash one LED per burst; PreLedCnt 50 is the number of steps the
        // non-zero HorseOrder variants wait before starting.
        mHorseInfo.Len = 0;
        mHorseInfo.AllLedCnt = LedTotal;
        mHorseInfo.PreLedCnt = 50;
    }

    /**
     * Advances the given effect one tick; values outside 0 to 12 leave LedData unchanged.
     * Switching themes does not raise Init, so without a setColorData call the new effect starts
     * from whatever shared state the previous one left.
     */
    void callTheme(int theme) {
        switch (theme) {
            case 0:
                Show_1();
                break;
            case 1:
                Show_2();
                break;
            case 2:
                Show_3();
                break;
            case 3:
                Steady();
                break;
            case 4://闪烁
                Blink();
                break;
            case 5:
                Sparkle();
                break;
            case 6:
                Instead();
                break;
            case 7:
                Sea_Wave();
                break;
            case 8:
                Roll();
                break;
            case 9:
                Ripple();
                break;
            case 10:
                Flower_Bloom();
                break;
            case 11:
                Polar_Light();
                break;
            case 12:
                Color_Show();
                break;
        }
    }

    /**
     * Alternates the whole strip between each palette color and its DarkAlpha version. The first
     * call after Init only blanks the strip; the next call acts at once because timeLimit is 1.
     */
    private void Show_1() {
        if (Init) {
            Init = false;
            cnt = 0;
            TimeLine = 0;
            timeLimit = 1;
            All_Color(0, 0, 0);
            return;
        }
        if (++TimeLine < timeLimit)
            return;
        // cnt walks 2 * ColorNum phases: even phases show ColorData[cnt / 2] for 12 ticks, odd
        // phases its DarkAlpha version for 6. With 2 colors: 0 is color 0, 1 its dark version, 2
        // is color 1, 3 its dark version, then 4 % 4 = 0.
        cnt %= ColorNum * 2;
        if ((cnt % 2) == 0) {
            All_Color(ColorData[cnt / 2].DutyR, ColorData[cnt / 2].DutyG, ColorData[cnt / 2].DutyB);
            timeLimit = 12;
            TimeLine = 0;
        } else {
            // The DarkAlpha result is split back into channels because All_Color takes separate
            // levels.
            int rgb = BitmapUtil.DarkAlpha(colors.get(cnt / 2), 10);
            All_Color(Color.red(rgb), Color.green(rgb), Color.blue(rgb));
            timeLimit = 6;
            TimeLine = 0;
        }
        cnt++;
    }

    /**
     * Paints the strip in pairs of adjacent LEDs, pair j taking palette color (cnt + j) %
     * ColorNum; each action moves every pair to the next color, so the pattern steps along the
     * palette every 12 ticks.
     */
    private void Show_2() {
        if (Init) {
            Init = false;
            cnt = 0;
            TimeLine = 0;
            timeLimit = 1;
            All_Color(0, 0, 0);
            return;
        }
        if (++TimeLine < timeLimit)
            return;
        // Writes i and i + 1, so it relies on LedTotal being even. Example: 3 colors with cnt 1
        // give the four pairs of an 8-LED strip colors 1, 2, 0, 1.
        for (int i = 0, j = 0; i < LedTotal; i += 2, j++) {
            LedData[i].DutyR = ColorData[(cnt + j) % ColorNum].DutyR & 0xFF;
            LedData[i].DutyG = ColorData[(cnt + j) % ColorNum].DutyG & 0xFF;
            LedData[i].DutyB = ColorData[(cnt + j) % ColorNum].DutyB & 0xFF;
            LedData[i + 1].DutyR = ColorData[(cnt + j) % ColorNum].DutyR & 0xFF;
            LedData[i + 1].DutyG = ColorData[(cnt + j) % ColorNum].DutyG & 0xFF;
            LedData[i + 1].DutyB = ColorData[(cnt + j) % ColorNum].DutyB & 0xFF;
        }
        timeLimit = 12;
        TimeLine = 0;
        cnt++;
    }


    /**
     * Paints LEDs one at a time, forward across the strip and then backward, over a dim
     * background, switching palette color after each LedTotal steps.
     */
    private void Show_3() {
        if (Init) {
            Init = false;
            cnt = 0;
            rCnt = 0;
            TimeLine = 0;
            timeLimit = 1;
            All_Color(46, 44, 51);
            return;
        }
        if (++TimeLine < timeLimit)
            return;
        // cnt runs 0 to 2 * LedTotal - 1: the first half targets LED cnt, the second half LED
        // LedTotal - 1 - (cnt % LedTotal). With 8 LEDs, steps 8 to 15 paint LEDs 7 down to 0.
        cnt %= (LedTotal * 2);
        // rCnt / LedTotal is the color index; with 8 LEDs and 2 colors, rCnt 0 to 7 uses color 0,
        // 8 to 15 color 1, and at 16 the quotient reaches ColorNum so it restarts at 0.
        if ((rCnt / LedTotal) >= ColorNum)
            rCnt = 0;
        if (cnt < LedTotal) {
            LedData[cnt % LedTotal].DutyR = ColorData[(rCnt / LedTotal)].DutyR;
            LedData[cnt % LedTotal].DutyG = ColorData[(rCnt / LedTotal)].DutyG;
            LedData[cnt % LedTotal].DutyB = ColorData[(rCnt / LedTotal)].DutyB;
        } else {
            LedData[LedTotal - 1 - (cnt % LedTotal)].DutyR = ColorData[rCnt / LedTotal].DutyR;
            LedData[LedTotal - 1 - (cnt % LedTotal)].DutyG = ColorData[rCnt / LedTotal].DutyG;
            LedData[LedTotal - 1 - (cnt % LedTotal)].DutyB = ColorData[rCnt / LedTotal].DutyB;
        }
        timeLimit = 12;
        TimeLine = 0;
        cnt++;
        rCnt++;
    }

    /**
     * Sets LED i to palette color i % ColorNum once after Init; later calls change nothing until
     * Init is raised again.
     */
    private void Steady() {
        if (Init) {
            Init = false;
            for (TempLed = 0; TempLed < LedTotal; TempLed++) {
                TempColor = (TempLed % ColorNum);
                LedData[TempLed].DutyR = ColorData[TempColor].DutyR;
                LedData[TempLed].DutyG = ColorData[TempColor].DutyG;
                LedData[TempLed].DutyB = ColorData[TempColor].DutyB;
            }
        }
    }

    /**
     * Each LED breathes on its own between off and its FadeX * 25 level, while every 20 ticks len
     * randomly chosen LEDs switch to a flash that shows the full color, then the FadeX * 25 level,
     * then off, before rejoining the breathing.
     */
    private void Blink() {
        if (Init) {
            Init = false;
            SpeedTime = 0;
            for (int i = 0; i < LedTotal; i++) {
                TempColor = i % ColorNum;
                // Each LED starts at a random multiple of its fade step (0 to 24 steps), so the
                // LEDs are out of phase and the later moves of one FadeX land exactly on 0.
                FadeR = ColorData[TempColor].DutyR / FADE_LEVEL;
                FadeG = ColorData[TempColor].DutyG / FADE_LEVEL;
                FadeB = ColorData[TempColor].DutyB / FADE_LEVEL;
                int duty = rand() % FADE_LEVEL;
                LedData[i].DutyR = FadeR * duty;
                LedData[i].DutyG = FadeG * duty;
                LedData[i].DutyB = FadeB * duty;
                ModeStep[i] = 0;
                ModeTime[i] = 0;
                ModeLed[i] = 0;
            }
            return;
        }
        for (int i = 0; i < LedTotal; i++) {
            TempColor = i % ColorNum;
            FadeR = ColorData[TempColor].DutyR / FADE_LEVEL;
            FadeG = ColorData[TempColor].DutyG / FADE_LEVEL;
            FadeB = ColorData[TempColor].DutyB / FADE_LEVEL;
            // Breathing LED: waits a random 1 to 10 ticks, the bound being redrawn each tick, then
            // moves one fade step; ModeStep 0 dims until all channels reach 0, ModeStep 1
            // brightens until all reach FadeX * 25. A channel below 25 has a step of 0 and stays
            // at 0 throughout.
            if (ModeLed[i] == 0) {
                if (++ModeTime[i] <= (rand() % 10 + 1))
                    continue;
                ModeTime[i] = 0;
                if (ModeStep[i] == 0) {
                    if (LedData[i].DutyR <= 0 && LedData[i].DutyG <= 0 && LedData[i].DutyB <= 0)
                        ModeStep[i]++;
                    else {
                        LedData[i].DutyR -= FadeR;
                        LedData[i].DutyG -= FadeG;
                        LedData[i].DutyB -= FadeB;
                    }
                } else {
                    if (LedData[i].DutyR >= FadeR * 25 && LedData[i].DutyG >= FadeG * 25 && LedData[i].DutyB >= FadeB * 25) {
                        ModeStep[i] = 0;
                    } else {
                        LedData[i].DutyR += FadeR;
                        LedData[i].DutyG += FadeG;
                        LedData[i].DutyB += FadeB;
                    }
                }
            } else {
                // Flashing LED: acts every 9th tick, first setting FadeX * 25, then going dark and
                // returning to breathing with ModeStep 0, which turns it upward on its next move.
                ModeTime[i]++;
                if (ModeTime[i] <= 8)
                    continue;
                ModeTime[i] = 0;
                if (ModeStep[i] == 0) {
                    LedData[i].DutyR = FadeR * 25;
                    LedData[i].DutyG = FadeG * 25;
                    LedData[i].DutyB = FadeB * 25;
                    ModeStep[i]++;
                } else {
                    LedData[i].DutyR = 0;
                    LedData[i].DutyG = 0;
                    LedData[i].DutyB = 0;
                    ModeStep[i] = 0;
                    ModeLed[i] = 0;
                }
            }
        }
        // Every 20 ticks, picks len LEDs not already flashing and lights them at their full
        // palette color; len is mHorseInfo.Len, or 1 when that is 0.
        SpeedTime++;
        if (SpeedTime < 20)
            return;
        SpeedTime = 0;
        int len = mHorseInfo.Len == 0 ? 1 : mHorseInfo.Len;
        for (int i = 0; i < len; i++) {
            int led;
            // Retries until it hits an LED that is not flashing, so len has to stay below LedTotal
            // for the loop to finish.
            do {
                led = rand() % LedTotal;
            } while (ModeLed[led] == 1);
            ModeLed[led] = 1;
            ModeStep[led] = 0;
            ModeTime[led] = 0;
            TempColor = led % ColorNum;
            LedData[led].DutyR = ColorData[TempColor].DutyR;
            LedData[led].DutyG = ColorData[TempColor].DutyG;
            LedData[led].DutyB = ColorData[TempColor].DutyB;
        }
    }

    /**
     * Shows the palette round-robin, then each LED on its own timer alternates between halving its
     * level and jumping to a random palette color.
     */
    private void Sparkle() {
        if (Init) {
            Init = false;
            for (TempLed = 0; TempLed < LedTotal; TempLed++) {
                TempColor = TempLed % ColorNum;
                LedData[TempLed].DutyR = ColorData[TempColor].DutyR;
                LedData[TempLed].DutyG = ColorData[TempColor].DutyG;
                LedData[TempLed].DutyB = ColorData[TempColor].DutyB;
            }
            // Fills all RAND_END_TOTAL slots, not just LedTotal; starting ModeTime at 10 to 19
            // against HoldTime 10 to 29 staggers the first changes, and some LEDs change on the
            // first step.
            for (TempLed = 0; TempLed < RAND_END_TOTAL; TempLed++) {
                ModeTime[TempLed] = rand() % 10 + 10;
                HoldTime[TempLed] = rand() % 20 + 10;
            }
            // SpeedTime 2 lets the first call after reset run a step at once; after that a step
            // runs on every third call.
            SpeedTime = 2;
            return;
        }
        if (SpeedTime < 2) {
            SpeedTime++;
            return;
        }
        SpeedTime = 0;
        for (TempLed = 0; TempLed < LedTotal; TempLed++) {
            // Example: ModeTime 15 against HoldTime 12 changes now; after a change the LED waits
            // HoldTime + 1 steps, with new holds of 5 to 19 after each color jump.
            if (++ModeTime[TempLed] <= HoldTime[TempLed])
                continue;
            ModeTime[TempLed] = 0;
            TempR = LedData[TempLed].DutyR;
            TempG = LedData[TempLed].DutyG;
            TempB = LedData[TempLed].DutyB;
            // Halving uses integer division, so 201 becomes 100; the next change replaces the
            // level with a full palette color.
            if (ModeStep[TempLed] == 0) {
                LedData[TempLed].DutyR = TempR / 2;
                LedData[TempLed].DutyG = TempG / 2;
                LedData[TempLed].DutyB = TempB / 2;
                ModeStep[TempLed]++;
            } else {
                TempColor = rand() % ColorNum;
                LedData[TempLed].DutyR = ColorData[TempColor].DutyR;
                LedData[TempLed].DutyG = ColorData[TempColor].DutyG;
                LedData[TempLed].DutyB = ColorData[TempColor].DutyB;
                ModeStep[TempLed] = 0;
                HoldTime[TempLed] = rand() % 15 + 5;
            }
        }
    }

    /**
     * Lights LEDs one at a time in random order with the current color; with several colors each
     * new color overwrites the previous one LED by LED, and with a single color the strip fades
     * out between fills.
     */
    private void Instead() {
        if (Init) {
            Init = false;
            ModeStep[0] = 0;
            SpeedTime = 0;
            LedCnt = 0;
            TempColor = 0;
            HoldTime[0] = 0;
            RndCnt = 0;
            for (int i = 0; i < LedTotal; i++)
                ModeLed[i] = 0;
            // Blanks the strip on reset unless ModeSynFlag is set; FadeX come from color 0 and are
            // used only by the single-color fade.
            if (!ModeSynFlag)
                for (int i = 0; i < LedTotal; i++) {
                    LedData[i].DutyR = 0;
                    LedData[i].DutyG = 0;
                    LedData[i].DutyB = 0;
                }
            FadeR = ColorData[0].DutyR / FADE_LEVEL;
            FadeG = ColorData[0].DutyG / FADE_LEVEL;
            FadeB = ColorData[0].DutyB / FADE_LEVEL;
            HorseCnt = 0;
            return;
        }
        // One step every 5 calls.
        if (++SpeedTime < 5)
            return;
        SpeedTime = 0;
        if (ColorNum != 1) {
            // Each of the first LedTotal steps of a round lights one unlit LED, the do-while
            // retrying until it finds one with ModeLed 0; the remaining steps up to RAND_END_TOTAL
            // are a pause. With 8 LEDs a round is 8 lighting steps and 42 idle ones.
            if (RndCnt < LedTotal) {
                do {
                    TempLed = rand() % LedTotal;
                } while (ModeLed[TempLed] == 1);
                ModeLed[TempLed] = 1;
                LedData[TempLed].DutyR = ColorData[TempColor].DutyR;
                LedData[TempLed].DutyG = ColorData[TempColor].DutyG;
                LedData[TempLed].DutyB = ColorData[TempColor].DutyB;
            }
            RndCnt++;
            if (RndCnt >= RAND_END_TOTAL) {
                RndCnt = 0;
                // After every color has had a round, HorseCnt counts full palette passes; more
                // than 50 raises Init so the next call resets.
                if (++TempColor >= ColorNum) {
                    TempColor = 0;
                    if (++HorseCnt > 50) {
                        HorseCnt = 0;
                        Init = true;
                    }
                }
                // Clears all 50 marks so the next round can pick any LED again.
                for (int i = 0; i < RAND_END_TOTAL; i++)
                    ModeLed[i] = 0;
            }
        } else {
            // Fade phase: each step lowers every LED by its fade step, at least 1, clamped at 0;
            // only LED 0 is checked because a single-color fill gives every LED the same level.
            if (ModeStep[0] != 0) {
                if (LedData[0].DutyR <= 0 && LedData[0].DutyG <= 0 && LedData[0].DutyB <= 0) {
                    ModeStep[0] = 0;
                    if (++HorseCnt > RAND_END_TOTAL) {
                        HorseCnt = 0;
                        Init = true;
                    }
                } else {
                    for (int i = 0; i < LedTotal; i++) {
                        LedData[i].DutyR = Math.max(LedData[i].DutyR - Math.max(FadeR, 1), 0);
                        LedData[i].DutyG = Math.max(LedData[i].DutyG - Math.max(FadeG, 1), 0);
                        LedData[i].DutyB = Math.max(LedData[i].DutyB - Math.max(FadeB, 1), 0);
                    }
                }
            } else {
                // Fill phase as in the multi-color path, but at the end of the round it switches
                // to fading instead of changing color.
                if (RndCnt < LedTotal) {
                    do {
                        TempLed = rand() % LedTotal;
                    } while (ModeLed[TempLed] == 1);
                    ModeLed[TempLed] = 1;
                    LedData[TempLed].DutyR = ColorData[TempColor].DutyR;
                    LedData[TempLed].DutyG = ColorData[TempColor].DutyG;
                    LedData[TempLed].DutyB = ColorData[TempColor].DutyB;
                }
                RndCnt++;
                if (RndCnt >= RAND_END_TOTAL) {
                    RndCnt = 0;
                    ModeStep[0]++;
                    for (int i = 0; i < RAND_END_TOTAL; i++)
                        ModeLed[i] = 0;
                }
            }
        }
    }

    /**
     * Fades the whole strip up to one palette color, holds it, fades to black and moves to the
     * next color; one step every 4 calls.
     */
    private void Sea_Wave() {
        if (Init) {
            Init = false;
            for (TempLed = 0; TempLed < LedTotal; TempLed++) {
                LedData[TempLed].DutyR = 0;
                LedData[TempLed].DutyG = 0;
                LedData[TempLed].DutyB = 0;
            }
            ModeTime[0] = 0;
            ModeStep[0] = 0;
            TempColor = 0;
            SpeedTime = 0;
            HoldTime[0] = 0;
            TempR = 0;
            TempG = 0;
            TempB = 0;
            FadeR = ColorData[0].DutyR / FADE_LEVEL;
            FadeG = ColorData[TempColor].DutyG / FADE_LEVEL;
            FadeB = ColorData[TempColor].DutyB / FADE_LEVEL;
            HorseCnt = 0;
            ModeSynFlag = false;
            return;
        }
        if (++SpeedTime < 4)
            return;
        SpeedTime = 0;
        switch (ModeStep[0]) {
            case 0:
                // Ramps up by max(FadeX, 1) per step, capped at the target so the >= test is met
                // exactly. Example: a channel of 200 rises in 25 steps of 8; a channel of 10 has
                // FadeX 0, so it rises by 1 for 10 steps.
                if (TempR >= ColorData[TempColor].DutyR &&
                        TempG >= ColorData[TempColor].DutyG &&
                        TempB >= ColorData[TempColor].DutyB) {
                    ModeStep[0]++;
                    HoldTime[0] = 0;
                } else {
                    TempR = Math.min(TempR + Math.max(FadeR, 1), ColorData[TempColor].DutyR);
                    TempG = Math.min(TempG + Math.max(FadeG, 1), ColorData[TempColor].DutyG);
                    TempB = Math.min(TempB + Math.max(FadeB, 1), ColorData[TempColor].DutyB);
                }
                break;
            case 1:
                // Holds the full color for 50 steps.
                if (++HoldTime[0] < 50)
                    break;
                HoldTime[0] = 0;
                ModeStep[0]++;
                break;
            case 2:
                // Ramps down the same way, clamped at 0; once dark, the next color's fade steps
                // are computed, and after more than RAND_END_TOTAL passes through the palette Init
                // is raised.
                if (TempR <= 0 && TempG <= 0 && TempB <= 0) {
                    ModeStep[0] = 0;
                    if (++TempColor >= ColorNum) {
                        TempColor = 0;
                        if (++HorseCnt > RAND_END_TOTAL) {
                            HorseCnt = 0;
                            Init = true;
                        }
                    }
                    FadeR = ColorData[TempColor].DutyR / FADE_LEVEL;
                    FadeG = ColorData[TempColor].DutyG / FADE_LEVEL;
                    FadeB = ColorData[TempColor].DutyB / FADE_LEVEL;
                } else {
                    TempR = Math.max(TempR - Math.max(FadeR, 1), 0);
                    TempG = Math.max(TempG - Math.max(FadeG, 1), 0);
                    TempB = Math.max(TempB - Math.max(FadeB, 1), 0);
                }
                break;
        }
        // The working color is copied to every LED each step, including steps that only count the
        // hold.
        All_Color(TempR, TempG, TempB);
    }

    /**
     * Two variants chosen by HorseOrder. With HorseOrder 0 the reset paints the palette, a single
     * color alternating FadeX * 10 and full levels, and every 41 calls the strip shifts one place
     * toward the last LED. Otherwise the strip starts dark and, after PreLedCnt waiting steps,
     * levels are fed in at LED 0 every 7 calls to form runs of color.
     */
    private void Roll() {
        if (Init) {
            Init = false;
            FadeR = ColorData[0].DutyR / FADE_LEVEL;
            FadeG = ColorData[0].DutyG / FADE_LEVEL;
            FadeB = ColorData[0].DutyB / FADE_LEVEL;
            if (HorseOrder == 0)
                for (TempLed = 0; TempLed < LedTotal; TempLed++) {
                    TempColor = TempLed % ColorNum;
                    if (ColorNum == 1 && (TempLed % 2) == 0) {
                        LedData[TempLed].DutyR = FadeR * 10;
                        LedData[TempLed].DutyG = FadeG * 10;
                        LedData[TempLed].DutyB = FadeB * 10;
                    } else {
                        LedData[TempLed].DutyR = ColorData[TempColor].DutyR;
                        LedData[TempLed].DutyG = ColorData[TempColor].DutyG;
                        LedData[TempLed].DutyB = ColorData[TempColor].DutyB;
                    }
                }
            else {
                TempColor = 0;
                HorseWaitTime = 0;
                HorseStep = 0;
                HoldTime[1] = 0;
                HorseCnt = 0;
                if (ModeSynFlag)
                    ModeSynFlag = false;
                for (TempLed = 0; TempLed < LedTotal; TempLed++) {
                    LedData[TempLed].DutyR = 0;
                    LedData[TempLed].DutyG = 0;
                    LedData[TempLed].DutyB = 0;
                }
                TempR = 0;
                TempG = 0;
                TempB = 0;
            }
            // Reset common to both variants; ModeStep[0], [1] and [2] serve as Roll's phase, run
            // counter and saved color index.
            SpeedTime = 0;
            ModeStep[0] = 0;
            ModeStep[1] = 0;
            ModeStep[2] = 0;
            HorseCnt = 0;
            ModeSynFlag = false;
            return;
        }
        if (HorseOrder == 0) {
            if (SpeedTime < 40) {
                SpeedTime++;
                return;
            }
            SpeedTime = 0;
            // Single color: the value fed at LED 0 alternates between FadeX * 20 and the full
            // color on each shift. Several colors: the last LED's value is fed back to LED 0, so
            // the pattern rotates.
            if (ColorNum == 1)
                if (ModeStep[0] == 0) {
                    TempR = FadeR * 20;
                    TempG = FadeG * 20;
                    TempB = FadeB * 20;
                    ModeStep[0]++;
                } else {
                    TempR = ColorData[0].DutyR;
                    TempG = ColorData[0].DutyG;
                    TempB = ColorData[0].DutyB;
                    ModeStep[0] = 0;
                }
            else {
                TempR = LedData[LedTotal - 1].DutyR;
                TempG = LedData[LedTotal - 1].DutyG;
                TempB = LedData[LedTotal - 1].DutyB;
            }
            // Shifting from the high end down keeps each LED's old value until it has been copied
            // one place on.
            for (TempLed = LedTotal - 1; TempLed > 0; TempLed--) {
                LedData[TempLed].DutyR = LedData[TempLed - 1].DutyR;
                LedData[TempLed].DutyG = LedData[TempLed - 1].DutyG;
                LedData[TempLed].DutyB = LedData[TempLed - 1].DutyB;
            }
            LedData[0].DutyR = TempR;
            LedData[0].DutyG = TempG;
            LedData[0].DutyB = TempB;
        } else {
            if (SpeedTime < 6) {
                SpeedTime++;
                return;
            }
            SpeedTime = 0;
            // Until HorseWaitTime reaches PreLedCnt (50 after setColorData) each step only counts;
            // afterwards each step shifts the strip and feeds in the value chosen on the previous
            // step.
            if (HorseWaitTime >= mHorseInfo.PreLedCnt) {
                for (TempLed = LedTotal - 1; TempLed > 0; TempLed--) {
                    LedData[TempLed].DutyR = LedData[TempLed - 1].DutyR;
                    LedData[TempLed].DutyG = LedData[TempLed - 1].DutyG;
                    LedData[TempLed].DutyB = LedData[TempLed - 1].DutyB;
                }
                LedData[0].DutyR = TempR;
                LedData[0].DutyG = TempG;
                LedData[0].DutyB = TempB;
                if (ColorNum != 1)
                    switch (ModeStep[0]) {
                        case 0:
                            TempR = ColorData[TempColor].DutyR;
                            TempG = ColorData[TempColor].DutyG;
                            TempB = ColorData[TempColor].DutyB;
                            if (++HorseStep > mHorseInfo.AllLedCnt) {
                                HorseStep = 0;
                                if (++TempColor >= ColorNum)
                                    TempColor = 0;
                                if (++ModeStep[1] > 2) {
                                    ModeStep[1] = 0;
                                    ModeStep[2] = TempColor;
                                    ModeStep[0]++;
                                    HoldTime[0] = 0;
                                    TempColor = 0;
                                }
                            }
                            break;
                        // Phase 1 feeds runs of 7 LEDs per color; after 4 passes over the palette
                        // it returns to phase 0 at the saved color and counts a cycle in HorseCnt.
                        case 1:
                            TempR = ColorData[TempColor].DutyR;
                            TempG = ColorData[TempColor].DutyG;
                            TempB = ColorData[TempColor].DutyB;
                            if (++ModeStep[1] > 6) {
                                ModeStep[1] = 0;
                                if (++TempColor >= ColorNum) {
                                    TempColor = 0;
                                    if (++HoldTime[0] > 3) {
                                        HoldTime[0] = 0;
                                        ModeStep[0] = 0;
                                        TempColor = ModeStep[2];
                                        if (++HorseCnt > RAND_END_TOTAL) {
                                            if (HorseOrder == HorseTotal) {
                                                HorseCnt = 0;
                                                Init = true;
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                    }
                else if (ModeStep[0] != 0) {
                    TempR = 0;
                    TempG = 0;
                    TempB = 0;
                    ModeStep[0] = 0;
                } else {
                    TempR = ColorData[0].DutyR;
                    TempG = ColorData[0].DutyG;
                    TempB = ColorData[0].DutyB;
                    if (++ModeStep[1] > HoldTime[1]) {
                        ModeStep[1] = 0;
                        if (++HoldTime[1] > (LedTotal - 2)) {
                            HoldTime[1] = 0;
                            if (++HorseCnt > RAND_END_TOTAL)
                                if (HorseOrder == HorseTotal) {
                                    HorseCnt = 0;
                                    Init = true;
                                }
                        }
                        ModeStep[0]++;
                    }
                }
            } else
                HorseWaitTime++;
        }
    }

    /**
     * Emits a brightness pulse at LED 0 that the shift carries along the strip, one palette color
     * per pulse; one step every 9 calls, with an initial PreLedCnt-step wait when HorseOrder is
     * above 0.
     */
    private void Ripple() {
        if (Init) {
            Init = false;
            for (TempLed = 0; TempLed < LedTotal; TempLed++) {
                ModeTime[TempLed] = 0;
                ModeStep[TempLed] = 0;
                HoldTime[TempLed] = 0;
            }
            SpeedTime = 0;
            TempDuty = 0;
            TempColor = 0;
            FadeR = ColorData[0].DutyR / FADE_LEVEL;
            FadeG = ColorData[TempColor].DutyG / FADE_LEVEL;
            FadeB = ColorData[TempColor].DutyB / FADE_LEVEL;
            All_Color(0, 0, 0);
            if (HorseOrder > 0) {
                HorseWaitTime = 0;
                HorseStep = 0;
                HorseCnt = 0;
            }
            ModeSynFlag = false;
            return;
        }
        if (SpeedTime < 8) {
            SpeedTime++;
            return;
        }
        SpeedTime = 0;
        if (HorseOrder > 0) {
            if (HorseWaitTime < mHorseInfo.PreLedCnt) {
                HorseWaitTime++;
                return;
            }
        }
        // TempDuty climbs 5, 10, 15, 20, 25, holds 25 for one more step, then falls 20, 15, 10, 5;
        // at 5 the color advances, and the first value of the next pulse is 5 in the new color.
        // Each level is FadeX * TempDuty, so it never exceeds the palette level.
        switch (ModeStep[0]) {
            case 0:
                if (TempDuty < FADE_LEVEL)
                    TempDuty += 5;
                else
                    ModeStep[0]++;
                break;
            case 1:
                if (TempDuty > 5)
                    TempDuty -= 5;
                else {
                    ModeStep[0] = 0;
                    if (++TempColor >= ColorNum) {
                        TempColor = 0;
                        if (HorseOrder > 0)
                            if (++HorseCnt > RAND_END_TOTAL)
                                if (HorseOrder == HorseTotal) {
                                    HorseCnt = 0;
                                    Init = true;
                                }
                    }
                    FadeR = ColorData[TempColor].DutyR / FADE_LEVEL;
                    FadeG = ColorData[TempColor].DutyG / FADE_LEVEL;
                    FadeB = ColorData[TempColor].DutyB / FADE_LEVEL;
                }
                break;
        }
        // Shift away from LED 0 before writing the new head value.
        for (TempLed = LedTotal - 1; TempLed > 0; TempLed--) {
            LedData[TempLed].DutyR = LedData[TempLed - 1].DutyR;
            LedData[TempLed].DutyG = LedData[TempLed - 1].DutyG;
            LedData[TempLed].DutyB = LedData[TempLed - 1].DutyB;
        }
        LedData[0].DutyR = FadeR * TempDuty;
        LedData[0].DutyG = FadeG * TempDuty;
        LedData[0].DutyB = FadeB * TempDuty;
    }

    /**
     * With HorseOrder 0, every LED on its own waits, glows up to a fifth of its color, flashes
     * full, holds, fades out and waits again, one move per call. Otherwise, every 3 calls after an
     * initial wait, LEDs are lit one by one, the whole strip shows the palette, and then each LED
     * fades on its own random delay before the cycle repeats.
     */
    private void Flower_Bloom() {
        if (Init) {
            Init = false;
            if (HorseOrder == 0) {
                All_Color(0, 0, 0);
                for (TempLed = 0; TempLed < LedTotal; TempLed++) {
                    // Adding 17 before each draw raises the rand() bound faster; the result is
                    // reduced % 30 here.
                    RndSeed += 17;
                    HoldTime[TempLed] = rand() % 30;
                    ModeStep[TempLed] = 0;
                    ModeTime[TempLed] = 0;
                }
                // Here SpeedTime is not a divider but the hold length, in steps, at full color.
                SpeedTime = 50;
                LedCnt = 0;
            } else {
                All_Color(0, 0, 0);
                SpeedTime = 0;
                HorseWaitTime = 0;
                HorseCnt = 0;
                HorseStep = 0;
                TempColor = 0;
                TempStep = 0;
                for (int i = 0; i < LedTotal; i++) {
                    ModeStep[i] = 0;
                    ModeTime[i] = 0;
                    HoldTime[i] = rand() % 5 + 1;
                    ModeLed[i] = 0;
                }
                LedCnt = 0;
                if (ModeSynFlag)
                    ModeSynFlag = false;
            }
            ModeSynFlag = false;
            return;
        }
        if (HorseOrder == 0) {
            for (TempLed = 0; TempLed < LedTotal; TempLed++) {
                TempColor = TempLed % ColorNum;
                FadeR = ColorData[TempColor].DutyR / FADE_LEVEL;
                FadeG = ColorData[TempColor].DutyG / FADE_LEVEL;
                FadeB = ColorData[TempColor].DutyB / FADE_LEVEL;
                // Per-LED phases: 0 glows up, 1 jumps to full, 2 holds, and 3 or more fades out.
                switch (ModeStep[TempLed]) {
                    case 0:
                        // Waits HoldTime + 1 steps between moves, then rises by max(FadeX, 1)
                        // capped at one fifth of the channel. A channel of 0 has target 0, so the
                        // >= test passes for it at once.
                        ModeTime[TempLed]++;
                        if (ModeTime[TempLed] <= HoldTime[TempLed])
                            break;
                        ModeTime[TempLed] = 0;
                        if (LedData[TempLed].DutyR >= ColorData[TempColor].DutyR / 5 &&
                                LedData[TempLed].DutyG >= ColorData[TempColor].DutyG / 5 &&
                                LedData[TempLed].DutyB >= ColorData[TempColor].DutyB / 5) {
                            ModeStep[TempLed]++;
                        } else {
                            LedData[TempLed].DutyR = Math.min(LedData[TempLed].DutyR + Math.max(FadeR, 1), ColorData[TempColor].DutyR / 5);
                            LedData[TempLed].DutyG = Math.min(LedData[TempLed].DutyG + Math.max(FadeG, 1), ColorData[TempColor].DutyG / 5);
                            LedData[TempLed].DutyB = Math.min(LedData[TempLed].DutyB + Math.max(FadeB, 1), ColorData[TempColor].DutyB / 5);
                        }
                        break;
                    case 1:
                        LedData[TempLed].DutyR = ColorData[TempColor].DutyR;
                        LedData[TempLed].DutyG = ColorData[TempColor].DutyG;
                        LedData[TempLed].DutyB = ColorData[TempColor].DutyB;
                        ModeStep[TempLed]++;
                        break;
                    case 2:
                        // Full color lasts SpeedTime + 1, that is 51, steps; the fade that follows
                        // waits 0 to 9 steps between moves.
                        ModeTime[TempLed]++;
                        if (ModeTime[TempLed] > SpeedTime) {
                            ModeTime[TempLed] = 0;
                            ModeStep[TempLed]++;
                            RndSeed += 17;
                            HoldTime[TempLed] = rand() % 10;
                        }
                        break;
                    default:
                        ModeTime[TempLed]++;
                        if (ModeTime[TempLed] <= HoldTime[TempLed])
                            break;
                        ModeTime[TempLed] = 0;
                        // Fades by max(FadeX, 1) while every channel is above its step, else jumps
                        // to black. Example: color (200, 0, 0) has FadeX (8, 0, 0); the green test
                        // 0 > 0 fails, so that LED drops straight to black after its hold. Once
                        // dark it restarts the glow with a new wait of 0 to 29.
                        if (LedData[TempLed].DutyR <= 0 && LedData[TempLed].DutyG <= 0 && LedData[TempLed].DutyB <= 0) {
                            ModeStep[TempLed] = 0;
                            RndSeed += 17;
                            HoldTime[TempLed] = rand() % 30;
                            ModeStep[TempLed] = 0;
                        } else {
                            if (LedData[TempLed].DutyR > FadeR && LedData[TempLed].DutyG > FadeG && LedData[TempLed].DutyB > FadeB) {
                                LedData[TempLed].DutyR -= Math.max(FadeR, 1);
                                LedData[TempLed].DutyG -= Math.max(FadeG, 1);
                                LedData[TempLed].DutyB -= Math.max(FadeB, 1);
                            } else {
                                LedData[TempLed].DutyR = 0;
                                LedData[TempLed].DutyG = 0;
                                LedData[TempLed].DutyB = 0;
                            }
                        }
                        break;
                }
            }
        } else {
            // One step every 3 calls; HorseWaitTime holds off the start for PreLedCnt steps and is
            // reset when a wave ends.
            if (SpeedTime < 2) {
                SpeedTime++;
                return;
            }
            SpeedTime = 0;
            if (HorseWaitTime < mHorseInfo.PreLedCnt) {
                HorseWaitTime++;
                return;
            }
            // Single color: phase 0 lights LED LedCnt at a third of the color, one per step, until
            // LedCnt passes AllLedCnt - PreLedCnt; phase 1 shows the full color for 10 steps;
            // phase 2 fades.
            if (ColorNum == 1)
                switch (TempStep) {
                    case 0:
                        TempR = ColorData[0].DutyR / 3;
                        TempG = ColorData[0].DutyG / 3;
                        TempB = ColorData[0].DutyB / 3;
                        if (LedCnt < LedTotal) {
                            LedData[LedCnt].DutyR = TempR;
                            LedData[LedCnt].DutyG = TempG;
                            LedData[LedCnt].DutyB = TempB;
                        }
                        if (++LedCnt > (mHorseInfo.AllLedCnt - mHorseInfo.PreLedCnt)) {
                            LedCnt = 0;
                            TempStep++;
                            HoldTime[0] = 0;
                        }
                        break;
                    case 1:
                        for (int i = 0; i < LedTotal; i++) {
                            LedData[i].DutyR = ColorData[0].DutyR;
                            LedData[i].DutyG = ColorData[0].DutyG;
                            LedData[i].DutyB = ColorData[0].DutyB;
                        }
                        HoldTime[0]++;
                        if (HoldTime[0] >= 10) {
                            // Setting HoldTime[0] to 5 gives LED 0 a fixed delay of 5 in the fade
                            // phase, while the other LEDs keep their random 1 to 5 delays.
                            HoldTime[0] = 5;
                            TempStep++;
                            FadeR = ColorData[0].DutyR / FADE_LEVEL;
                            FadeG = ColorData[0].DutyG / FADE_LEVEL;
                            FadeB = ColorData[0].DutyB / FADE_LEVEL;
                        }
                        break;
                    case 2:
                        // Each unfinished LED fades by FadeX after more than HoldTime steps, going
                        // to black when any channel is at or below its step; a dark LED is marked
                        // done in ModeLed.
                        for (int i = 0; i < LedTotal; i++) {
                            if (ModeLed[i] == 1)
                                continue;
                            if (LedData[i].DutyR > 0 || LedData[i].DutyG > 0 || LedData[i].DutyB > 0) {
                                if (++ModeTime[i] > HoldTime[i]) {
                                    ModeTime[i] = 0;
                                    if (LedData[i].DutyR > FadeR && LedData[i].DutyG > FadeG && LedData[i].DutyB > FadeB) {
                                        LedData[i].DutyR -= FadeR;
                                        LedData[i].DutyG -= FadeG;
                                        LedData[i].DutyB -= FadeB;
                                    } else {
                                        LedData[i].DutyR = 0;
                                        LedData[i].DutyG = 0;
                                        LedData[i].DutyB = 0;
                                    }
                                }
                            } else
                                ModeLed[i] = 1;
                        }
                        // The wave ends when LED 0 is done, not when all LEDs are: every LED is
                        // cleared and given a new 1 to 5 delay, and the wait before the next fill
                        // restarts.
                        if (ModeLed[0] == 1) {
                            for (int i = 0; i < LedTotal; i++) {
                                HoldTime[i] = rand() % 5 + 1;
                                ModeLed[i] = 0;
                                ModeTime[0] = 0;
                                LedData[i].DutyR = 0;
                                LedData[i].DutyG = 0;
                                LedData[i].DutyB = 0;
                            }
                            TempStep = 0;
                            HorseWaitTime = 0;
                            // Counts completed waves; the multi-color path counts full passes over
                            // the palette instead.
                            if (++HorseCnt > RAND_END_TOTAL)
                                if (HorseOrder == HorseTotal) {
                                    HorseCnt = 0;
                                    Init = true;
                                }
                        }
                        break;
                }
            else
                switch (TempStep) {
                    // Several colors: the fill uses the current color and advances to the next one
                    // for the following wave; phase 1 then shows the palette round-robin rather
                    // than the fill color.
                    case 0:
                        TempR = ColorData[TempColor].DutyR;
                        TempG = ColorData[TempColor].DutyG;
                        TempB = ColorData[TempColor].DutyB;
                        if (LedCnt < LedTotal) {
                            LedData[LedCnt].DutyR = TempR;
                            LedData[LedCnt].DutyG = TempG;
                            LedData[LedCnt].DutyB = TempB;
                        }
                        if (++LedCnt > (mHorseInfo.AllLedCnt - mHorseInfo.PreLedCnt)) {
                            LedCnt = 0;
                            TempStep++;
                            if (++TempColor >= ColorNum) {
                                TempColor = 0;
                                if (++HorseCnt > RAND_END_TOTAL)
                                    if (HorseOrder == HorseTotal) {
                                        HorseCnt = 0;
                                        Init = true;
                                    }
                            }
                            HoldTime[0] = 0;
                        }
                        break;
                    case 1:
                        for (int i = 0; i < LedTotal; i++) {
                            int color = i % ColorNum;
                            LedData[i].DutyR = ColorData[color].DutyR;
                            LedData[i].DutyG = ColorData[color].DutyG;
                            LedData[i].DutyB = ColorData[color].DutyB;
                        }
                        HoldTime[0]++;
                        if (HoldTime[0] >= 10) {
                            HoldTime[0] = 5;
                            TempStep++;
                        }
                        break;
                    case 2:
                        for (int i = 0; i < LedTotal; i++) {
                            if (ModeLed[i] == 1)
                                continue;
                            if (LedData[i].DutyR > 0 || LedData[i].DutyG > 0 || LedData[i].DutyB > 0) {
                                if (++ModeTime[i] > HoldTime[i]) {
                                    ModeTime[i] = 0;
                                    // Each LED's fade step comes from its own palette color, i %
                                    // ColorNum, matching phase 1.
                                    int color = i % ColorNum;
                                    FadeR = ColorData[color].DutyR / FADE_LEVEL;
                                    FadeG = ColorData[color].DutyG / FADE_LEVEL;
                                    FadeB = ColorData[color].DutyB / FADE_LEVEL;
                                    if (LedData[i].DutyR > FadeR && LedData[i].DutyG > FadeG && LedData[i].DutyB > FadeB) {
                                        LedData[i].DutyR -= FadeR;
                                        LedData[i].DutyG -= FadeG;
                                        LedData[i].DutyB -= FadeB;
                                    } else {
                                        LedData[i].DutyR = 0;
                                        LedData[i].DutyG = 0;
                                        LedData[i].DutyB = 0;
                                    }
                                }
                            } else
                                ModeLed[i] = 1;
                        }
                        if (ModeLed[0] == 1) {
                            for (int i = 0; i < LedTotal; i++) {
                                HoldTime[i] = rand() % 5 + 1;
                                ModeLed[i] = 0;
                                ModeTime[0] = 0;
                                LedData[i].DutyR = 0;
                                LedData[i].DutyG = 0;
                                LedData[i].DutyB = 0;
                            }
                            TempStep = 0;
                            HorseWaitTime = 0;
                        }
                        break;
                }
        }
    }

    /**
     * Runs a hue cycle that ignores the palette: one channel at a time ramps between 0 and the 240
     * peak in steps of 30, each new value entering at the last LED and moving toward LED 0.
     */
    private void Polar_Light() {
        if (Init) {
            Init = false;
            SpeedTime = 0;
            TempColor = 0;
            TempStep = 0;
            TempR = 0;
            TempG = 0;
            TempB = 0;
            TopR = FADE_LEVEL * 10 - 10;
            TopG = FADE_LEVEL * 10 - 10;
            TopB = FADE_LEVEL * 10 - 10;
            FadeR = 30;
            FadeG = 30;
            FadeB = 30;
            All_Color(0, 0, 0);
            ModeFirstFlag = true;
            return;
        }
        // The threshold is 0 while ModeFirstFlag is set, so the first call after reset acts at
        // once and fills the strip by repeating LedTotal times; afterwards it is 16, a step every
        // 17 calls.
        if (++SpeedTime > (ModeFirstFlag ? 0 : 16)) {
            SpeedTime = 0;
            int repeat = 1;
            if (ModeFirstFlag) {
                ModeFirstFlag = false;
                repeat = LedTotal;
            }
            for (int i = 0; i < repeat; i++) {
                // Phase order: R up (0), G up, R down, B up, G down, R up (5), B down, then back
                // to G up; from black this gives red, yellow, green, cyan, blue, magenta and red
                // again. The == tests rely on the peak being a multiple of the step: 240 = 8 * 30.
                switch (TempStep) {
                    case 0:
                    case 5:
                        if (TempR < TopR)
                            TempR += FadeR;
                        if (TempR == TopR)
                            TempStep++;
                        break;
                    case 1:
                        if (TempG < TopG)
                            TempG += FadeG;
                        if (TempG == TopG)
                            TempStep++;
                        break;
                    case 2:
                        if (TempR > 0)
                            TempR -= FadeR;
                        if (TempR == 0)
                            TempStep++;
                        break;
                    case 3:
                        if (TempB < TopB)
                            TempB += FadeB;
                        if (TempB == TopB)
                            TempStep++;
                        break;
                    case 4:
                        if (TempG > 0)
                            TempG -= FadeG;
                        if (TempG == 0)
                            TempStep++;
                        break;
                    case 6:
                        if (TempB > 0)
                            TempB -= FadeB;
                        if (TempB == 0)
                            TempStep = 1;
                        break;
                }
                // Shifts toward LED 0 and writes the new value at the end, the opposite direction
                // to Roll and Ripple.
                for (int j = 0; j < (LedTotal - 1); j++) {
                    LedData[j].DutyR = LedData[j + 1].DutyR;
                    LedData[j].DutyG = LedData[j + 1].DutyG;
                    LedData[j].DutyB = LedData[j + 1].DutyB;
                }
                LedData[LedTotal - 1].DutyR = TempR;
                LedData[LedTotal - 1].DutyG = TempG;
                LedData[LedTotal - 1].DutyB = TempB;
            }
        }
    }

    /**
     * Same hue cycle as Polar_Light with steps of 60, so each ramp takes 4 steps (240 = 4 * 60);
     * its reset leaves TempStep as it is, so the phase continues from its current value, and skips
     * blanking when ModeSynFlag is set.
     */
    private void Color_Show() {
        if (Init) {
            Init = false;
            SpeedTime = 0;
            TempR = 0;
            TempG = 0;
            TempB = 0;
            TopR = FADE_LEVEL * 10 - 10;
            TopG = FADE_LEVEL * 10 - 10;
            TopB = FADE_LEVEL * 10 - 10;
            FadeR = 60;
            FadeG = 60;
            FadeB = 60;
            if (!ModeSynFlag)
                All_Color(0, 0, 0);
            ModeSynFlag = false;
            ModeFirstFlag = true;
            return;
        }
        if (++SpeedTime > (ModeFirstFlag ? 0 : 16)) {
            SpeedTime = 0;
            int repeat = 1;
            if (ModeFirstFlag) {
                ModeFirstFlag = false;
                repeat = LedTotal;
            }
            // As in Polar_Light, the first step repeats LedTotal times so the strip fills at once.
            for (int i = 0; i < repeat; i++) {
                switch (TempStep) {
                    case 0:
                    case 5:
                        if (TempR < TopR)
                            TempR += FadeR;
                        if (TempR == TopR)
                            TempStep++;
                        break;
                    case 1:
                        if (TempG < TopG)
                            TempG += FadeG;
                        if (TempG == TopG)
                            TempStep++;
                        break;
                    case 2:
                        if (TempR > 0)
                            TempR -= FadeR;
                        if (TempR == 0)
                            TempStep++;
                        break;
                    case 3:
                        if (TempB < TopB)
                            TempB += FadeB;
                        if (TempB == TopB)
                            TempStep++;
                        break;
                    case 4:
                        if (TempG > 0)
                            TempG -= FadeG;
                        if (TempG == 0)
                            TempStep++;
                        break;
                    case 6:
                        if (TempB > 0)
                            TempB -= FadeB;
                        if (TempB == 0)
                            TempStep = 1;
                        break;
                }
                for (int j = 0; j < (LedTotal - 1); j++) {
                    LedData[j].DutyR = LedData[j + 1].DutyR;
                    LedData[j].DutyG = LedData[j + 1].DutyG;
                    LedData[j].DutyB = LedData[j + 1].DutyB;
                }
                LedData[LedTotal - 1].DutyR = TempR;
                LedData[LedTotal - 1].DutyG = TempG;
                LedData[LedTotal - 1].DutyB = TempB;
            }
        }
    }

    /**
     * Seeds one Random on first use with the current RndSeed, then adds 17 to RndSeed and returns
     * nextInt(RndSeed), a value from 0 to RndSeed - 1. The bound grows with each draw: starting
     * from a seed of 0 the first call returns 0 to 16, the next 0 to 33. Callers narrow the result
     * with %.
     */
    private int rand() {
        if (random == null)
            random = new Random(RndSeed);
        RndSeed += 17;
        // If the addition overflows to zero or below, the bound restarts at 17, keeping the
        // argument to nextInt positive.
        if (RndSeed <= 0) {
            RndSeed = 17;
        }
        return random.nextInt(RndSeed);

    }

    /**
     * Sets every LED to one color; & 0xFF keeps the low byte, so 300 becomes 44.
     */
    private void All_Color(int r, int g, int b) {
        int i;
        for (i = 0; i < LedTotal; i++) {
            LedData[i].DutyR = r & 0xFF;
            LedData[i].DutyG = g & 0xFF;
            LedData[i].DutyB = b & 0xFF;
        }
    }

    /**
     * Settings for the effect variants: Len is how many LEDs Blink flashes per burst (0 meaning
     * 1), AllLedCnt the strip length, and PreLedCnt the wait in steps before the non-zero
     * HorseOrder variants start, also used as a bound in Flower_Bloom's fill.
     */
    static class HorseInfo {
        int AllLedCnt;
        int PreLedCnt;
        int Len;
    }
}
