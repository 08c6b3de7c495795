/*
 * Stand-in for a vendor Wi-Fi configuration library (not served by any registry): the members that
 * ACDeviceActivator calls, doing nothing. It puts no traffic on the air or the network.
 */
package yhq.jad.easysdk;

public class EasySdk {
    public void Start(byte[] data, int length) {
    }

    public void Stop() {
    }
}
