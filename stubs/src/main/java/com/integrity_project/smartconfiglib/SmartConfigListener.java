/*
 * Stand-in for a vendor Wi-Fi configuration library (not served by any registry): the members that
 * ACDeviceActivator calls, doing nothing. It puts no traffic on the air or the network.
 */
package com.integrity_project.smartconfiglib;

public interface SmartConfigListener {
    enum SmtCfgEvent {
        FTC_SUCCESS, FTC_ERROR, FTC_TIMEOUT
    }

    void onSmartConfigEvent(SmtCfgEvent event, Exception e);
}
