/*
 * Carries a what code, two int arguments and an object payload; toString prints what, arg1 and
 * arg2 but leaves obj out.
 */
package com.galderio.bluetooth.data;

import androidx.annotation.NonNull;

public class CmdData {
    public int what;
    public int arg1;
    public int arg2;
    public Object obj;

    @NonNull
    @Override
    public String toString() {
        String s = "\nwhat = " + what;
        s += (",arg1 = " + arg1);
        s += (",arg2 = " + arg2);
        return  s;
    }
}
