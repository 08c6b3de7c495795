package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

/**
 * 获取设备上报数据接口
 * ACDeviceMgr.onReceive(1,null)
 * ACPushMgr.connect()
 * ACPushMgr.watch()
 * ACPushMgr.unwatch()
 *
 */
public interface ACPushMgr {

    /**
     * 连接push服务器 若已经连接了push成功会直接回调成功
     * 只有当用户登录成功才能连接push服务
     */
    void connect(VoidCallback voidCallback);

    /**
     * 监听设备上报数据
     * 若添加后一直没有收到数据推送，请检查改设备在同样的网络下有没有每隔一段时间上报数据
     *
     * @param aciPushTable    要监听的表
     * @param voidCallback
     */
    void watch(ACPushTable aciPushTable, VoidCallback voidCallback);

    /**
     * 取消监听设备上报的数据
     *
     * @param aciPushTable    要监听的表
     * @param voidCallback
     */
    void unwatch(ACPushTable aciPushTable, VoidCallback voidCallback);

    /**
     * 设备上报的数据监听将会被回调
     *
     * @param payloadCallback
     */
    void onReceive(PayloadCallback<ACPushReceive> payloadCallback);
}
