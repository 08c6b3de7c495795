package com.bradalin.cloudservice;

import android.os.AsyncTask;

import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;

/**
 * Sends a manager's requests to one service through ACServiceClient. An error reply or a transport
 * error goes to the callback's error; a good reply to VoidCallback.success or to the listener.
 */
public class ACBaseManager {
    protected String serviceName;
    protected int serviceVersion;
    protected String routerAddr;

    public ACBaseManager(String serviceName, int serviceVersion, String routerAddr) {
        this.serviceName = serviceName;
        this.serviceVersion = serviceVersion;
        this.routerAddr = routerAddr;
    }

    protected void sendReq(ACMsg req, final VoidCallback callback) {
        sendReq(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                callback.success();
            }
        });
    }

    protected void sendReq(ACMsg req, final BaseCallback callback, final ACMsgListener listener) {
        new ACServiceClient(serviceName, serviceVersion, routerAddr, req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {
                    listener.finish(resp);
                }
            }

            @Override
            public void error(ACException e) {
                callback.error(e);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
