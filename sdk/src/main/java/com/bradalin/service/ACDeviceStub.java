package com.bradalin.service;

/**
 * Answers device messages in sandbox mode without the cloud; the app implements it.
 */
public interface ACDeviceStub {
    void handleControlMsg(String subDomain, ACDeviceMsg req, ACDeviceMsg resp);
}
