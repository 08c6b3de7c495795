/*
 * Stand-in for a vendor Wi-Fi configuration library (not served by any registry): the members that
 * ACDeviceActivator calls, doing nothing. It puts no traffic on the air or the network.
 */
package com.winnermicro.smartconfig;

import android.content.Context;

public class SmartConfigFactory {
    public ISmartConfig createSmartConfig(ConfigType type, Context context) {
        return new ISmartConfig() {
            @Override
            public boolean startConfig(String password) {
                return true;
            }

            @Override
            public boolean stopConfig() {
                return true;
            }
        };
    }
}
