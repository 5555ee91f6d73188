/*
 * Supplies fixed LED layouts: getMapInfoIndex turns a designId into a layout index, and every
 * getter switches on that index. getBasePointMap returns dot positions, either the shared
 * hand-placed 78-dot TREE_MAP or a newly generated serpentine grid with random jitter.
 * getVerticalFreshMap numbers the same dots row by row, so index k refers to the k-th entry of
 * that list. The triangle and center index groupings exist only for layout 0, and getLedTotal
 * gives the dot count each layout produces.
 */
package com.test.utils;

import com.test.data.Dot;

import java.util.ArrayList;

public class treeConstant {

    /**
     * Uniform jitter in [-7, 7) added to each generated dot's x, so generated dots are not exactly
     * aligned; a new value is drawn on every call.
     */
    private static float getXRandOffset() {
        return (float) ((Math.random() * 2 - 1) * 7.0);
    }

    /**
     * Same as the x jitter, but in [-3.5, 3.5), half the x range.
     */
    private static float getYRandOffset() {
        return (float) ((Math.random() * 2 - 1) * 3.5);
    }


    /**
     * Generated dots get these two values in the constructor positions where TREE_MAP passes 22
     * and 23.
     */
    private static final float INNER_CIRCLE_RADIUS = 12;

    private static final float OUTER_CIRCLE_RADIUS = 13;

    /**
     * X_CENTER is half of MAP1_ORIGIN_WIDTH (660); createBaseMap centres every generated grid on
     * X_CENTER and Y_CENTER.
     */
    private static final float X_CENTER = 330;

    private static final float Y_CENTER = 616;

    /**
     * Spacing between neighbouring generated columns, with VERTICAL_DISTANCE as the spacing
     * between rows.
     */
    private static final float HORIZONTAL_DISTANCE = 50;

    private static final float VERTICAL_DISTANCE = 35;

    private static final int DEFAULT_COLOR = 0xFF000000;

    private static final float ARC_WIDTH = 2;


    public static final int MAP1_ORIGIN_WIDTH = 660;
    public static final int MAP1_ORIGIN_HEIGHT = 1233;
    public static final int FADE_LEVEL = 15;

