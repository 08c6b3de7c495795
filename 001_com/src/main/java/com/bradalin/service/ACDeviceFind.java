package com.bradalin.service;

public class ACDeviceFind {
    private long subDomainId;
    private String ip;
    private String physicalDeviceId;

    public ACDeviceFind(long subDomainId, String ip, String physicalDeviceId) {
        this.subDomainId = subDomainId;
        this.ip = ip;
        this.physicalDeviceId = physicalDeviceId;
    }

    public long getSubDomainId() {
        return subDomainId;
    }

    public String getPhysicalDeviceId() {
        return physicalDeviceId;
    }

    public String getIp() {
        return ip;
    }

    @Override
    public String toString() {
        return "ACDeviceFind{" +
                "subDomainId='" + subDomainId + '\'' +
                ",ip='" + ip + '\'' +
                ", physicalDeviceId='" + physicalDeviceId + '\'' +
                '}';
    }
}
