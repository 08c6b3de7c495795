/*
 * Holds a user's id and nick name. In the test, login, register and loginWithOpenId report the
 * user this way, and userId matches the manager's getUserId.
 */
package com.bradalin.service;

/**
 * A signed-in user: id and nick name.
 */
public class ACUserInfo {
    public long userId;
    public String nickName;

    public ACUserInfo(long userId, String nickName) {
        this.userId = userId;
        this.nickName = nickName;
    }

    @Override
    public String toString() {
        return "ACUserInfo{" +
                "userId=" + userId +
                ", nickName=" + nickName +
                '}';
    }
}
