/*
 * Stand-in for a vendor Wi-Fi configuration library (not served by any registry): the members that
 * ACDeviceActivator calls, doing nothing. It puts no traffic on the air or the network.
 */
package com.MURATA;

import android.content.Context;

public class smartConfig {
    public static void startConfig(Context context, String ssid, String password, UdpCallBackIf callBack) {
    }

    public static void stopConfig() {
    }
}
