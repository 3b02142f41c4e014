/*
 * Sends one text packet over UDP to port 5554 of the equipment, on its own thread, opening a new
 * socket for each send and closing it in finally.
 */
package com.example.appcontrole;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class Client extends Thread {
    // The equipment's address; the system property "equipamento.ip" points it elsewhere (the
    // build's tests: 127.0.0.1).
    private String strIP = System.getProperty("equipamento.ip", "192.168.4.1");
    private String str;

    private int port;

    Client(String val) {
        port = 5554;
        str = val;
    }

    public void run() {
        DatagramSocket s = null;
        try {
            s = new DatagramSocket();

            InetAddress server = InetAddress.getByName(strIP);

            DatagramPacket p = new DatagramPacket(str.getBytes(), str.length(), server, port);
            s.send(p);

        } catch (Exception e) {
            // Send failures are only printed, so the caller gets no signal that the packet did not
            // go out.
            e.printStackTrace();
        } finally {
            if (s != null) {
                s.close();
            }

        }

    }
}
