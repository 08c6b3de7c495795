/*
 * Stand-in for a vendor Wi-Fi configuration library (not served by any registry): the members that
 * ACDeviceActivator calls, doing nothing. It puts no traffic on the air or the network.
 */
package com.example.smartlinklib;

import android.content.Context;

public class SmartLinkManipulator {
    public interface ConnectCallBack {
        void onConnectTimeOut();

        void onConnect(ModuleInfo mi);

        void onConnectOk();
    }

    private static SmartLinkManipulator instance;

    public static synchronized SmartLinkManipulator getInstence(Context context) {
        if (instance == null) {
            instance = new SmartLinkManipulator();
        }
        return instance;
    }

    public void setConnection(String ssid, String password) {
    }

    public void Startconnection(ConnectCallBack callBack) {
    }

    public void StopConnection() {
    }
}
