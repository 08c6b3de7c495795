package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * 设备绑定相关功能
 *
 */
public interface ACBindMgr {

    /**
     * 获取用户订阅的所有设备标识
     * @param callback
     */
    void listDevices(final PayloadCallback<List<ACUserDevice>> callback);

    /**
     * Reports through the same List<ACUserDevice> callback type as listDevices. The name marks it
     * as the variant that also carries device status.
     */
    void listDevicesWithStatus(final PayloadCallback<List<ACUserDevice>> callback);

    /**
     * 当前用户订阅指定设备的全部用户,包含设备管理员
     *
     * @param callback 回调
     */
    void listUsers(String accessToken, long clientId, final PayloadCallback<List<ACDeviceUser>> callback);

    /**
     * 当前用户绑定设备
     *
     * @param accessToken   设备标识
     * @param productKey    产品标识
     * @param callback
     */
    void bindDevice(String accessToken, String productKey, String deviceName, final PayloadCallback<ACUserDevice> callback);

    /**
     * 当前用户绑定分享设备
     * @param shareCode 分享码
     * @param callback
     */
    void bindDeviceWithShareCode(String shareCode, final PayloadCallback<ACUserDevice> callback);

    /**
     *为其他用户订阅设备
     * @param accessToken
     * @param userId
     * @param callback
     */
    void bindDeviceWithUser(String accessToken, long userId, String deviceName, final VoidCallback callback);

    /**
     * 当前用户解除订阅设备
     *
     * @param accessToken   设备标识
     * @param clientId     用户标识.当用户为设备管理员,则删除该设备所有订阅用户;当用户为普通成员,则删除该设备的订阅信息
     * @param callback
     */
    void unbindDevice(String accessToken, long clientId, final VoidCallback callback);

    /**
     * 由有设备管理权限的用户为其他用户解除订阅设备
     *
     * @param accessToken   设备标识
     * @param clientId      拥有设备管理员
     * @param memberId      被订阅用户
     * @param callback
     */
    void unbindDeviceWithUser(String accessToken, long clientId, long memberId, final VoidCallback callback);

    /**
     * 设备管理员获取分享码,获取的分享码是永久有效。该用户自动成为设备管理员;没有分享码时自动生成,有则返回上次生成的分享码。
     * @param accessToken
     * @param clientId
     * @param callback
     */
    void getShareCode(String accessToken, long clientId, final PayloadCallback<String> callback);

    /**
     * 设备管理员获取分享码,获取的分享码将在有效期过后失效。该用户自动成为设备管理员;每次都将重新生成新的分享码。
     * @param accessToken
     * @param clientId
     * @param validDays
     * @param callback
     */
    void getShareCode(String accessToken, long clientId, int validDays, final PayloadCallback<String> callback);

    /**
     * 转移设备管理员
     * @param accessToken 设备accessToken
     * @param clientId 当前设备管理员
     * @param newOwnerId 新设备管理员
     * @param callback
     */
    void changeOwner(String accessToken, long clientId, long newOwnerId, final VoidCallback callback);

    /**
     * 为有设备管理权限的用户转移设备
     * @param accessToken 原设备accessToken
     * @param newAccessToken 新设备accessToken
     * @param clientId 设备管理员
     * @param callback
     */
    void changeDevice(String accessToken, String newAccessToken, long clientId, final VoidCallback callback);

    /**
     * 为有设备管理权限的用户设置设备名称
     * @param accessToken 设备accessToken
     * @param clientId 设备管理员Id
     * @param nickName 设备昵称
     * @param callback
     */
    void changeName(String accessToken, long clientId, String nickName, final VoidCallback callback);

    /**
     * 判断设备是否已在线
     * @param accessToken
     * @param productKey
     * @param callback 回调boolean值.true:设备已在线；false:设备不在线
     */
    void isDeviceOnline(String accessToken, long clientId, String productKey, final PayloadCallback<Boolean> callback);

    /**
     * 判断设备是否与手机在同一局域网。
     *
     * @param accessToken 设备标识
     * @return true:已在线 false:不在线
     */
    boolean isDeviceLocalOnline(String accessToken);

    /**
     * 判断设备是否已绑定到云端。
     * @param accessToken 设备标识
     * @param callback
     */
    void isDeviceBound(String accessToken, String productKey, final PayloadCallback<Boolean> callback);

    /**
     * 重置设备token
     * @param accessToken
     * @param clientId 设备管理员clientId
     * @param callback
     */
    void resetDeviceToken(String accessToken, long clientId, final VoidCallback callback);

    /**
     * 设置设备信息
     *
     */
    void setDeviceProfile(String accessToken, long clientId, ACObject deviceProfile, final VoidCallback callback);

    /**
     * Read side of setDeviceProfile. The device is addressed by the same accessToken and clientId
     * pair, and the profile arrives as an ACObject.
     */
    void getDeviceProfile(String accessToken, long clientId, final PayloadCallback<ACObject> callback);

    /**
     * 发送直连消息
     * @param deviceid  设备物理ID
     * @param productKey   产品标识
     * @param msg     DeviceMsg
     * @param timeout  发送超时
     * @param callback  回调
     */
    void sendToDeviceWithOption(String deviceid, String productKey, ACDeviceMsg msg, int timeout, PayloadCallback<ACDeviceMsg> callback);
}
