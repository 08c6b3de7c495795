/*
 * Holds one user's membership of a group: group id, user id, display name, status and type, all
 * set once by the constructor and read through getters.
 */
package com.bradalin.service;

/**
 * 群成员实体类<br/>
 * Group member entity class
 */
public class ACMember {
    /**
     * These three constants are the status values defined for a member; the constructor accepts
     * any long without checking it against them.
     */
    public static final long INVALID = 0;// 删除状态 Delete state
    public static final long ACTIVE = 1;// 存在可用 Exists available
    public static final long FROZEN = 2;// 存在不可用 Exists not available

    private long groupId;
    private long userId;
    private String name;
    private long status;
    /**
     * No constants are defined for type, so its values come from whatever creates the member.
     */
    private long type;

    public ACMember(long groupId, long userId, String name, long status,
                       long type) {
        this.groupId = groupId;
        this.userId = userId;
        this.name = name;
        this.status = status;
        this.type = type;
    }

    public long getGroupId() {
        return groupId;
    }

    public long getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public long getStatus() {
        return status;
    }

    public long getType() {
        return type;
    }

    @Override
    public String toString() {
        return "ACMember{" +
                "groupId=" + groupId +
                ", userId=" + userId +
                ", name='" + name + '\'' +
                ", status=" + status +
                ", type=" + type +
                '}';
    }
}
