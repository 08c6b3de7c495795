/*
 * Contract for recording app events and per-user control events, each reporting completion through
 * a VoidCallback.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.VoidCallback;

public interface ACAnalysisMgr {
    void writeAppEvent(String action, VoidCallback callback);

    void writeControlEvent(long userId, String action, VoidCallback callback);
}
