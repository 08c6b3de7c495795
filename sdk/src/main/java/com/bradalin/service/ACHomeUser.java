/*
 * Holds one member of a home with their role and contact details, as listHomeUsers reports them.
 * Its fields match those of ACDeviceUser, with homeId in place of deviceId.
 */
package com.bradalin.service;

/**
 * A user of a home; userType 1 is the owner.
 */
public class ACHomeUser {
    public long userId;
    public long homeId;
    public long userType;
    public String phone;
    public String email;
    public String nickName;

    public ACHomeUser(long userId, long homeId, long userType, String phone, String email, String nickName) {
        this.userId = userId;
        this.homeId = homeId;
        this.userType = userType;
        this.phone = phone;
        this.email = email;
        this.nickName = nickName;
    }

    /**
     * Prints every field, phone and email included.
     */
    @Override
    public String toString() {
        return "ACHomeUser{" +
                "userId=" + userId +
                ", homeId=" + homeId +
                ", userType=" + userType +
                ", phone=" + phone +
                ", email=" + email +
                ", nickName=" + nickName +
                '}';
    }
}
