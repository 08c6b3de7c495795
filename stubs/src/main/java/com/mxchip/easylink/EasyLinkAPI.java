/*
 * Stand-in for a vendor Wi-Fi configuration library (not served by any registry): the members that
 * ACDeviceActivator calls, doing nothing. It puts no traffic on the air or the network.
 */
package com.mxchip.easylink;

import android.content.Context;

public class EasyLinkAPI {
    public EasyLinkAPI(Context context) {
    }

    public void startFTC(String ssid, String password, FTCListener listener) {
    }

    public void stopEasyLink() {
    }
}
