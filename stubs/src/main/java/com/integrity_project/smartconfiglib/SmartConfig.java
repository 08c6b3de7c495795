/*
 * Stand-in for a vendor Wi-Fi configuration library (not served by any registry): the members that
 * ACDeviceActivator calls, doing nothing. It puts no traffic on the air or the network.
 */
package com.integrity_project.smartconfiglib;

public class SmartConfig {
    public SmartConfig(SmartConfigListener listener, byte[] freeData, String password, byte[] key,
            String gateway, String ssid, byte options, String deviceName) {
    }

    public void transmitSettings() throws Exception {
    }

    public void stopTransmitting() throws Exception {
    }
}
