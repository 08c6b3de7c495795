/*
 * Identifies a device by its sub-domain id and physical id, and adds a new-device flag and a
 * free-form tag. Equality uses only the two ids, so the flag and tag do not affect set or map
 * lookups.
 */
package com.bradalin.service;

import java.io.Serializable;

public class ACDeviceBind implements Serializable{
  /**
   * Changing this value makes serialized instances written with the old value fail to deserialize.
   */
  private static final long serialVersionUID = 0x1000011L;
  protected long subDomainId;
  protected String physicalDeviceId;

  protected boolean isNewDevice;
  protected Object tag;

  public ACDeviceBind(long subDomainId,String physicalDeviceId) {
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

  public boolean isNewDevice() {
    return isNewDevice;
  }

  public void setIsNewDevice(boolean isNewDevice) {
    this.isNewDevice = isNewDevice;
  }

  public Object getTag() {
    return tag;
  }

  public void setTag(Object tag) {
    this.tag = tag;
  }

  /**
   * Hashes only physicalDeviceId, which stays consistent with equals because equal objects share
   * that id. A null physicalDeviceId throws here.
   */
  @Override public int hashCode() {
    return physicalDeviceId.hashCode();
  }

  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null) return false;
    // Requires an exact class match, so a subclass instance never equals an ACDeviceBind even when
    // both ids match.
    if (o.getClass() == ACDeviceBind.class) {
      ACDeviceBind deviceBind = (ACDeviceBind) o;
      return deviceBind.subDomainId == this.subDomainId && deviceBind.physicalDeviceId.equals(this.physicalDeviceId);
    }
    return false;
  }

  @Override public String toString() {
    return "ACDeviceBind{" +
        "subDomainId=" + subDomainId +
        ", physicalDeviceId='" + physicalDeviceId + '\'' +
        ", isNewDevice=" + isNewDevice +
        '}';
  }
}
