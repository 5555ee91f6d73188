/*
 * Supplies dot positions and LED index tables for several map types, all on a 660 by 1233
 * coordinate plane. A map type number goes through getMapInfoIndex to a layout index from 0 to 4,
 * and each getter switches on that index. getBasePointMap gives dot positions, getVerticalFreshMap
 * a grid of consecutive indices, getLedTotal the count, and the two fixed tables exist only for
 * layout 0. Layout 0 returns the hard-coded TREE_MAP list shared by every caller, while the other
 * layouts are rebuilt by createBaseMap with random jitter on each call. For every layout the dot
 * count, the LED total and the number of cells in the fresh map agree: 78, 72, 216, 108 and 216.
 */
package com.galderio.wifi.utils;

import android.graphics.Color;

import com.galderio.wifi.data.Dot;

import java.util.ArrayList;

public class treeConstant {

    public static final int MAP1_ORIGIN_WIDTH = 660;
    public static final int MAP1_ORIGIN_HEIGHT = 1233;
    /**
     * Integer division runs before the float conversion, so this is 616f rather than 616.5f;
     * createBaseMap centres its rows on it.
     */
    private static final float Y_CENTER = MAP1_ORIGIN_HEIGHT / 2;
    private static final float X_CENTER = (MAP1_ORIGIN_WIDTH / 2f);
    /**
     * Column and row spacing used only by createBaseMap; TREE_MAP has fixed coordinates and
     * ignores these.
     */
    private static final float HORIZONTAL_DISTANCE = 50f;
    private static final float VERTICAL_DISTANCE = 35f;
    private static final float INNER_CIRCLE_RADIUS = 12f;
    private static final float OUTER_CIRCLE_RADIUS = 13f;
    private static final float ARC_WIDTH = 2f;
    private static final int DEFAULT_COLOR = Color.BLACK;

    private static float getXRandOffset() {
        // Uniform horizontal jitter in [-7, 7) added to each generated dot.
        return (float) ((Math.random() * 2 - 1) * 7);
    }

    private static float getYRandOffset() {
        // Vertical jitter in [-3.5, 3.5), a tenth of the row spacing either way, so a jittered dot
        // stays close to its row.
        return (float) ((Math.random() * 2 - 1) * (VERTICAL_DISTANCE / 10));
    }

