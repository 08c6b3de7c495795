/*
 * Stand-in for a vendor Wi-Fi configuration library (not served by any registry): the members that
 * ACDeviceActivator calls, doing nothing. It puts no traffic on the air or the network.
 */
package mediatek.android.IoTManager;

public class IoTManagerNative {
    public int InitSmartConnection() {
        return 0;
    }

    public int StartSmartConnection(String ssid, String password, String target, byte authMode) {
        return 0;
    }

    public int StopSmartConnection() {
        return 0;
    }
}
