/*
 * Orders strings by String.compareTo: lexicographic by UTF-16 code unit, case-sensitive.
 */
package com.galderio.bluetooth.sp;

import java.util.Comparator;

/**
 * @Description: 排序
 */
public class ComparatorImpl implements Comparator<String> {
    @Override public int compare(String s, String t1) {
        return s.compareTo(t1);
    }
}
