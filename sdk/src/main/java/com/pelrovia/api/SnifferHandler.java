package com.pelrovia.api;

import android.os.Handler;
import android.os.Message;

import java.net.DatagramPacket;

/**
 * Reports a device as online when a received packet starts with the sniffer's expected byte.
 */
class SnifferHandler extends Handler {
    private Sniffer sniffer;

    SnifferHandler(Sniffer sniffer) {
        this.sniffer = sniffer;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                DatagramPacket packet = (DatagramPacket) msg.obj;
                if (sniffer.listener != null && packet.getData()[0] == sniffer.magic) {
                    sniffer.listener.onDeviceOnline(packet.getAddress().toString());
                }
                break;
        }
    }
}
