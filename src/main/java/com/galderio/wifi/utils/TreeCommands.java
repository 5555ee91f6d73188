/*
 * Builds command frames as two nested byte packets. DeviceTreeCmd makes an inner packet with an
 * 8-byte header: op code, fixed TID 1, a rolling flag counter, an XOR checksum at index 4, the
 * command ID and a little-endian 16-bit payload length, followed by the data. wifiTreeCmd wraps
 * that packet in a 6-byte transport header that has its own rolling counter and a little-endian
 * length. Both counters are static, so every frame built in the process advances them.
 */
package com.galderio.wifi.utils;

import android.util.Log;

import com.espressif.iot.esptouch.util.ByteUtil;

class TreeCommands {

    static final int TREE_COMMAND_SET_COLOR   = 18;
    static final int TREE_COMMAND_SET_MODE    = 17;
    static final int TREE_COMMAND_SET_SWITCH  = 16;
    static final int TREE_COMMAND_GET_STATUS  = 1;
    static final int TREE_COMMAND_GET_MODE_STATUS = 2;
    static final int TREE_COMMAND_SEND_LAYOUT = 35;
    static final int TREE_COMMAND_CUSTOM_MODE_STATIC = 36;
    static final int TREE_COMMAND_CUSTOM_MODE_DYNAMIC = 37;
    static final int TREE_COMMAND_CONTROL_SECTION = 40;
    static final int TREE_COMMAND_SET_MODE_COLOR  = 19;
    static final int TREE_COMMAND_SET_REAL_TIME = 53;
    static final int TREE_COMMAND_SET_TIMER_DURATION = 52;
    static final int TREE_COMMAND_SET_TIMER_PERIOD = 54;
    static final int TREE_COMMAND_SET_MUSIC_SWITCH = 0x40;

    /**
     * Sequence counters shared across all calls. Each call pre-increments its counter, so the
     * first tree packet carries 2, and after 127 the byte wraps to -128.
     */
    private static byte flags1 = 0x01;
    private static byte flags2 = 0x01;

    private static byte flagsAdd1() {
        return ++flags1;
    }

    private static byte flagsAdd2() {
        return ++flags2;
    }

    //命令打包
    private static byte[] DeviceTreeCmd(int op_code, int cmd_id, byte[] data) {
        byte[] tree_data;
        if (data != null) {
            tree_data = new byte[8 + data.length];
        } else {
            tree_data = new byte[8];
        }
        tree_data[0] = (byte) op_code; //op #
        tree_data[1] = 0x01; // TID #
        tree_data[2] = 0x00;
        tree_data[3] = flagsAdd1(); //Flags
        tree_data[5] = (byte) cmd_id; // Command ID
        // add len
        int len = 0;
        if (data != null) {
            len = data.length;
        } else {
            len = 0;
        }
        Log.d("wifiTreeCmd","data.length = " + tree_data.length);
        // The payload length is stored little-endian. For example, 300 bytes gives 0x2C at index 6
        // and 0x01 at index 7, and any bits above 16 are dropped.
        tree_data[6] = (byte)(0xFF & len);
        tree_data[7] = (byte)(0xFF & (len>>8));

        if (data != null) {
            System.arraycopy(data, 0, tree_data, 8, data.length);
        }
        // checksum: XOR of all bytes except index 4, stored at index 4
        byte checksum = tree_data[0];
        // The loop starts at index 1 because index 0 seeds the checksum. Index 4 is skipped, so
        // XOR-ing every byte of the finished packet, including the stored checksum, gives 0.
        for(int index = 1; index < tree_data.length; index++) {
            if(index != 4 ){
                checksum = (byte) (checksum ^ tree_data[index]);
            }
        }
        Log.d("wifiTreeCmd","checksum2 = " + checksum);
        tree_data[4] = checksum;
        return tree_data;
    }
    //Transport_packet Packet
    static byte[] wifiTreeCmd(int op_code, int cmd_id, byte[] data) {
        byte[] tree_data = DeviceTreeCmd(op_code, cmd_id, data);
        // The transport frame is the tree packet plus 6 bytes. With null data the tree packet is 8
        // bytes, so the smallest frame is 14 bytes.
        byte[] tranport_data = new byte[6 + tree_data.length];
        tranport_data[0] = (byte)0x02;
        tranport_data[1] = (byte)0x61;
        tranport_data[2] = flagsAdd2();
        tranport_data[3] = (byte)0x00;
        // This length covers only the tree packet, not the 6 transport header bytes, and is also
        // stored low byte first.
        tranport_data[4] = (byte)(0xFF & tree_data.length);
        tranport_data[5] = (byte)(0xFF & (tree_data.length>>8));
        if (tree_data.length > 0) {
            System.arraycopy(tree_data, 0, tranport_data,
                    6, tree_data.length);
        }
        Log.d("wifiTreeCmd","payload = " + ByteUtil.toHexString(tranport_data));
        return tranport_data;
    }
}
