/*
 * Static tables for colour and mode pickers: five nested lists of packed colour ints, where each
 * inner list is one choice of one or more colours, plus methods that build label lists and mipmap
 * id lists. The lengths line up by index: colorList4, getSTs and getSTsResID each hold 29 entries,
 * colorList3, getShowText and getShowResID each hold 7, and colorList2 and getLA1Ts each hold 7.
 * Every getter builds a new ArrayList on each call, while the static lists are created once and
 * shared.
 */
package com.galderio.bluetooth.data;

import com.galderio.R;

import java.util.ArrayList;
import java.util.List;

public class ColorData {
    /**
     * Four one-colour choices. Every literal here and below has 0xFF as its top byte, so each one
     * is a negative Java int. final fixes only the reference; the lists stay mutable and are
     * shared by every caller.
     */
    public static final List<List<Integer>> colorList0 = new ArrayList<List<Integer>>(){
        {
            add(new ArrayList<Integer>(){{
                add(0xFFFAFEFE);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFE0000);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFF00FE00);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFF0000FE);
            }});
        }
    };
    /**
     * Fifteen choices, indices 0 to 14: four single colours, then six pairs, four triples and one
     * list of four.
     */
    public static final List<List<Integer>> colorList1 = new ArrayList<List<Integer>>(){
        {
            add(new ArrayList<Integer>(){{
                add(0xFFFAFEFE);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFE0000);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFF00FE00);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFF0000FE);
            }});

            add(new ArrayList<Integer>(){{
                add(0xFFFAFEFE);
                add(0xFFFE0000);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFAFEFE);
                add(0xFF00FE7F);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFAFEFE);
                add(0xFF0000FE);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFE0000);
                add(0xFF00FE7F);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFE0000);
                add(0xFF0000FE);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFF00FE7F);
                add(0xFF0000FE);
            }});

            add(new ArrayList<Integer>(){{
                add(0xFFFAFEFE);
                add(0xFFFE0000);
                add(0xFF00FE00);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFAFEFE);
                add(0xFFFE0000);
                add(0xFF0000FE);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFAFEFE);
                add(0xFF00FE00);
                add(0xFF0000FE);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFE0000);
                add(0xFF00FE00);
                add(0xFF0000FE);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFAFEFE);
                add(0xFFFE0000);
                add(0xFF00FE00);
                add(0xFF0000FE);
            }});
        }
    };

    /**
     * Seven choices: three single colours, three pairs and one triple. This is the same count and
     * order of sizes as the seven labels of getLA1Ts, which are three single names, three names
     * joined by one & and one joined by two.
     */
    public static final List<List<Integer>> colorList2 = new ArrayList<List<Integer>>(){
        {
            add(new ArrayList<Integer>(){{
                add(0xFFFE0000);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFF00FE00);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFF0000FE);
            }});

            add(new ArrayList<Integer>(){{
                add(0xFFFE0000);
                add(0xFF00FE00);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFE0000);
                add(0xFF0000FE);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFF00FE00);
                add(0xFF0000FE);
            }});

            add(new ArrayList<Integer>(){{
                add(0xFFFE0000);
                add(0xFF00FE00);
                add(0xFF0000FE);
            }});
        }
    };

    /**
     * Seven choices whose inner lists hold 3, 4, 3, 5, 3, 3 and 12 colours. Entries 0 to 5 equal
     * colorList4 entries 20 to 25, and entry 6 equals colorList4 entry 28. These are the same
     * positions that getShowText and getShowResID take from getSTs and getSTsResID; e.g. index 6
     * gives the 12-colour list, the label MultiColor and mipmap color29.
     */
    public static final List<List<Integer>> colorList3 = new ArrayList<List<Integer>>(){
        {
            add(new ArrayList<Integer>(){{
                add(0xFFFAFEFE);
                add(0xFF00FE00);
                add(0xFFFE0000);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFE0064);
                add(0xFFFE7C81);
                add(0xFFFB00FB);
                add(0xFFB5C900);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFF0000FE);
                add(0xFFFAFEFE);
                add(0xFFFE0000);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFB5C900);
                add(0xFFFE0000);
                add(0xFFFE6C00);
                add(0xFF00FE7F);
                add(0xFFFED700);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFB5C900);
                add(0xFF00FE7F);
                add(0xFF00FE00);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFF00FE00);
                add(0xFF9932FE);
                add(0xFFFE6C00);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFEFE00);
                add(0xFF00FBFB);
                add(0xFF9932FE);
                add(0xFFB5C900);
                add(0xFFFE0064);
                add(0xFFFED700);
                add(0xFF00FE7F);
                add(0xFFFE7C81);
                add(0xFFFE6C00);
                add(0xFF0000FE);
                add(0xFF00FE00);
                add(0xFFFE0000);
            }});
        }
    };

    /**
     * Twenty-nine choices: entries 0 to 15 hold one colour each, and entries 16 to 28 hold three
     * to twelve. This matches the 29 entries of getSTs and getSTsResID, so one index stays in
     * range for all three; e.g. index 28 gives the 12-colour list, MultiColor and color29.
     */
    public static final List<List<Integer>> colorList4 = new ArrayList<List<Integer>>(){
        {
            add(new ArrayList<Integer>(){{
                add(0xFFFE0000);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFF00FE00);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFF0000FE);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFE6C00);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFE7C81);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFF00FE7F);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFED700);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFE0064);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFB5C900);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFB00FB);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFF00FBFB);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFEFE00);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFF9932FE);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFAFEFE);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFE6FEFE);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFEFEE7);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFE0064);
                add(0xFFB5C900);
                add(0xFF00FE7F);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFE6C00);
                add(0xFFB5C900);
                add(0xFFFE0000);
                add(0xFF00FE00);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFB00FB);
                add(0xFFFE6C00);
                add(0xFFFED700);
                add(0xFFFE6C00);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFF0000FE);
                add(0xFF00FBFB);
                add(0xFFE6FEFE);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFAFEFE);
                add(0xFF00FE00);
                add(0xFFFE0000);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFE0064);
                add(0xFFFE7C81);
                add(0xFFFB00FB);
                add(0xFFB5C900);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFF0000FE);
                add(0xFFFAFEFE);
                add(0xFFFE0000);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFB5C900);
                add(0xFFFE0000);
                add(0xFFFE6C00);
                add(0xFF00FE7F);
                add(0xFFFED700);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFB5C900);
                add(0xFF00FE7F);
                add(0xFF00FE00);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFF00FE00);
                add(0xFF9932FE);
                add(0xFFFE6C00);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFEFE00);
                add(0xFFEFB32E);
                add(0xFFFE6C00);
                add(0xFFFE0000);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFE6C00);
                add(0xFF00FBFB);
                add(0xFF00FE00);
                add(0xFF0000FE);
            }});
            add(new ArrayList<Integer>(){{
                add(0xFFFEFE00);
                add(0xFF00FBFB);
                add(0xFF9932FE);
                add(0xFFB5C900);
                add(0xFFFE0064);
                add(0xFFFED700);
                add(0xFF00FE7F);
                add(0xFFFE7C81);
                add(0xFFFE6C00);
                add(0xFF0000FE);
                add(0xFF00FE00);
                add(0xFFFE0000);
            }});
        }
    };

    /**
     * Seven labels, built anew on each call; the list has the same length as colorList2, so any
     * index valid here is valid there.
     */
    public static List<String> getLA1Ts() {
        List<String> list =new ArrayList<>();
        list.add("Red");
        list.add("Green");
        list.add("Blue");
        list.add("Red&Green");
        list.add("Red&Blue");
        list.add("Green&Blue");
        list.add("Red&Green&Blue");
        return list;
    }
    /**
     * Twenty-nine labels, as many as colorList4 and getSTsResID: sixteen single names, four
     * seasons, six holidays, then Sun, Earth and MultiColor. Adding or removing an entry here
     * without the same change in those two lists shifts every later index.
     */
    public static List<String> getSTs(){
        List<String> list =new ArrayList<>();
        list.add("Red");
        list.add("Green");
        list.add("Blue");
        list.add("Orange");
        list.add("Pink");
        list.add("Aqua");
        list.add("Gold");
        list.add("Fuchsia");
        list.add("Lawn Green");
        list.add("Magenta");
        list.add("Cyan");
        list.add("Yellow");
        list.add("Purple");
        list.add("White");
        list.add("ColdWhite");
        list.add("CoolWhite");
        list.add("Spring");//春
        list.add("Summer");//夏
        list.add("Autumn");//秋
        list.add("Winter");//冬
        list.add("Christmas");
        list.add("Valentine'sDay");
        list.add("Independence Day");
        list.add("Thanksgiving Day");//感恩节
        list.add("St.Patrick's Day");//圣帕特尔节
        list.add("Halloween");
        list.add("Sun");
        list.add("Earth");
        list.add("MultiColor");
        return list;
    }
    /**
     * Mipmap ids color1 to color29 in order, so entry i is color(i+1); e.g. index 20 gives
     * color21, the id getShowResID starts with.
     */
    public static List<Integer> getSTsResID(){
        List<Integer> list =new ArrayList<>();
        list.add(R.mipmap.color1);
        list.add(R.mipmap.color2);
        list.add(R.mipmap.color3);
        list.add(R.mipmap.color4);
        list.add(R.mipmap.color5);
        list.add(R.mipmap.color6);
        list.add(R.mipmap.color7);
        list.add(R.mipmap.color8);
        list.add(R.mipmap.color9);
        list.add(R.mipmap.color10);
        list.add(R.mipmap.color11);
        list.add(R.mipmap.color12);
        list.add(R.mipmap.color13);
        list.add(R.mipmap.color14);
        list.add(R.mipmap.color15);
        list.add(R.mipmap.color16);
        list.add(R.mipmap.color17);
        list.add(R.mipmap.color18);
        list.add(R.mipmap.color19);
        list.add(R.mipmap.color20);
        list.add(R.mipmap.color21);
        list.add(R.mipmap.color22);
        list.add(R.mipmap.color23);
        list.add(R.mipmap.color24);
        list.add(R.mipmap.color25);
        list.add(R.mipmap.color26);
        list.add(R.mipmap.color27);
        list.add(R.mipmap.color28);
        list.add((R.mipmap.color29));
        return list;
    }
    /**
     * Seven labels matching getSTs positions 20 to 25 and 28, paired by index with getShowResID
     * and colorList3. The text is written out again here, so edits to getSTs do not reach it.
     */
    public static final List<String> getShowText(){
        List<String> list =new ArrayList<>();
        list.add("Christmas");
        list.add("Valentines' Day");
        list.add("Independence Day");
        list.add("Thanksgiving Day");//感恩节
        list.add("St.Patrick's Day");//圣帕特尔节
        list.add("Halloween");
        list.add("MultiColor");
        return list;
    }
    /**
     * The mipmap ids at getSTsResID positions 20 to 25 and 28, that is color21 to color26 and
     * color29, in the same order as getShowText.
     */
    public static List<Integer> getShowResID(){
        List<Integer> list =new ArrayList<>();
        list.add(R.mipmap.color21);
        list.add(R.mipmap.color22);
        list.add(R.mipmap.color23);
        list.add(R.mipmap.color24);
        list.add(R.mipmap.color25);
        list.add(R.mipmap.color26);
        list.add((R.mipmap.color29));
        return list;
    }
    /**
     * Nine effect names shared by both expand lists; it is private, so other classes get these
     * names only through those lists.
     */
    private static List<String> getBaseModeText() {
        List<String> list =new ArrayList<>();
        list.add("Steady");
        list.add("Blink");
        list.add("Sparkle");
        list.add("Instead");
        list.add("Fade");
        list.add("Rolling");
        list.add("Waves");
        list.add("Fireworks");
        list.add("Rainbow");
        return list;
    }
    /**
     * Three show entries followed by the nine base names, twelve in all; e.g. index 3 is Steady
     * and index 11 is Rainbow.
     */
    public static List<String> getOldExpandModeText() {
        List<String> list =new ArrayList<>();
        list.add("Show1");
        list.add("Show2");
        list.add("Show3");
        list.addAll(getBaseModeText());
        return list;
    }

    /**
     * The old expand list with Color Band appended as index 12, so indices 0 to 11 mean the same
     * in both lists.
     */
    public static List<String> getNewExpandModeText(){
        List<String> list =new ArrayList<>();
        list.add("Show1");
        list.add("Show2");
        list.add("Show3");
        list.addAll(getBaseModeText());
        list.add("Color Band");
        return list;
    }

    /**
     * Eleven entries: Close at 0, the nine base names at 1 to 9 and Color Band at 10. The base
     * names are written out instead of taken from getBaseModeText, so changes there do not reach
     * this list, and each name sits one index higher than in getBaseModeText.
     */
    public static List<String> getCustomArrayModeText() {
        List<String> list =new ArrayList<>();
        list.add("Close");
        list.add("Steady");
        list.add("Blink");
        list.add("Sparkle");
        list.add("Instead");
        list.add("Fade");
        list.add("Rolling");
        list.add("Waves");
        list.add("Fireworks");
        list.add("Rainbow");
        list.add("Color Band");
        return list;
    }

    /**
     * Six entries: the three show entries, then Steady, Flash and Gradient Color at 3 to 5.
     * Indices 4 and 5 name different effects than the expand lists do at those positions.
     */
    public static List<String> getShowModeText() {
        List<String> list =new ArrayList<>();
        list.add("Show1");
        list.add("Show2");
        list.add("Show3");

        list.add("Steady");
        list.add("Flash");
        list.add("Gradient Color");

        return list;
    }
    /**
     * Five options: OFF, then 2H to 8H in two-hour steps.
     */
    public static List<String> getTimerTextOld(){
        List<String> list =new ArrayList<>();
        list.add("OFF");
        list.add("2H");
        list.add("4H");
        list.add("6H");
        list.add("8H");
        return list;
    }
    /**
     * Eleven options: OFF, then 1H to 10H in one-hour steps. For an index i from 1 to 4 the label
     * is iH here but (2i)H in getTimerTextOld; e.g. index 2 means 2H here and 4H there.
     */
    public static List<String> getTimerText(){
        List<String> list =new ArrayList<>();
        list.add("OFF");
        list.add("1H");
        list.add("2H");
        list.add("3H");
        list.add("4H");
        list.add("5H");
        list.add("6H");
        list.add("7H");
        list.add("8H");
        list.add("9H");
        list.add("10H");
        return list;
    }
}
