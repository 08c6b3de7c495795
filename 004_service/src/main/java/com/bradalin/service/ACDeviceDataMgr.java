package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * Subscribe calls take a device's accessToken and clientId, while register calls take only a
 * receiver or listener. Every callback carries accessToken and clientId, so a single receiver can
 * serve all subscribed devices.
 */
public interface ACDeviceDataMgr {
    /**
     * 订阅设备属性
     */
    void subscribeProperty(String accessToken, long clientId, final VoidCallback callback);

    /**
     * 取消订阅设备属性
     */
    void unSubscribeProperty(String accessToken, long clientId, final VoidCallback callback);

    /**
     * 取消订阅所有设备的属性接收
     */
    void unSubscribeAllProperty();

    /**
     * 注册设备属性接收器
     * @param receiver 接收器
     */
    void registerPropertyReceiver(PropertyReceiver receiver);

    /**
     * Counterpart of registerPropertyReceiver. It takes only the receiver and names no device.
     */
    void unregisterPropertyReceiver(PropertyReceiver receiver);

    /**
     * 订阅设备的在线离线状态
     */
    void subscribeOnlineStatus(String accessToken, long clientId, final VoidCallback callback);

    /**
     * 取消订阅设备的在线离线状态
     */
    void unSubscribeOnlineStatus(String accessToken, long clientId, final VoidCallback callback);

    /**
     * 取消订阅所有设备的在线离线状态通知
     */
    void unSubscribeAllOnlineStatus();

    /**
     * 注册设备在线离线状态监听器
     * @param listener 设备在线离线状态监听器{@linkplain OnlineStatusListener}
     */
    void registerOnlineStatusListener(OnlineStatusListener listener);

    /**
     * 取消注册设备在线离线状态监听器
     * @param listener 设备在线离线状态监听器{@linkplain OnlineStatusListener}
     */
    void unregisterOnlineStatusListener(OnlineStatusListener listener);

    /**
     * 获取指定设备的历史属性
     *
     * @param accessToken 设备标识
     * @param clientId     设备订阅的用户
     * @param queryOption  查询时限和最大条目数
     * @param callback     结果
     */
    void fetchHistoryProperty(String accessToken, long clientId, QueryOption queryOption, PayloadCallback<List<String>> callback);

    /**
     * 获取设备的当前属性
     * @param accessToken 设备标识
     * @param clientId     设备订阅的用户
     * @param callback     结果
     */
    void fetchCurrentProperty(String accessToken, long clientId, final PayloadCallback<String> callback);

    /**
     * Callback for online-status events. The accessToken and clientId tell which device changed.
     */
    interface OnlineStatusListener {
        /**
         * online is true when the device came online and false when it went offline.
         */
        void onStatusChanged(String accessToken, long clientId, boolean online);
    }

    /**
     * 属性改变时的属性接收器
     */
    interface PropertyReceiver {
        /**
         * 属性改变时执行此回调
         * @param accessToken 设备标识
         * @param clientId     设备订阅用户
         * @param property 属性值
         */
        void onPropertyReceive(String accessToken, long clientId, String property);
    }
}
