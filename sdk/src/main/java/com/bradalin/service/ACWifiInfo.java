package com.bradalin.service;

/**
 * A Wi-Fi network that a device in AP mode sees.
 */
public class ACWifiInfo {
    public String ssid;
    public int signal;

    public ACWifiInfo(String ssid, int signal) {
        this.ssid = ssid;
        this.signal = signal;
    }

    @Override
    public String toString() {
        return "ACWifiInfo{" +
                "ssid=" + ssid +
                ", signal=" + signal +
                '}';
    }
}
