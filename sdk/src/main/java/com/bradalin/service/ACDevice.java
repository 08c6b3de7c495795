/*
 * Holds one device record: key, sub-domain, group, ids, name, status and master device. All fields
 * are set by the constructor and read through getters. Only the sub-domain id can be changed
 * afterwards.
 */
package com.bradalin.service;

public class ACDevice {
    /**
     * Named status values 0, 1 and 2; the constructor does not check status against them.
     */
    public static final long INVALID = 0;
    public static final long ACTIVE = 1;
    public static final long FROZEN = 2;

    private String aesKey;

    private long subDomainId;

    private long groupId;

    private long deviceId;

    private String physicalDeviceId;

    private String name;

    private long status;

    private long masterDeviceId;

    /**
     * The parameter order differs from the field order, with groupId before deviceId and
     * physicalDeviceId after them. Since the four longs are passed by position, swapping two of
     * them still compiles but stores the wrong ids.
     */
    public ACDevice(String aesKey, long subDomainId, long groupId, long deviceId,
             String physicalDeviceId, String name, long status, long masterDeviceId) {
        this.aesKey = aesKey;
        this.subDomainId = subDomainId;
        this.physicalDeviceId = physicalDeviceId;
        this.deviceId = deviceId;
        this.groupId = groupId;
        this.name = name;
        this.status = status;
        this.masterDeviceId = masterDeviceId;
    }

    /**
     * The only mutator, so subDomainId is the one field that can change after construction.
     */
    public void setSubDomainId(long subDomainId) {
        this.subDomainId = subDomainId;
    }

    public long getSubDomainId() {
        return subDomainId;
    }

    public String getAesKey() {
        return aesKey;
    }

    public long getDeviceId() {
        return deviceId;
    }

    public long getGroupId() {
        return groupId;
    }

    public String getName() {
        return name;
    }

    public long getStatus() {
        return status;
    }

    public long getMasterDeviceId() {
        return masterDeviceId;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    @Override
    public String toString() {
        // Lists every field, deviceId first, with the string fields quoted.
        return "ACDevice{" +
                "deviceId=" + deviceId +
                ", aesKey='" + aesKey + '\'' +
                ", subDomainId=" + subDomainId +
                ", physicalDeviceId='" + physicalDeviceId + '\'' +
                ", groupId=" + groupId +
                ", name='" + name + '\'' +
                ", status=" + status +
                ", masterDeviceId=" + masterDeviceId +
                '}';
    }
}
