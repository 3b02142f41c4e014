/*
 * Receives UDP datagrams on the port given at construction and passes each payload as a String to
 * the given Handler, in a message with what 1 and the text as obj. It loops until receiving fails
 * or the socket is closed.
 */
package com.example.appcontrole;

import android.os.Handler;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

public class Server extends Thread {
    private DatagramSocket socket;
    private Handler mHandler;

    public Server(int serverPort, Handler m) throws IOException {
        mHandler = m;
        socket = new DatagramSocket(serverPort);
    }

    @Override
    public void run() {
        byte[] buf = new byte[16];
        DatagramPacket packet = new DatagramPacket(buf, buf.length);
        try {
            while (true) {
                socket.receive(packet);
                String txt = new String(packet.getData(), 0, packet.getLength());
                mHandler.sendMessage(mHandler.obtainMessage(1, txt));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void close() {
        if (this.socket != null) {
            // Closing the socket makes the blocked receive in run throw, which ends its loop.
            this.socket.close();
        }
    }
}
