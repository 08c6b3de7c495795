/*
 * One shared instance owns at most one bound UDP socket at a time. startSniffer closes any earlier
 * socket, binds a new one and starts a thread that posts each datagram to the handler. stopSniffer
 * closes the socket, which makes that thread's receive throw and end its loop.
 */
package com.pelrovia.api;

import android.os.Handler;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

/**
 * Listens on UDP {@link #port} for devices that came online after being configured. Each datagram
 * goes to the SnifferHandler as message 1; one that starts with {@link #magic} reaches the listener.
 */
public class Sniffer {
    public interface OnDeviceOnlineListener {
        void onDeviceOnline(String address);
    }

    private static Sniffer instance;

    public OnDeviceOnlineListener listener;
    /**
     * Both are public and mutable; a new port takes effect only at the next startSniffer.
     */
    public byte magic = (byte) 0xA5;
    public int port = 8690;

    private final Handler handler;
    private DatagramSocket socket;
    private String ssid;
    private String password;

    private Sniffer() {
        handler = new SnifferHandler(this);
    }

    public static synchronized Sniffer getInstance() {
        if (instance == null) {
            instance = new Sniffer();
        }
        return instance;
    }

    public synchronized void startSniffer(String ssid, String password) throws Exception {
        this.ssid = ssid;
        this.password = password;
        stopSniffer();
        // setReuseAddress lets the port be bound again right after the last socket closed. If bind
        // throws, the old socket is already closed and this.socket stays null.
        final DatagramSocket socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(port));
        this.socket = socket;
        // The thread uses its own final socket, so a restart ends the old thread without touching
        // the new one.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        // Each packet gets a new 256-byte buffer because it is handed to another
                        // thread; a longer datagram is cut to 256 bytes.
                        DatagramPacket packet = new DatagramPacket(new byte[256], 256);
                        socket.receive(packet);
                        handler.obtainMessage(1, packet).sendToTarget();
                    }
                } catch (Exception e) {
                    // closed by stopSniffer
                }
            }
        }).start();
    }

    public synchronized void stopSniffer() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
