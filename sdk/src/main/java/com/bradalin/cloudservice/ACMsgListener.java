package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;

/**
 * Receives the reply of one request. Listeners handed to ACBaseManager only override finish, which
 * gets good replies; errors go to the callback there.
 */
public abstract class ACMsgListener {
    public abstract void finish(ACMsg resp);

    public void error(ACException e) {
    }
}
