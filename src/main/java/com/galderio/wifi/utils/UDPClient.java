/*
 * Runs a UDP loop on its own thread. It binds local port 9100, receives zlib-compressed JSON
 * datagrams, copies the net, index, code, session and payload fields into a udpEcho, and posts
 * that object to the Handler with what = 29. send compresses text and sends it to port 9599 on the
 * loopback address through the same static socket. For this reason run must have bound the socket
 * before send can deliver anything. The loop runs until the thread is interrupted during its
 * pause, and then the socket is closed.
 */
package com.galderio.wifi.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galderio.wifi.data.udpEcho;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

import org.json.JSONException;
import org.json.JSONObject;

public class UDPClient implements Runnable {
    /**
     * A single 1024-byte buffer is reused for every datagram. A longer datagram is cut to the
     * buffer size by the socket before it is decompressed.
     */
    private DatagramPacket packetRcv;
    private Handler mHandler;
    private boolean udpLife = true;
    private long net = 0;
    /**
     * The socket is static and volatile, so every instance shares it. run assigns it on the worker
     * thread and send reads it from the caller's thread. It stays null until run has bound it.
     */
    private static volatile DatagramSocket socket;

    UDPClient (Handler mHandler) {
        this.mHandler = mHandler;
        byte[] buf = new byte[1024];
        packetRcv = new DatagramPacket(buf, buf.length);
    }

    public void setHandler(Handler handler) {
        this.mHandler = handler;
    }

    boolean isUdpLife() {
        return udpLife;
    }

    /**
     * 发送
     *
     * @param content 需要发送的内容
     */
    void send(String content) {
        try {
            InetAddress hostAddress = InetAddress.getByName(getSendIP());
            if (hostAddress != null) {
                // The text is encoded with the platform default charset, which matches the new
                // String decode in run, and is then compressed before it is sent.
                byte[] input = content.getBytes();
                byte[] output = ZLibUtils.compress(input);
                DatagramPacket packet = new DatagramPacket(output, output.length, hostAddress, 9599);
                // If run has not yet created the socket, this throws, and the catch below only
                // logs it, so the message is lost.
                socket.send(packet);
            } else {
                Log.e("udpClient", "hostAddress  = null");
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("udpClient", "发送失败");
        }
    }


    /**
     * 运行
     */
    @Override

    public void run() {
        try {
            socket = new DatagramSocket(9100);
        } catch (SocketException e) {
            Log.e("udpClient", "建立接收数据报失败");
            e.printStackTrace();
            return;
        }

        // 接受服务端发回的信息
        while (udpLife) {

            try {
                // The 100 ms pause comes before each blocking receive. An interrupt during the
                // pause clears udpLife, restores the thread's interrupt flag and leaves the loop.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
                udpLife = false;
                Thread.currentThread().interrupt();
                break;
            }

            String res = null;
            JSONObject js_res = null;
            try {
                socket.receive(packetRcv);
                // After a receive into a packet built over the whole buffer, getLength is the byte
                // count and the offset is 0. For example, a 120-byte datagram copies exactly 120
                // bytes.
                int length = packetRcv.getLength() - packetRcv.getOffset();
                byte[] uncompress = new byte[length];
                System.arraycopy(packetRcv.getData() ,packetRcv.getOffset() , uncompress , 0 , length);
                byte[] output = ZLibUtils.decompress(uncompress);
                res = new String(output);
            } catch (IOException e) {
                // On a receive or decompress IOException, res stays null and nothing is posted for
                // this round.
                e.printStackTrace();
            }

            udpEcho udpechet = new udpEcho();
            if(res != null) {
                try {
                    js_res = new JSONObject(res);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (js_res != null) {
                    // Each field is read in its own try block, so a missing or mistyped key leaves
                    // only that field unset and the echo is still posted.
                    try {
                        udpechet.setNet(js_res.getLong("net"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        udpechet.setIndex(js_res.getLong("index"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        udpechet.setCode(js_res.getLong("code"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        udpechet.setSession(js_res.getLong("session"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        udpechet.setPayload(js_res.getString("payload"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (mHandler != null) {
                        // The filled udpEcho goes out as obj with what = 29 and arg1 = 0. A null
                        // handler means the reply is silently dropped.
                        Message msg = new Message();
                        msg.obj = udpechet;
                        msg.what = 29;
                        msg.arg1 = 0;
                        mHandler.sendMessage(msg);
                    }
                }
            }

        }
        Log.i("udpClient", "UDP监听关闭");
        // Closing the shared static socket makes any later send fail, and be logged, until run
        // binds a new one.
        socket.close();
    }

    private static String getSendIP() {
        // The send target is fixed to loopback, so datagrams reach only a listener on port 9599 on
        // the same device.
        String sendIP = "127.0.0.1";
        Log.d("IP", "send_ip: " + sendIP);
        return sendIP;
    }

    /**
     * net is only stored through setNet. The receive loop writes the received net into udpEcho,
     * not into this field.
     */
    public long getNet() {
        return net;
    }


    public void setNet(long net) {
        this.net = net;
    }

}
