package com.galderio.bluetooth.data;

import androidx.annotation.NonNull;

import java.util.LinkedList;

/**
 * First in, first out queue of commands. get returns null once it is empty.
 */
public class CmdQueue {
    private final LinkedList<CmdData> list = new LinkedList<>();

    public void put(CmdData data) {
        list.add(data);
    }

    public CmdData get() {
        return list.poll();
    }

    @NonNull
    @Override
    public String toString() {
        return list.toString();
    }
}
