/*
 * Holds a light map and a lighting schema made of scenes, edits per-light colors in those scenes,
 * and can cycle through the scenes on a background thread. A schema is either created fresh,
 * static with 2 scenes or dynamic with 24, or deserialized from a file. saveSchema writes it back
 * using Java serialization. Edits and the play thread's scene advance take the write lock, while
 * genColorArray takes the read lock; outside readers should bracket their reads with setReadLock
 * and setReadUnLock. When the map or schema is missing, most methods fall back to false, 0, -1 or
 * null.
 */
package com.galderio.wifi.utils;

import android.graphics.Color;

import com.galderio.wifi.data.Coordinate;
import com.galderio.wifi.data.LightMap;
import com.galderio.wifi.data.LightSchema;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SchemaManager {
    public static final byte SCHEMA_STATIC  = 0;    // 静态方案
    public static final byte SCHEMA_DYNAMIC = 1;    // 动态方案，包含若干个状态，依次呈现，达到动画效果。

    @Retention(RetentionPolicy.SOURCE)
    @interface SchemaType {}

    public static final byte LIGHT_FADEOUT = 0;     // 渐灭样式
    public static final byte LIGHT_SPARKLE = 1;     // 闪烁样式，适用于动态方案

    @Retention(RetentionPolicy.SOURCE)
    public @interface LightColorStyle {}

    // 静态方案提供的状态数量。动态方案提供的状态数量。
    private static final byte staticScenes  = 2;
    /**
     * A schema with more than 2 scenes counts as dynamic throughout the class.
     */
    private static final byte dynamicScenes = 24;

    private LightMap mLightMap;
    private LightSchema mLightSchema;
    private int         mLightTotal;

    /**
     * Guards the schema's scene contents and its current index, which the play thread and the
     * editors both touch.
     */
    private ReadWriteLock perodicRwLock = new ReentrantReadWriteLock();
    private Thread playThread;
    /**
     * Declared volatile so the play loop sees the write from stopSchema without holding a lock.
     */
    private volatile boolean isPlaying     = false;
    /**
     * Reused output buffer for genColorArray, sized mLightTotal on first use.
     */
    private int[] tmpColorArray   = null;

    public SchemaManager(@SchemaType int type, LightMap lightMap, int lightTotal)
    {
        mLightTotal = lightTotal;
        mLightMap   = lightMap;
        // createSchema leaves mLightSchema null for any type other than the two constants.
        createSchema(type);
    }

    public SchemaManager(@SchemaType int type, String mapPath, int lightTotal)
    {
        mLightTotal = lightTotal;
        mLightMap   = LightMap.loadFromFile(mapPath);
        createSchema(type);
    }

    public SchemaManager(String schemaPath, String mapPath, int lightTotal)
    {
        mLightTotal = lightTotal;
        mLightMap = LightMap.loadFromFile(mapPath);
        // If loading fails, the exception is only printed and mLightSchema stays null, so the edit
        // and play methods then do nothing.
        loadSchema(schemaPath);
    }

    @Override
    public void finalize() {
        if (isPlaying) {
            stopSchema();
        }
    }


    private void createSchema(@SchemaType int type) {
        switch (type) {
            case SCHEMA_STATIC:
                // Static schemas use the slower 500 interval from GloveBox, dynamic ones the 100
                // interval.
                mLightSchema = new LightSchema(staticScenes, GloveBox.SCHEMA_INTERVAL2);
                break;
            case SCHEMA_DYNAMIC:
                mLightSchema = new LightSchema(dynamicScenes, GloveBox.SCHEMA_INTERVAL1);
                break;
        }
    }

    public boolean saveSchema(String filePath) {
        try (FileOutputStream fos = new FileOutputStream(new File(filePath));
             ObjectOutputStream objOutStream = new ObjectOutputStream(fos)) {
            // Only the schema is written; the map is stored and loaded separately by its own path.
            objOutStream.writeObject(mLightSchema);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void loadSchema(String filePath){
        try (FileInputStream fis = new FileInputStream(new File(filePath));
             ObjectInputStream objInStream = new ObjectInputStream(fis)) {
            mLightSchema = (LightSchema) objInStream.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getMapWidth() {
        return (mLightMap != null) ? mLightMap.getWidth() : 0;
    }

    public int getMapHeight() {
        return (mLightMap != null) ? mLightMap.getHeight() : 0;
    }

    public int getInterval() {
        return (null == mLightSchema) ? -1 : mLightSchema.getInterval();
    }

    public Coordinate getLightCoord(short lightID){
        return (mLightMap == null) ? null : mLightMap.getLight(lightID);
    }

    public Set<Short> getLights() {
        return (null == mLightMap) ? null : mLightMap.getLights();
    }

    public Map<Short, Integer> getLightColors() {
        return (null == mLightSchema) ? null : mLightSchema.getLightColors();
    }

    public void setReadLock() {
        perodicRwLock.readLock().lock();
    }
    public void setReadUnLock() {
        perodicRwLock.readLock().unlock();
    }
    private void setWriteLock() {
        perodicRwLock.writeLock().lock();
    }
    private void setWriteUnLock() {
        perodicRwLock.writeLock().unlock();
    }

    public boolean setLightColor(int x, int y, int radius, int color, @LightColorStyle int style){
        if (null == mLightMap) {
            return false;
        }
        // Picks the lights within radius of (x, y). An empty or null set returns false without
        // touching the schema.
        Set<Short> lights = mLightMap.getLights(x, y, radius);
        return (null != lights && lights.size() > 0) ?
                setLightColor(lights, color, style) : false;
    }

    private boolean setLightColor(Set<Short> lights, int color, @LightColorStyle int style){
        if (null == mLightSchema) {
            return false;
        }
        setWriteLock();

        switch (style) {
            case LIGHT_FADEOUT:
                int senceCount = mLightSchema.getSenceCount();
                // A static schema gets the same color in every scene, so the light shows steadily.
                if (senceCount <= staticScenes) {
                    //使灯光颜色不渐灭
                    for (int i = 0; i < senceCount; i++) {
                        mLightSchema.setLightColor(lights, color, i);
                    }
                } else {
                    // The 12 fade steps fill consecutive scenes from the current one and wrap
                    // around; e.g. with 24 scenes and current index 20 they fill 20..23, then
                    // 0..7.
                    int[] colorArray  = calFadeOutColor(color);
                    int startSenceIdx = mLightSchema.getCurSceneIdx();
                    //使灯光颜色渐灭
                    for (int i = 0, senceIdx = startSenceIdx; i < colorArray.length; i++)   {
                        mLightSchema.setLightColor(lights, colorArray[i], senceIdx);
                        senceIdx = (senceIdx+1)%senceCount;
                    }
                }
                break;
            case LIGHT_SPARKLE:
                int startSenceIdx = mLightSchema.getCurSceneIdx();
                int senceNum = mLightSchema.getSenceCount();
                // Lit and transparent alternate scene by scene from the current index, covering
                // each scene once; e.g. in a 2-scene schema the current scene is lit and the other
                // is dark.
                for (int i = 0, senceIdx = startSenceIdx; i<senceNum; i++) {
                    if (i%2 == 0) {     //奇数次亮灯效果
                        mLightSchema.setLightColor(lights, color, senceIdx);
                    } else {    //偶数次灭灯效果
                        mLightSchema.setLightColor(lights, Color.TRANSPARENT, senceIdx);
                    }
                    senceIdx = (senceIdx+1) % senceNum;
                }
                break;
        }
        setWriteUnLock();
        return true;
    }

    public boolean deleteLightColor(int x, int y, int radius){
        if (null == mLightSchema || null == mLightMap) {
            return false;
        }

        // The write lock is reentrant, so the helper can take it again. Each lock has a matching
        // unlock on every return path.
        setWriteLock();
        Set<Short> lights = mLightMap.getLights((short) x, (short) y, radius);
        if (null != lights && lights.size()>0){
            boolean ret = deleteLightColor(lights);
            setWriteUnLock();
            return ret;
        }
        setWriteUnLock();
        return false;
    }

    private boolean deleteLightColor(Set<Short> lights){
        if (null == mLightSchema){
            return false;
        }
        setWriteLock();
        int curSceneIdx = 0;

        int senceCount = mLightSchema.getSenceCount();
        // A dynamic schema loses the colors only in its current scene. A static one clears them
        // from all scenes and always reports true.
        if (senceCount > staticScenes) {
            curSceneIdx = mLightSchema.getCurSceneIdx();
            boolean delFlag = mLightSchema.deleteLightColor(lights, curSceneIdx);
            setWriteUnLock();
            return delFlag;
        } else {
            for (int idx = 0; idx < senceCount; idx++) {
                mLightSchema.deleteLightColor(lights, idx);
            }
            setWriteUnLock();
            return true;
        }
    }

    // 是否为静态方案。
    public boolean isStaticScenes() {
        return (null != mLightSchema && mLightSchema.getSenceCount() <= staticScenes);
    }

    // 获取该方案的控制器组号。
    public int getGroup() {
        return (null == mLightSchema) ? 0 : mLightSchema.getGroup();
    }

    public void setGroup(int group) {
        if (null == mLightSchema) {
            return;
        }
        mLightSchema.setGroup(group);
    }

    public void playSchema(){
        if ( null != mLightSchema && !isPlaying) {
            // The flag is set before the thread starts, so a second call made while playing does
            // nothing.
            isPlaying = true;
            playThread = new Thread() {
                @Override
                public void run() {
                    while (isPlaying) {
                        try {
                            long startTime = System.currentTimeMillis();
                            // The index moves forward and wraps to 0 past the last scene; e.g. 23
                            // becomes 0 with 24 scenes.
                            setWriteLock();
                            int curSceneIdx = mLightSchema.getCurSceneIdx();
                            mLightSchema.setCurSceneIdx(curSceneIdx+1);
                            if (mLightSchema.getCurSceneIdx() >= mLightSchema.getSenceCount()) {
                                mLightSchema.setCurSceneIdx(0);
                            }
                            setWriteUnLock();

                            long endTime  = System.currentTimeMillis();
                            long elapseTime = endTime - startTime;
                            // Sleeping only for the rest of the interval keeps scene changes about
                            // one interval apart, even when the lock wait took time.
                            if (mLightSchema.getInterval() > elapseTime) {
                                Thread.sleep(mLightSchema.getInterval() - elapseTime);
                            }
                        } catch (Exception e) {
                            // An interrupt from stopSchema lands here, after which the loop
                            // rechecks isPlaying and ends.
                            e.printStackTrace();
                        }
                    }
                }
            };
            playThread.start();
        }
    }

    public void stopSchema() {
        if (null == mLightSchema) {
            return;
        }
        // Clearing the flag ends the loop, and the interrupt wakes a sleeping thread so it exits
        // without waiting out the interval.
        isPlaying = false;
        if (playThread != null){
            playThread.interrupt();
        }
    }

    /**
     * Builds 12 colors. The first round(24/5) = 5 entries are full strength. Then increase =
     * round(7*5/4) = 9, and steps 1..7 scale each channel by (9 - step)/9, from 8/9 down to 2/9;
     * e.g. red 255 fades 226, 198, ... 56. Integer division rounds down, and Color.rgb makes every
     * result opaque.
     */
    private int[] calFadeOutColor(int color){
        final int COLOR_NUM = 12;
        int[] colorArray = new int[COLOR_NUM];
        final int MAX_LEVEL = 2;
        for (int idx = 0; idx < Math.round(COLOR_NUM*2.0f /(MAX_LEVEL+3)) ; idx++){
            colorArray[idx] = color;
        }
        final int FADE_TIMES = 5;
        int start = Math.round(COLOR_NUM*2.0f /(MAX_LEVEL+3));
        int increase = Math.round((COLOR_NUM - start) * FADE_TIMES / 4.0f);
        int red = Color.red(color);
        int gre = Color.green(color);
        int blu = Color.blue(color);
        for (int idx = start, step = 1; idx < COLOR_NUM; idx++, step++) {
            int tmp = increase - step;
            colorArray[idx] = Color.rgb(red * tmp / increase, gre * tmp / increase, blu * tmp / increase);
        }
        return colorArray;
    }

    // 用于提供的Color数组
    public int[] genColorArray(){
        // The buffer is shared between calls, so the caller must finish with one result before the
        // next call overwrites it.
        if (null == mLightSchema) return new int[0];
        if (null == tmpColorArray){
            tmpColorArray = new int[mLightTotal];
        } else {
            Arrays.fill(tmpColorArray, 0);
        }

        setReadLock();
        Map<Short, Integer> lightCols;
        lightCols = mLightSchema.getLightColors();
        // Light IDs index the array directly and must lie in 0..mLightTotal-1. Lights without a
        // color stay 0.
        if (lightCols.size() > 0) {
            Iterator it = lightCols.keySet().iterator();
            while (it.hasNext()) {
                Integer color;
                short lightID = (Short) it.next();
                if (null != (color = lightCols.get(lightID))) {
                    tmpColorArray[lightID] = color;
                }
            }
        }
        setReadUnLock();
        return tmpColorArray;
    }
}
