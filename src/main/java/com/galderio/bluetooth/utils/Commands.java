/*
 * Builds ten-byte control frames for mesh devices and sends them through DataModelApi.sendData to
 * a given address. A single shared instance holds a rolling sequence number that is stamped into
 * each frame, plus a two-byte password checksum. initPassWord must run before the set and query
 * commands, because they append that checksum as the last two bytes; before it runs, both bytes
 * are zero. Each frame is: command type and sequence in byte 0, group in byte 1, target id high
 * and low in bytes 2 and 3, sub-command and sequence in byte 4, three parameter bytes, then the
 * checksum.
 */
package com.galderio.bluetooth.utils;

import android.content.Context;
import android.util.Log;

import com.csr.csrmesh2.DataModelApi;
import com.galderio.bluetooth.data.PasswordModel;
import com.galderio.bluetooth.sp.PreferenceImpl;

public class Commands {
    private static final Commands commands = new Commands();
    private final String TAG = Commands.class.getSimpleName();
    /**
     * Sequence number placed in the high nibble of frame bytes 0 and 4. It is only read through
     * flagAdd, so the values cycle 2..15, then 1.
     */
    private int flags = 1;
    /**
     * Checksum bytes copied into frame positions 8 and 9 by every command except sendSelect.
     */
    private final byte[] passX = new byte[2];
    private final PasswordModel passwordModel = new PasswordModel();
    private Commands() {
    }

    public static Commands getInstance() {
        return commands;
    }

    /**
     * Reads the stored password. A missing or all-zero password leaves the checksum as 0x0000.
     * Otherwise CrcCcittXModem left-pads the password to eight hex digits, parses it into four
     * bytes, and takes the high and low bytes of their XModem CRC-16.
     */
    public void initPassWord(Context context) {
        PreferenceImpl pre = (PreferenceImpl) PreferenceImpl.getPreference(context);
        String pwd = pre.getString("CURRENT_PASSWPRD_KEY");
        if (Bytes2Hex.isNonePassword(pwd)) {
            passX[0] = 0;
            passX[1] = 0;
            passwordModel.setPassword("0");
        } else {
            byte[] bytes = CrcCcittXModem.getBytesCRC(pwd);
            passX[0] = bytes[0];
            passX[1] = bytes[1];
            passwordModel.setPassword(pwd);
        }
    }

    /**
     * Increments before returning, and 16 wraps to 1, so the result always fits in four bits and
     * shifting it left by 4 never overflows the byte.
     */
    private int flagAdd() {
        ++flags;
        if (flags == 16) {
            flags = 1;
        }
        return flags;
    }

