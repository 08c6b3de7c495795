/*
 * Holds one device in a user's list: its ids, owner, names, key and online status. Every field is
 * public, so the getters and setters are only one way in, and subDomain has no accessor at all.
 * The class is Serializable with a fixed serialVersionUID of 1, so every field, the key included,
 * goes into the serialized form.
 */
package com.bradalin.service;

import java.io.Serializable;

/**
 * 用户设备列表
 *
 */
public class ACUserDevice implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final int OFFLINE = 0;
    public static final int NETWORK_ONLINE = 1;
    public static final int LOCAL_ONLINE = 2;
    /**
     * The value 3 is NETWORK_ONLINE (1) plus LOCAL_ONLINE (2), the case where both hold.
     */
    public static final int BOTH_ONLINE = 3;

    public long deviceId;
    public long owner;
    public String name;
    public long subDomainId;
    public String subDomain;
    public String aesKey;
    public String physicalDeviceId;
    public long gatewayDeviceId;
    public long rootId;
    /**
     * No constructor sets status, so each new object starts as OFFLINE until setStatus is called.
     */
    public int status = OFFLINE;

    public ACUserDevice() {
    }

    /**
     * subDomain stays null with this constructor. deviceId and owner are adjacent longs, as are
     * gatewayDeviceId and rootId, so swapping either pair still compiles.
     */
    public ACUserDevice(long deviceId, long owner, String name, long subdomainId, String aesKey, String physicalDeviceId, long gatewayDeviceId, long rootId) {
        this.deviceId = deviceId;
        this.owner = owner;
        this.subDomainId = subdomainId;
        this.name = name;
        this.aesKey = aesKey;
        this.physicalDeviceId = physicalDeviceId;
        this.gatewayDeviceId = gatewayDeviceId;
        this.rootId = rootId;
    }

    /**
     * 获取设备ID
     *
     * @return
     */
    public ACUserDevice(long deviceId, long owner, String name, long subdomainId, String subDomain, String aesKey, String physicalDeviceId, long gatewayDeviceId, long rootId) {
        // Delegates the eight shared fields, then adds the subdomain name that the shorter
        // constructor leaves null.
        this(deviceId, owner, name, subdomainId, aesKey, physicalDeviceId, gatewayDeviceId, rootId);
        this.subDomain = subDomain;
    }

    public long getDeviceId() {
        return deviceId;
    }

    /**
     * 设置设备ID
     *
     * @param deviceId
     */
    public void setDeviceId(long deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 获取设备拥有者ID
     *
     * @return
     */
    public long getOwner() {
        return owner;
    }

    /**
     * 设置设备拥有者ID
     *
     * @param owner
     */
    public void setOwner(long owner) {
        this.owner = owner;
    }

    /**
     * 获取设备名称
     *
     * @return
     */
    public String getName() {
        return name;
    }

    /**
     * 设置设备名称
     *
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 获取子域ID
     *
     * @return
     */
    public long getSubDomainId() {
        return subDomainId;
    }

    /**
     * 设置子域ID
     *
     * @param subDomainId
     */
    public void setSubDomainId(long subDomainId) {
        this.subDomainId = subDomainId;
    }

    /**
     * 获取密钥
     *
     * @return
     */
    public String getAesKey() {
        return aesKey;
    }

    /**
     * 设置密钥
     *
     * @param aesKey
     */
    public void setAesKey(String aesKey) {
        this.aesKey = aesKey;
    }

    /**
     * 获取物理设备ID
     *
     * @return
     */
    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    /**
     * 设置物理设备ID
     *
     * @param physicalDeviceId
     */
    public void setPhysicalDeviceId(String physicalDeviceId) {
        this.physicalDeviceId = physicalDeviceId;
    }

    /**
     * 获取网关设备ID
     *
     * @return
     */
    public long getGatewayDeviceId() {
        return gatewayDeviceId;
    }

    /**
     * 设置网关设备ID
     *
     * @param gatewayDeviceId
     */
    public void setGatewayDeviceId(long gatewayDeviceId) {
        this.gatewayDeviceId = gatewayDeviceId;
    }

    /**
     * 获取设备状态
     *
     * @return 离线 | 网络在线 | 本地在线 | 网络和本地均在线
     */
    public int getStatus() {
        // Returns one of the four constants above, or any other int that was written to the field.
        return status;
    }

    /**
     * 设置设备状态
     *
     * @param status
     */
    public synchronized void setStatus(int status) {
        this.status = status;
    }

    /**
     * 获取设备compositeId
     *
     * @return
     */
    public long getRootId() {
        return rootId;
    }

    /**
     * 设置设备compositeId
     *
     * @param rootId
     */
    public void setRootId(long rootId) {
        this.rootId = rootId;
    }

    @Override
    public String toString() {
        // Leaves out subDomain and rootId, but includes aesKey.
        final StringBuilder sb = new StringBuilder("ACUserDevice{");
        sb.append("deviceId=").append(deviceId);
        sb.append(", owner=").append(owner);
        sb.append(", name='").append(name).append('\'');
        sb.append(", subDomainId=").append(subDomainId);
        sb.append(", aesKey='").append(aesKey).append('\'');
        sb.append(", physicalDeviceId='").append(physicalDeviceId).append('\'');
        sb.append(", gatewayDeviceId=").append(gatewayDeviceId);
        sb.append(", status=").append(status);
        sb.append('}');
        return sb.toString();
    }
}
