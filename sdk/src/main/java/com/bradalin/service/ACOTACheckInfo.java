/*
 * Carries the query passed to ACOTAMgr.checkBluetoothUpdate: the device's physical id and current
 * version, plus channel, batch and region tags that narrow which release applies. Every field is a
 * plain mutable string with a getter and a setter, and none is validated.
 */
package com.bradalin.service;

/**
 * OTA升级时查询升级包类，用于蓝牙模块检查升级时
 */
public class ACOTACheckInfo {
    /**
     * 设备物理ID
     */
    private String physicalDeviceId;
    /**
     * 设备当前版本号
     */
    private String version;
    /**
     * 应用市场升级渠道标识，默认为"all"
     */
    private String channel;
    /**
     * 批次，用以标记灰度升级批次，默认为"all"
     */
    private String batch;
    /**
     * 地域标识，用以标记固件发布到特定的地域，默认为"all"
     */
    private String regional;

    public ACOTACheckInfo(String physicalDeviceId, String version) {
        // Fills channel, batch and region with the default "all"; use the five-argument form or
        // the setters to narrow any of them.
        this(physicalDeviceId, version, "all", "all", "all");
    }

    /**
     * Arguments are stored as given; passing null here does not restore the "all" default.
     */
    public ACOTACheckInfo(String physicalDeviceId, String version, String channel, String batch, String regional) {
        this.physicalDeviceId = physicalDeviceId;
        this.version = version;
        this.channel = channel;
        this.batch = batch;
        this.regional = regional;
    }

    /**
     * 设置应用市场升级渠道标识，默认channel="all"
     * @param channel 渠道标识
     */
    public void setChannel(String channel) {
        // Each setter overwrites only its own field, so setters can be called in any order after
        // construction.
        this.channel = channel;
    }

    /**
     * 设置批次，用以标记灰度升级批次，默认batch="all"
     * @param batch 批次标识
     */
    public void setBatch(String batch) {
        this.batch = batch;
    }

    /**
     * 设置模块ID
     * @param physicalDeviceId 设备ID
     */
    public void setPhysicalDeviceId(String physicalDeviceId) {
        this.physicalDeviceId = physicalDeviceId;
    }

    /**
     * 设置版本号
     * @param version 版本号
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 设置模块地域标识，用以标记固件发布到特定地域，默认regional="all"
     * @param regional 地域标识
     */
    public void setRegional(String regional) {
        this.regional = regional;
    }

    /**
     * 获取应用市场升级渠道标识
     * @return 返回渠道标识信息
     */
    public String getChannel() {
        return channel;
    }

    /**
     * 获取批次
     * @return 返回批次标识信息
     */
    public String getBatch() {
        return batch;
    }

    /**
     * 获取模块ID
     * @return 返回模块ID
     */
    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    /**
     * 获取版本号
     * @return 返回版本号
     */
    public String getVersion() {
        return version;
    }

    /**
     * 获取地域标识
     * @return 返回地域标识
     */
    public String getRegional() {
        return regional;
    }

}
