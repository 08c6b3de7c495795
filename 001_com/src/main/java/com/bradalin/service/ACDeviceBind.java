package com.bradalin.service;

public class ACDeviceBind {
    private long subDomainId;
    private String physicalDeviceId;

    public ACDeviceBind(long subDomainId, String physicalDeviceId){
        this.subDomainId = subDomainId;
        this.physicalDeviceId = physicalDeviceId;
    }

    public long getSubDomainId() {
        return subDomainId;
    }

    public void setSubDomainId(long subDomainId) {
        this.subDomainId = subDomainId;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public void setPhysicalDeviceId(String physicalDeviceId) {
        this.physicalDeviceId = physicalDeviceId;
    }

    @Override
    public String toString() {
        return "ACDeviceBind{" +
                "subDomainId=" + subDomainId +
                ", physicalDeviceId='" + physicalDeviceId + '\'' +
                '}';
    }
}
