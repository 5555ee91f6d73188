package com.galderio.bluetooth.utils;

import android.util.Log;

class CrcCcittXModem {

    static byte[] getBytesCRC(String hexString) {
        // Left-pads to at least eight hex digits, so "1234" becomes "00001234", four bytes.
        hexString = add8Str(hexString);
        hexString = CRC_XModems(Bytes2Hex.HexString2Bytes(hexString));
        // toHexString drops leading zeros, so a CRC of 0x0ABC comes back as "ABC" and 0x0042 as
        // "42"; zeros in front make it four digits again before parsing.
        while (hexString.length() < 4) hexString = "0" + hexString;
        byte[] dataTemp = Bytes2Hex.HexString2Bytes(hexString);
        byte[] data = new byte[2];
        if (dataTemp.length == 0) {
            data[0] = 0;
            data[1] = 0;
        } else if (dataTemp.length == 1) {
            data[0] = dataTemp[0];
            data[1] = 0;
        } else {
            data[0] = dataTemp[0];
            data[1] = dataTemp[1];
        }
        Log.i("iAppMain  校验-- ", hexString + "---" + Bytes2Hex.Bytes2HexString(data) + "---" +
                Bytes2Hex.Bytes2HexString(dataTemp) + "---i.leng-" + dataTemp.length);
        return data;
    }

    private static String add8Str(String str) {

        StringBuilder s = new StringBuilder(str);

        while (s.length() < 8) {
            s.insert(0, "0");
        }
        return s.toString();
    }

    /**
     * 进行CRCX_modem 检验
     *
     * @param inData 传入进行校验的 字节数组
     */
    private static String CRC_XModems(byte[] inData) {
        int crc = 0x0000; //初始值
        int polynomial = 0x1021; //校验公式  x16+x12+x5+1  即 0001 0000 0010 0001
        for (byte b : inData) {
            for (int j = 0; j < 8; j++) {
                boolean bit = ((b >> (7 - j) & 1) == 1);
                boolean c15 = ((crc >> 15 & 1) == 1);
                crc <<= 1;
                // Bits are taken most significant first from an initial value of 0; overflow past
                // 16 bits is cut off by the mask after the loop.
                if (c15 ^ bit) crc ^= polynomial;
            }
        }
        crc &= 0xffff;
        return Integer.toHexString(crc).toUpperCase();
    }
}
