/*
 * Holds one user's binding to a device along with that user's contact details and nick name. The
 * constructor sets every public field once.
 */
package com.bradalin.service;

/**
 * A user bound to a device; userType 1 is the owner.
 */
public class ACDeviceUser {
    public long userId;
    public long deviceId;
    public long userType;
    public String phone;
    public String email;
    public String nickName;

    public ACDeviceUser(long userId, long deviceId, long userType, String phone, String email, String nickName) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.userType = userType;
        this.phone = phone;
        this.email = email;
        this.nickName = nickName;
    }

    /**
     * Prints every field, phone and email included, so any log line holding this object holds them
     * too.
     */
    @Override
    public String toString() {
        return "ACDeviceUser{" +
                "userId=" + userId +
                ", deviceId=" + deviceId +
                ", userType=" + userType +
                ", phone=" + phone +
                ", email=" + email +
                ", nickName=" + nickName +
                '}';
    }
}
