/*
 * Stand-in for a vendor Wi-Fi configuration library (not served by any registry): the members that
 * ACDeviceActivator calls, doing nothing. It puts no traffic on the air or the network.
 */
package com.MARVELL;

import android.os.AsyncTask;

public class xmitterTask extends AsyncTask<String, Void, Void> {
    public int passCRC;
    public byte[] passphrase;
    public int passLen;
    public String ssid;
    public int ssidLen;
    public int ssidCRC;
    public char[] mac;
    public char[] preamble;

    public void resetStateMachine() {
    }

    @Override
    protected Void doInBackground(String... params) {
        return null;
    }
}