    //查询模式
    public void sendSelect(int appAddress, int modelGroup, int modelWho) {
        try {
            int f = flagAdd();
            // With f = 3, byte 0 is 0x0e | 0x30 = 0x3E. modelWho 0x0102 is split big-endian into
            // 0x01, 0x02. No password bytes are sent.
            byte[] testData = {((byte) (0x0e | (f << 4))), ((byte) modelGroup), ((byte) ((modelWho >> 8) & 0xff)), ((byte) modelWho), 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            // Exceptions from sending are caught and printed, so callers get no signal that a
            // frame failed.
            DataModelApi.sendData(appAddress, testData, false);
            Log.e(TAG, "sendSelect- " + Bytes2Hex.Bytes2HexString(testData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //查询个设备当前参数
    public void queryStatus(int appAddress, int modelGroup, int modelWho) {
        try {
            int f = flagAdd();
            // The sub-command in byte 4 carries the same sequence nibble as byte 0; for example,
            // with f = 5 bytes 0 and 4 are 0x53 and 0x52.
            byte[] testData = {(byte) (0x03 | (f << 4)), ((byte) modelGroup), ((byte) ((modelWho >> 8) & 0xff)), ((byte) modelWho),
                    (byte) (0x02 | (f << 4)), 0x00, 0x00, 0x00, passX[0], passX[1]};
            DataModelApi.sendData(appAddress, testData, false);
            Log.e(TAG, "queryStatus- " + Bytes2Hex.Bytes2HexString(testData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //更改模式
    public void commondMode(int appAddress, int modelGroup, int modelWho, int modelMode, int modelInterval, int modelBri) {
        try {
            int f = flagAdd();
            // Brightness is inverted before sending: modelBri 1 goes out as 3, and 4 goes out as
            // 0.
            byte[] testData = {(byte) (0x03 | (f << 4)), ((byte) modelGroup), ((byte) ((modelWho >> 8) & 0xff)), ((byte) modelWho),
                    (byte) (0x03 | (f << 4)), ((byte) modelMode), ((byte) modelInterval), ((byte) (4 - modelBri)), passX[0], passX[1]};
            DataModelApi.sendData(appAddress, testData, false);
            Log.e(TAG, "commondMode- " + Bytes2Hex.Bytes2HexString(testData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setMotor(int appAddress, int modelGroup, int modelWho, byte modelMotor) {
        try {
            int f = flagAdd();
            byte[] testData = {(byte) (0x03 | (f << 4)), ((byte) modelGroup), ((byte) ((modelWho >> 8) & 0xff)), ((byte) modelWho),
                    (byte) (0x4 | (f << 4)), modelMotor, 0x00, 0x00, passX[0], passX[1]};
            DataModelApi.sendData(appAddress, testData, false);
            Log.e(TAG, "setMotor- " + Bytes2Hex.Bytes2HexString(testData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setTimer(int appAddress, int modelGroup, int modelWho, byte modelTime) {
        try {
            int f = flagAdd();
            byte[] testData = {(byte) (0x03 | (f << 4)), ((byte) modelGroup), ((byte) ((modelWho >> 8) & 0xff)), ((byte) modelWho),
                    (byte) (0x05 | (f << 4)), 0x01, modelTime, 0x00, passX[0], passX[1]};
            DataModelApi.sendData(appAddress, testData, false);
            Log.e(TAG, "setTimer- " + Bytes2Hex.Bytes2HexString(testData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setStripes(int appAddress, int modelGroup, int modelWho, byte modelDirection, byte value1, byte value2) {
        try {
            int f = flagAdd();
            byte[] testData = {(byte) (0x03 | (f << 4)), ((byte) modelGroup), ((byte) ((modelWho >> 8) & 0xff)), ((byte) modelWho),
                    (byte) (0x06 | (f << 4)), modelDirection, value1, value2, passX[0], passX[1]};
            DataModelApi.sendData(appAddress, testData, false);
            Log.e(TAG, "setStripes- " + Bytes2Hex.Bytes2HexString(testData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showView(int appAddress, int modelGroup, int modelWho, int view, int wish) {
        try {
            int f = flagAdd();
            byte[] testData = {(byte) (0x03 | (f << 4)), ((byte) modelGroup), ((byte) ((modelWho >> 8) & 0xff)), ((byte) modelWho),
                    (byte) (0x0a | (f << 4)), (byte) view, (byte) wish, 0x00, passX[0], passX[1]};
            DataModelApi.sendData(appAddress, testData, false);
            Log.e(TAG, "showView- " + Bytes2Hex.Bytes2HexString(testData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void customSet(int appAddress, int modelGroups, int mModelWho, byte red, byte green, byte blue) {
        try {
            int f = flagAdd();
            // Sub-command 0x0c carries the three colour components in bytes 5 to 7, each already
            // truncated to a byte by the caller.
            byte[] testData = {(byte) (0x03 | (f << 4)), (byte) modelGroups, ((byte) ((mModelWho >> 8) & 0xff)), ((byte) mModelWho),
                    (byte) (0x0c | (f << 4)), red, green, blue, passX[0], passX[1]};
            DataModelApi.sendData(appAddress, testData, false);
            Log.e("customSet", "customSet- " + Bytes2Hex.Bytes2HexString(testData));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
