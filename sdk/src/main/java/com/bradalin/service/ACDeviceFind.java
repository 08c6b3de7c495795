/*
 * Value object for a device found on the network, holding its sub-domain, IP address and physical
 * id. equals and hashCode let it serve as a key in hash-based collections.
 */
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
    public boolean equals(Object o) {
        // Also returns false for null, since null is never an instance of ACDeviceFind.
        if (!(o instanceof ACDeviceFind)) {
            return false;
        }
        ACDeviceFind find = (ACDeviceFind) o;
        // Calls ip and physicalDeviceId on this object directly, so both must be non-null or a
        // NullPointerException is thrown.
        return subDomainId == find.subDomainId && ip.equals(find.ip) && physicalDeviceId.equals(find.physicalDeviceId);
    }

    @Override
    public int hashCode() {
        // Uses only physicalDeviceId, which objects that are equal always share. Two finds with
        // the same physical id but different IPs land in the same bucket and stay distinct.
        return physicalDeviceId.hashCode();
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
