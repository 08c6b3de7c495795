package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

/**
 * OTA升级接口
 */
public interface ACOTAMgr {

    /**
     * 查询升级包<br/>
     * 查询结果回调参数{@link ACOTAUpgradeInfo}：{@link ACOTAUpgradeInfo#getOldVersion()}为旧版本号，
     * {@link ACOTAUpgradeInfo#getNewVersion()}为升级包中的新版本号，通过{@link ACOTAUpgradeInfo#isUpdate()}方法拿到新旧版本号是否一致，
     * 一致代表不需要升级，不一致代表有新版本可升级，{@link ACOTAUpgradeInfo#getUpgradeLog()}为升级日志，
     * {@link ACOTAUpgradeInfo#getOtaMode()}为升级模式，
     * {@link ACOTAUpgradeInfo#getFiles()}为升级文件列表
     * @param physicalDeviceId 设备id(不是云端id)
     * @param majorDomain      majorDomain
     * @param callback         查询回调
     */
    void checkUpdate(String physicalDeviceId, long majorDomain, PayloadCallback<ACOTAUpgradeInfo> callback);

    /**
     * 确认更新,在设备端升级完成后调用此方法
     * @param physicalDeviceId  设备id(不是云端id)
     * @param majorDomain  majorDomain
     * @param version 固件版本号
     * @param callback VoidCallback
     */
    void confirmUpdate(String physicalDeviceId, long majorDomain,String version, VoidCallback callback);

    /**
     * 检查蓝牙升级，查询升级包<br/>
     * 查询结果回调参数{@link ACOTAUpgradeInfo}：{@link ACOTAUpgradeInfo#getOldVersion()}为旧版本号，
     * {@link ACOTAUpgradeInfo#getNewVersion()}为升级包中的新版本号，通过{@link ACOTAUpgradeInfo#isUpdate()}方法拿到新旧版本号是否一致，
     * 一致代表不需要升级，不一致代表有新版本可升级，{@link ACOTAUpgradeInfo#getUpgradeLog()}为升级包更新文字信息，
     * {@link ACOTAUpgradeInfo#getOtaMode()}为升级模式，
     * {@link ACOTAUpgradeInfo#getFiles()}为升级文件列表
     * @param physicalDeviceId 设备id
     * @param info         包含当前信息
     * @param callback     查询回调
     */
    void checkBluetoothUpdate(String physicalDeviceId, ACOTACheckInfo info, PayloadCallback<ACOTAUpgradeInfo> callback);
}
