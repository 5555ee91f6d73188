/*
 * Base holder for a network number, an index and a command string, which toString prints together.
 */
package com.galderio.wifi.data;

public class baseData {
    @SuppressWarnings("unused")
    protected long net;
    @SuppressWarnings("unused")
    protected long index;
    String command;

    /**
     * Package-private, so only types in this package set the command.
     */
    void setCommand(String command) {
        this.command = command;
    }

    public long getNet() {
        return net;
    }

    public void setNet(long net) {
        this.net = net;
    }

    public long getIndex() {
        return index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public String toString() {
        String object = "net = " + net;
        object += ", index = " + index;
        object += ", command = " + command;
        return object;
    }
}
