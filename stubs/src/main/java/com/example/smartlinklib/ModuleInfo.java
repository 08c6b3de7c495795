/*
 * Stand-in for a vendor Wi-Fi configuration library (not served by any registry): the members that
 * ACDeviceActivator calls, doing nothing. It puts no traffic on the air or the network.
 */
package com.example.smartlinklib;

public class ModuleInfo {
    private String mid;
    private String mac;
    private String moduleIP;

    public String getMid() {
        return mid;
    }

    public String getMac() {
        return mac;
    }

    public String getModuleIP() {
        return moduleIP;
    }
}