    /**
     * Layout 0: 78 dots in 12 rows shrinking from 12 to 1, rows about 74 units apart, with
     * neighbours alternating 9 units up and down. The bottom row runs left to right and the next
     * one right to left, so list order follows a snake path. getBasePointMap hands out this one
     * instance, so a caller's change to it is seen by all later callers.
     */
    private static final ArrayList<Dot> TREE_MAP = new ArrayList<Dot>() {
        {
            add(new Dot(36f, 988f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(91f, 979f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(142f, 988f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(197f, 979f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(248f, 988f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(303f, 979f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(354f, 988f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(409f, 979f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(460f, 988f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(515f, 979f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(566f, 988f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(621f, 979f, 22, 23, 2, DEFAULT_COLOR));
            //Floor 2
            add(new Dot(584f, 914f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(531f, 905f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(478f, 914f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(425f, 905f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(372f, 914f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(319f, 905f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(266f, 914f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(213f, 905f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(160f, 914f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(107f, 905f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(54f, 914f, 22, 23, 2, DEFAULT_COLOR));
            //Floor 3
            add(new Dot(91f, 840f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(142f, 831f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(197f, 840f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(248f, 831f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(303f, 840f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(354f, 831f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(409f, 840f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(460f, 831f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(515f, 840f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(566f, 831f, 22, 23, 2, DEFAULT_COLOR));
            //Floor 4
            add(new Dot(531f, 766f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(478f, 757f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(425f, 766f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(372f, 757f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(319f, 766f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(266f, 757f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(213f, 766f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(160f, 757f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(107f, 766f, 22, 23, 2, DEFAULT_COLOR));
            //Floor 5
            add(new Dot(142f, 692f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(197f, 683f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(248f, 692f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(303f, 683f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(354f, 692f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(409f, 683f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(460f, 692f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(515f, 683f, 22, 23, 2, DEFAULT_COLOR));
            //Floor 6
            add(new Dot(478f, 618f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(425f, 609f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(372f, 618f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(319f, 609f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(266f, 618f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(213f, 609f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(160f, 618f, 22, 23, 2, DEFAULT_COLOR));
            //Floor 7
            add(new Dot(197f, 544f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(248f, 535f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(303f, 544f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(354f, 535f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(409f, 544f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(460f, 535f, 22, 23, 2, DEFAULT_COLOR));
            //Floor 8
            add(new Dot(425f, 470f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(372f, 461f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(319f, 470f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(266f, 461f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(213f, 470f, 22, 23, 2, DEFAULT_COLOR));
            //Floor 9
            add(new Dot(248f, 396f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(303f, 387f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(354f, 396f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(409f, 387f, 22, 23, 2, DEFAULT_COLOR));
            //Floor 10
            add(new Dot(372f, 322f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(319f, 313f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(266f, 322f, 22, 23, 2, DEFAULT_COLOR));
            //Floor 11
            add(new Dot(303f, 248f, 22, 23, 2, DEFAULT_COLOR));
            add(new Dot(354f, 239f, 22, 23, 2, DEFAULT_COLOR));
            //Floor 12
            add(new Dot(319f, 174f, 22, 23, 2, DEFAULT_COLOR));
        }
    };


    /**
     * Layout 0 is a triangle with rows from 12 down to 1 (78 cells), and the others are full
     * rectangles. For example, layout 2 is 24 rows of 9, giving 216 cells, which matches
     * getLedTotal. Unmapped types get null.
     */
    static int[][] getVerticalFreshMap(int mapType) {
        switch (getMapInfoIndex(mapType)) {
            case 0:
                return createVerticalFreshMap(12,12,true);
            case 1:
                return createVerticalFreshMap(6,12,false);
            case 2:
                return createVerticalFreshMap(24,9,false);
            case 3:
                return createVerticalFreshMap(9,12,false);
            case 4:
                return createVerticalFreshMap(18,12,false);
            default:
                return null;
        }
    }


    /**
     * Only layout 0 has this table; every other map type gets null, so callers must check.
     */
    static int[][] getLeft_triangle(int mapType) {
        switch (getMapInfoIndex(mapType)) {
            case 0:
                return LEFT_TRIANGLE_MAP0;
            default:
                return null;
        }
    }

    /**
     * As with getLeft_triangle, only layout 0 has a table and everything else gets null.
     */
    static int[][] getCenter_anc(int mapType) {
        switch (getMapInfoIndex(mapType)) {
            case 0:
                return CENTER_ANC_MAP0;
            default:
                return null;
        }
    }
    /**
     * Each count equals the dots getBasePointMap builds for that layout. Unknown map types fall to
     * the default of 78 instead of null, unlike the other getters.
     */
    static int getLedTotal(int mapType) {
        switch (getMapInfoIndex(mapType)) {
            case 0:
                return 78;
            case 1:
                return 72;
            case 2:
            case 4:
                return 216;
            case 3:
                return 108;
            default:
                return 78;
        }
    }

    /**
     * Only rows 3 to 5 can match; lower rows and any row past 5 never do. col is createBaseMap's
     * original column index. Layout 1 keeps columns 18 to 29, and 18 is a multiple of 6, so col
     * mod 6 equals the kept column's position mod 6. Row 3 marks 2 cells (18, 24), row 4 marks 6,
     * and row 5 marks 10.
     */
    private static boolean isDummyDot(int row, int col){
        if (row<3) return false;
        int colMod = col%6;
        if (row == 3) return colMod == 0;
        if (row == 4) return colMod == 1 || colMod == 4 || colMod == 5;
        if (row == 5) return colMod != 3;
        return false;
    }

    /**
     * Layout 1 asks for 48 columns, but createBaseMap keeps only the middle 12, giving 6 x 12 = 72
     * dots; layouts 3 and 4 likewise keep 12 of 24.
     */
    public static ArrayList<Dot> getBasePointMap(int mapType) {
        switch (getMapInfoIndex(mapType)) {
            case 0:
               return TREE_MAP;
            case 1:
                return createBaseMap(6, 48,true);
            case 2:
                return createBaseMap(24, 9,false);
            case 3:
                return createBaseMap(9, 24,false);
            case 4:
                return createBaseMap(18, 24,false);
            default:
                return null;
        }
    }

    private static ArrayList<Dot> createBaseMap(int height, int width, boolean removeDummy) {
        // Centre indices can be fractional. For height 6 the centre is 2.5, so row 0 sits at 616 -
        // 2.5 * 35 = 528.5.
        float centerHeightIndex = (float) (height-1)/2;
        float centerWidthIndex = (float) (width-1)/2;
        int widthReduceLeft;
        int widthReduceRight;
        // Widths over 12 are trimmed to the middle 12 columns; for width 48 the bounds are 18 and
        // 29, keeping j = 18..29. For width 12 or less the bounds are never read, because the skip
        // test checks width > 12 first.
        if (width>12) {
            widthReduceLeft = (width-12)/2;
            widthReduceRight = width-widthReduceLeft-1;
        } else {
            widthReduceLeft = 256;
            widthReduceRight =0;
        }
        ArrayList<Dot> dotMap = new ArrayList<>();
        for (int i = 0; i < height; i++) {
            float yPos = Y_CENTER + (i-centerHeightIndex) * VERTICAL_DISTANCE;
            for (int j = 0; j < width; j++) {
                if (width>12 && (j<widthReduceLeft || j>widthReduceRight)){
                    continue;
                }
                // Odd rows run in the opposite direction
                float xPos;
                if (i%2 == 0) {
                    // Positions use the full width's centre, so the kept columns stay centred. For
                    // width 48 the centre is 23.5, so j = 18 gives x = 330 - 50 * 5.5 = 55 and j =
                    // 29 gives 605; odd rows mirror this.
                    xPos = X_CENTER + HORIZONTAL_DISTANCE * (j - centerWidthIndex);
                } else {
                    xPos = X_CENTER - HORIZONTAL_DISTANCE * (j - centerWidthIndex) ;
                }
                Dot dot = new Dot(xPos + getXRandOffset(), yPos + getYRandOffset(), INNER_CIRCLE_RADIUS, OUTER_CIRCLE_RADIUS, ARC_WIDTH, DEFAULT_COLOR);
                // Dummy cells are still added with radius1 zeroed, so list size and order keep
                // matching the LED numbering; only layout 1 passes removeDummy.
                if (removeDummy && isDummyDot(i, j)) dot.radius1 = 0;
                dotMap.add(dot);
            }
        }
        return dotMap;
    }

    /**
     * One running counter spans all rows, so each row starts where the previous one ended. In the
     * 12-row triangle, row 0 holds 0..11, row 1 holds 12..22, and the last row holds 77. With
     * isTriangle, mapWidth must be at least rowQuanlity - 1, or the row array size goes negative
     * and allocation throws.
     */
    private static int[][] createVerticalFreshMap(int rowQuanlity, int mapWidth, boolean isTriangle){
        int[][] verticalFreshMap = new int[rowQuanlity][];
        int index = 0;
        for (int i =0;i<rowQuanlity;i++){
            if (isTriangle){
                verticalFreshMap[i] = new int[mapWidth-i];
            } else {
                verticalFreshMap[i] = new int[mapWidth];
            }
            for (int j=0;j<verticalFreshMap[i].length;j++){
                verticalFreshMap[i][j] = index;
                index++;
            }
        }
        return verticalFreshMap;
    }

    /**
     * Several map type numbers share layout 0. Any number not listed, 3 included, gives -1, which
     * each getter's default branch handles.
     */
    private static int getMapInfoIndex(int mapTypeNum){
        switch (mapTypeNum) {
            case 8:
            case 9:
            case 10:
            case 1:
            case 2:
                return 0;
            case 4:
                return 1;
            case 5:
                return 2;
            case 6:
                return 3;
            case 7:
                return 4;
            default:
                return -1;
        }
    }

    /**
     * Twelve rows of 12 down to 1 values, the same row shape as layout 0's fresh map, with values
     * in layout 0's index range 0 to 77.
     */
    private static final int[][] LEFT_TRIANGLE_MAP0 = {
            {77, 75, 74, 68, 67, 57, 56, 42, 41, 23, 22, 0},
            {1, 21, 24, 40, 43, 55, 58, 66, 69, 73, 76},
            {72, 70, 65, 59, 54, 44, 39, 25, 20, 2},
            {3, 19, 26, 38, 45, 53, 60, 64, 71},
            {63, 61, 52, 46, 37, 27, 18, 4},
            {5, 17, 28, 36, 47, 51, 62},
            {50, 48, 35, 29, 16, 6},
            {7, 15, 30, 34, 49},
            {33, 31, 14, 8},
            {9, 13, 32},
            {12, 10},
            {11},
    };

    /**
     * 26 groups of uneven size, 78 entries in all, with values in layout 0's index range 0 to 77.
     */
    private static final int[][] CENTER_ANC_MAP0 = {
            {46,47,48,49},
            {50},
            {51,62},
            {52,61},
            {63},
            {60,64,70,71,72},
            {53,59,65,69,73,75,76,77},
            {66,68,74},
            {58,67},
            {54,57},
            {45,55},
            {56},
            {42,43,44},
            {40,41},
            {23},
            {0,21,22,24,39},
            {1,2,20,25,38},
            {3,19,26},
            {4,18},
            {5,17,27,37},
            {6,16,28},
            {7,8,15},
            {9,10,14,29},
            {11,12,13,30,31,36},
            {32,35},
            {33,34},
    };
}