    // 树形方案的固定灯珠坐标
    private static final ArrayList<Dot> TREE_MAP = new ArrayList<Dot>() {{
        // 78 dots in 12 rows of 12 down to 1, bottom row first. Rows alternate direction (this one
        // left to right, the next right to left), and y alternates between two values within a
        // row. That order is what getVerticalFreshMap(12, 12, true) numbers 0..77. The list is one
        // shared instance built by a double-brace anonymous subclass, so a change any caller makes
        // to it is seen by every later caller.
        add(new Dot(36, 988, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(91, 979, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(142, 988, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(197, 979, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(248, 988, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(303, 979, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(354, 988, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(409, 979, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(460, 988, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(515, 979, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(566, 988, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(621, 979, 22, 23, ARC_WIDTH, DEFAULT_COLOR));

        add(new Dot(584, 914, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(531, 905, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(478, 914, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(425, 905, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(372, 914, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(319, 905, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(266, 914, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(213, 905, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(160, 914, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(107, 905, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(54, 914, 22, 23, ARC_WIDTH, DEFAULT_COLOR));

        add(new Dot(91, 840, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(142, 831, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(197, 840, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(248, 831, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(303, 840, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(354, 831, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(409, 840, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(460, 831, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(515, 840, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(566, 831, 22, 23, ARC_WIDTH, DEFAULT_COLOR));

        add(new Dot(531, 766, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(478, 757, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(425, 766, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(372, 757, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(319, 766, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(266, 757, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(213, 766, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(160, 757, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(107, 766, 22, 23, ARC_WIDTH, DEFAULT_COLOR));

        add(new Dot(142, 692, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(197, 683, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(248, 692, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(303, 683, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(354, 692, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(409, 683, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(460, 692, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(515, 683, 22, 23, ARC_WIDTH, DEFAULT_COLOR));

        add(new Dot(478, 618, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(425, 609, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(372, 618, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(319, 609, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(266, 618, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(213, 609, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(160, 618, 22, 23, ARC_WIDTH, DEFAULT_COLOR));

        add(new Dot(197, 544, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(248, 535, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(303, 544, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(354, 535, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(409, 544, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(460, 535, 22, 23, ARC_WIDTH, DEFAULT_COLOR));

        add(new Dot(425, 470, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(372, 461, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(319, 470, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(266, 461, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(213, 470, 22, 23, ARC_WIDTH, DEFAULT_COLOR));

        add(new Dot(248, 396, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(303, 387, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(354, 396, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(409, 387, 22, 23, ARC_WIDTH, DEFAULT_COLOR));

        add(new Dot(372, 322, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(319, 313, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(266, 322, 22, 23, ARC_WIDTH, DEFAULT_COLOR));

        add(new Dot(303, 248, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
        add(new Dot(354, 239, 22, 23, ARC_WIDTH, DEFAULT_COLOR));

        // Single top dot, index 77, the last of the 78 entries.
        add(new Dot(319, 174, 22, 23, ARC_WIDTH, DEFAULT_COLOR));
    }};


    /**
     * Twelve groups of TREE_MAP indices, sized 1 up to 12 for 78 entries in all. The first group
     * {11} is the right end of the bottom row.
     */
    private static final int[][] LEFT_TRIANGLE_MAP0 = {
            {11}, {12, 10}, {9, 13, 32}, {33, 31, 14, 8}, {7, 15, 30, 34, 49},
            {50, 48, 35, 29, 16, 6}, {5, 17, 28, 36, 47, 51, 62}, {63, 61, 52, 46, 37, 27, 18, 4},
            {3, 19, 26, 38, 45, 53, 60, 64, 71}, {72, 70, 65, 59, 54, 44, 39, 25, 20, 2},
            {1, 21, 24, 40, 43, 55, 58, 66, 69, 73, 76}, {77, 75, 74, 68, 67, 57, 56, 42, 41, 23, 22, 0}
    };

    /**
     * 26 groups of TREE_MAP indices with sizes from 1 to 8, returned as they are by getCenter_anc
     * for layout 0.
     */
    private static final int[][] CENTER_ANC_MAP0 = {
            {46, 47, 48, 49}, {50}, {51, 62}, {52, 61}, {63},
            {60, 64, 70, 71, 72}, {53, 59, 65, 69, 73, 75, 76, 77}, {66, 68, 74},
            {58, 67}, {54, 57}, {45, 55}, {56},
            {42, 43, 44}, {40, 41}, {23},
            {0, 21, 22, 24, 39}, {1, 2, 20, 25, 38}, {3, 19, 26}, {4, 18}, {5, 17, 27, 37},
            {6, 16, 28}, {7, 8, 15}, {9, 10, 14, 29}, {11, 12, 13, 30, 31, 36}, {32, 35}, {33, 34}
    };



    /**
     * Layout 0 returns the shared TREE_MAP itself. Layouts 1 to 4 build a new list with fresh
     * jitter on each call, so two calls give different positions, and an unknown designId yields
     * null. For example, layout 1 keeps 6 × 12 = 72 of a 6 × 48 grid, matching getLedTotal.
     */
    public static ArrayList<Dot> getBasePointMap(int designId) {
        int mapInfoIndex = getMapInfoIndex(designId);

        switch (mapInfoIndex) {
            case 0:
                return TREE_MAP;
            case 1:
                return createBaseMap(6, 48, true);
            case 2:
                return createBaseMap(24, 9, false);
            case 3:
                return createBaseMap(9, 24, false);
            case 4:
                return createBaseMap(18, 24, false);
        }
        return null;
    }

    /**
     * Rows of consecutive dot indices, e.g. layout 1 gives six rows 0–11, 12–23 … 60–71, while
     * layout 0 uses the shrinking triangle 12, 11 … 1. Each column count equals the columns
     * createBaseMap keeps for that layout, so every row here lines up with one generated row.
     * Unknown designIds give null.
     */
    public static int[][] getVerticalFreshMap(int designId) {
        int mapInfoIndex = getMapInfoIndex(designId);

        switch (mapInfoIndex) {
            case 0:
                return createVerticalFreshMap(12, 12, true);
            case 1:
                return createVerticalFreshMap(6, 12, false);
            case 2:
                return createVerticalFreshMap(24, 9, false);
            case 3:
                return createVerticalFreshMap(9, 12, false);
            case 4:
                return createVerticalFreshMap(18, 12, false);
        }
        return null;
    }


    /**
     * Only layout 0 has this grouping; every other designId, including unknown ones, gets null.
     */
    public static int[][] getLeft_triangle(int designId) {
        int mapInfoIndex = getMapInfoIndex(designId);
        switch (mapInfoIndex) {
            case 0:
                return LEFT_TRIANGLE_MAP0;
        }
        return null;
    }

    /**
     * As with getLeft_triangle, any layout but 0 gets null.
     */
    public static int[][] getCenter_anc(int designId) {
        int mapInfoIndex = getMapInfoIndex(designId);
        switch (mapInfoIndex) {
            case 0:
                return CENTER_ANC_MAP0;
            default:
                return null;
        }
    }

    /**
     * Equals the size of the list getBasePointMap returns for the same layout, e.g. layout 3 keeps
     * 9 rows × 12 of 24 columns = 108. Unlike the other getters, an unknown designId falls back to
     * 78 instead of null.
     */
    static int getLedTotal(int designId) {
        int mapInfoIndex = getMapInfoIndex(designId);
        switch (mapInfoIndex) {
            case 0: return 78;
            case 1: return 72;
            case 2: return 216;
            case 3: return 108;
            case 4: return 216;
            default: return 78;
        }
    }

    /**
     * Marks dots in rows 3 to 5 as dummies, chosen by row (mod) and column (rule) modulo 6; rows
     * 0–2 and rows 6 and above have none. Row 3 marks rule % 6 == 0, row 4 marks 1, 4 and 5, and
     * row 5 marks all but 3. For layout 1's kept columns 18..29 that is 2, 6 and 10 dummies.
     */
    private static boolean isDummyDot(int mod, int rule) {
        if (mod < 3) {
            return false;
        }

        int modCol = rule % 6;
        if (mod == 3) {
            return modCol == 0;
        }

        if (mod == 4) {
            return modCol == 1 || modCol == 4 || modCol == 5;
        }

        // Reached only for mod 5 or above; any mod other than 5 returns false.
        return mod == 5 && modCol != 3;
    }

    /**
     * Builds dots centred on (X_CENTER, Y_CENTER) in serpentine order: even rows run left to right
     * and odd rows right to left, each dot with fresh jitter.
     */
    private static ArrayList<Dot> createBaseMap(int row, int column, boolean skipMod) {
        float startX, startY;
        // Offsets use the full column count even when columns are trimmed, so the kept middle
        // stays centred. For 48 columns, startX = 330 − 50 × 47 / 2 = −845, and kept j 18..29 lie
        // at 55..605, whose midpoint is 330.
        startY = Y_CENTER - VERTICAL_DISTANCE * (row - 1) / 2;
        startX = X_CENTER - HORIZONTAL_DISTANCE * (column - 1) / 2;

        int start, end;
        // For 48 columns, start = (48 − 12) / 2 = 18 and end = 48 − 18 − 1 = 29, keeping 12
        // columns when column − 12 is even. With 12 or fewer columns these values are never read,
        // because the skip test checks column > 12 first.
        if (column > 12) {
            start = (column - 12) / 2;
            end = column - start - 1;
        } else {
            start = 0x100;
            end = 0x00;
        }

        ArrayList<Dot> tempArray = new ArrayList<>();

        for (int i = 0; i < row; i++) {
            float heightPos = startY + VERTICAL_DISTANCE * i;
            for (int j = 0; j < column; j++) {
                // 宽度超过 12 列时只保留中间部分
                if (column > 12 && (j < start || j > end)) {
                    continue;
                }
                float widthPos;
                if (i % 2 == 0) {
                    widthPos = startX + HORIZONTAL_DISTANCE * j;
                } else {
                    // Mirroring with column − j − 1 keeps the trimmed range in place, since end =
                    // column − start − 1: j 18..29 map onto 29..18.
                    widthPos = startX + HORIZONTAL_DISTANCE * (column-j-1);
                }
                Dot tempdot = new Dot(widthPos+getXRandOffset(), heightPos+getYRandOffset(), INNER_CIRCLE_RADIUS, OUTER_CIRCLE_RADIUS, ARC_WIDTH, DEFAULT_COLOR);
                // isDummyDot receives the loop column j, not the mirrored position. A dummy dot is
                // still added, with radius1 at 0, so later indices do not shift against
                // getVerticalFreshMap.
                if (skipMod && isDummyDot(i, j)) {
                    tempdot.radius1 = 0f;
                }
                tempArray.add(tempdot);
            }
        }

        return tempArray;
    }

    /**
     * Numbers cells 0, 1, 2 … row by row. With hasTriangle, row i has column − i cells, so (12,
     * 12, true) gives 12 + 11 + … + 1 = 78. In that mode row must not exceed column + 1, or Java
     * throws NegativeArraySizeException.
     */
    private static int[][] createVerticalFreshMap(int row, int column, boolean hasTriangle) {
        int[][] map = new int[row][];
        int counter = 0;
        for (int i = 0; i < row; i++) {
            if (hasTriangle) {
                map[i] = new int[column - i];
            } else {
                map[i] = new int[column];
            }
            for (int j = 0; j < map[i].length; j++) {
                map[i][j] = counter;
                counter++;
            }
        }

        return map;
    }

    /**
     * Designs 1, 2, 8, 9 and 10 share layout 0, and 4 to 7 map to layouts 1 to 4. Any other value,
     * including 3, gives −1, which the getters turn into null (or 78 in getLedTotal).
     */
    private static int getMapInfoIndex(int designId) {
        switch (designId) {
            case 1:
            case 8:
            case 9:
            case 10:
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
}
