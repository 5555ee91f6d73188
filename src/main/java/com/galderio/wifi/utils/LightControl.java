/*
 * Packs light colors into byte payloads, sends them to the device through the UDPReq singleton,
 * and routes device replies back to caller handlers. Each send takes the next value of a static
 * counter as its request index. setSectionColor and setOrderColor register the caller's handler in
 * unReply under the index of their final packet. lightHandler receives replies as message 29 and
 * decodes the Base64 payload. It then sends the registered handler 2007 when the payload's last
 * byte is nonzero, or 2006 otherwise, and drops the entry. The counter and the map are static, so
 * every caller shares them.
 */
package com.galderio.wifi.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.SparseArray;

import com.galderio.wifi.data.udpEcho;

import java.util.Arrays;

public class LightControl {
    /**
     * Starts at 100000 and is pre-incremented, so the first request index is 100001, which is
     * above the threshold that lightHandler checks.
     */
    private static int UDP_INDEX = 100000;

    private static SparseArray<Handler> unReply = new SparseArray<Handler>();
    private static final byte COLOR_BITAND=(byte)0xFF;



    private static Handler lightHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            if( msg.what == 29) {
                udpEcho tmpUdpEcho = null;
                try
                {
                    tmpUdpEcho = (udpEcho) msg.obj;
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
                if( null != tmpUdpEcho )
                {
                    int lightUDPIndex = tmpUdpEcho.getIndex().intValue();
                    long code = tmpUdpEcho.getCode();
                    // A reply whose code falls outside 0..300 is dropped without notifying anyone,
                    // and its handler stays registered.
                    if( code > 300 || code < 0) {
                        return;
                    }
                    // Only indices issued by SendData are looked up; all of them are above 100000.
                    if( lightUDPIndex > 100000 ) {
                        // get device result;
                        String base64 = tmpUdpEcho.getPayload();
                        if( null != base64)
                        {
                            // delete the set UDP order index
                            byte[] AlarmReturn = Base64.decode(base64.getBytes(), Base64.NO_WRAP);

                            if (null != AlarmReturn) {
                                Handler tmpHandler = unReply.get(lightUDPIndex);
                                if( tmpHandler != null)
                                {
                                    // The success or error verdict rests solely on the last byte
                                    // of the decoded payload.
                                    boolean isExtErr   = (AlarmReturn[AlarmReturn.length-1] != 0);
                                    Message sendMsg = new Message();
                                    if( isExtErr ) {
                                        sendMsg.what = 2007;
                                    } else {
                                        sendMsg.what = 2006;
                                    }
                                    tmpHandler.sendMessage(sendMsg);
                                    // Removing the entry means a repeated reply for the same index
                                    // finds no handler and is ignored.
                                    unReply.remove(lightUDPIndex);
                                }
                            }
                        }
                    }
                }
            }
        }
    };

    public static void setAllLight(int totalLight, int red, int green, int blue)
    {
        byte destLightColor[] = new byte[7];

        destLightColor[0] = (byte)0;
        destLightColor[1] = (byte)0;
        // Bytes 2-3 carry totalLight - 1 in big-endian order, and bytes 4-6 are the R, G, B
        // components; e.g. 300 lights gives 299 = 0x012B, sent as 0x01, 0x2B.
        destLightColor[2] = (byte)(totalLight - 1 >> 8);
        destLightColor[3] = (byte)(totalLight - 1);
        destLightColor[4] = (byte)(red & COLOR_BITAND  );
        destLightColor[5] = (byte)(green & COLOR_BITAND );
        destLightColor[6] = (byte)(blue & COLOR_BITAND  );

        SendData(40,destLightColor);
    }

    static void setSectionColor(SectionColor[] destLightCol, Handler sendHand)
    {
        if( destLightCol.length <=0 ) {
            return;
        }

        // Each section packs as 7 bytes: the begin ID and end ID, each 16-bit big-endian, then
        // RGB. Up to 35 sections share one 245-byte packet.
        final int PER_SECTION_SIZE = 35;
        final int PER_SECTION_DATA_SIZE = PER_SECTION_SIZE*7;
        byte[] sectionData = new byte[PER_SECTION_DATA_SIZE];
        int udpIndex = UDP_INDEX;
        for(int i = 0; i < destLightCol.length; ++i) {
            SectionColor curSClor = destLightCol[i];
            int position = 7*(i%PER_SECTION_SIZE);
            sectionData[position] = (byte)(curSClor.BeginID >> 8);
            sectionData[position+1] = (byte)(curSClor.BeginID);
            sectionData[position+2] = (byte)(curSClor.EndID >> 8);
            sectionData[position+3] = (byte)(curSClor.EndID);
            sectionData[position+4] = (byte)((curSClor.LightColor >> 16) & COLOR_BITAND );
            sectionData[position+5] = (byte)((curSClor.LightColor >> 8) & COLOR_BITAND );
            sectionData[position+6] = (byte)((curSClor.LightColor) & COLOR_BITAND);
            // A packet is sent as soon as its 35th slot fills. The trailing partial packet is
            // trimmed to its used length; e.g. 40 sections send 245 bytes, then 35 bytes. When the
            // count is a multiple of 35, the first branch has already sent everything.
            if( i % PER_SECTION_SIZE == (PER_SECTION_SIZE-1) ) {
                udpIndex = SendData(40,sectionData);
                sectionData = new byte[PER_SECTION_DATA_SIZE];
            } else if( i == destLightCol.length-1 ) {
                sectionData = Arrays.copyOfRange(sectionData,0,7*(i%PER_SECTION_SIZE+1));
                udpIndex = SendData(40,sectionData);
            }
        }

        // Only the last packet's index is registered, so the handler is told about the final
        // packet alone.
        if( sendHand!=null )
        {
            unReply.put(udpIndex, sendHand);
        }
    }

    static void setOrderColor(int[] destLightColor,Handler sendHand)
    {
        if( destLightColor.length <=0 ) {
            return;
        }

        final int PER_ORDER_SIZE = 200;

        // 前200个灯用指令43发送，其余全部用指令44发送
        int firstSize = Math.min(destLightColor.length, PER_ORDER_SIZE);
        // Each color takes 3 bytes, R, G, B; e.g. 250 colors send 600 bytes with code 43, then 150
        // bytes with code 44.
        byte[] sectionData = new byte[3*firstSize];
        for(int j = 0; j < firstSize; ++j) {
            sectionData[j*3] = (byte)((destLightColor[j] >> 16) & COLOR_BITAND );
            sectionData[j*3+1] = (byte)((destLightColor[j] >> 8) & COLOR_BITAND );
            sectionData[j*3+2] = (byte)((destLightColor[j]) & COLOR_BITAND );
        }
        int udpIndex = SendData(43,sectionData);

        if( destLightColor.length > PER_ORDER_SIZE ) {
            int remainder = destLightColor.length - PER_ORDER_SIZE;
            byte[] remainData = new byte[3*remainder];
            for(int j = 0; j < remainder; ++j) {
                remainData[j*3] = (byte)((destLightColor[PER_ORDER_SIZE+j] >> 16) & COLOR_BITAND );
                remainData[j*3+1] = (byte)((destLightColor[PER_ORDER_SIZE+j] >> 8) & COLOR_BITAND );
                remainData[j*3+2] = (byte)((destLightColor[PER_ORDER_SIZE+j]) & COLOR_BITAND );
            }
            udpIndex = SendData(44,remainData);
        }

        if( sendHand !=null )
        {
            unReply.put(udpIndex, sendHand);
        }
    }

    private static int SendData(int code, byte[] data)
    {
        UDPReq tmpUDP = UDPReq.getInstance();
        // lightHandler is handed to the singleton on every send, before the request goes out,
        // together with the freshly incremented index.
        tmpUDP.setHandler(lightHandler);
        int nUdpIndex = ++UDP_INDEX;
        tmpUDP.tree_control(code,data,nUdpIndex,tmpUDP.getmDeviceInfo());

        return nUdpIndex;
    }
}
