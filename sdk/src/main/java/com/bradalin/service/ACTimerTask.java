/*
 * Holds one timed task as listTasks reports it: who made it, its name and description, when it
 * fires, and when it was created and last changed. The times, time zone and cycle all stay
 * strings.
 */
package com.bradalin.service;

/**
 * A timed device message, as listTasks returns it.
 */
public class ACTimerTask {
    public long taskId;
    public String taskType;
    public long userId;
    public String nickName;
    public String name;
    public String description;
    public String timeZone;
    public String timePoint;
    public String timeCycle;
    public String createTime;
    public String modifyTime;
    public int status;

    /**
     * Takes all twelve fields in declaration order. Most of them are Strings, so arguments passed
     * out of order still compile; callers must match the order exactly.
     */
    public ACTimerTask(long taskId, String taskType, long userId, String nickName, String name, String description, String timeZone, String timePoint, String timeCycle, String createTime, String modifyTime, int status) {
        this.taskId = taskId;
        this.taskType = taskType;
        this.userId = userId;
        this.nickName = nickName;
        this.name = name;
        this.description = description;
        this.timeZone = timeZone;
        this.timePoint = timePoint;
        this.timeCycle = timeCycle;
        this.createTime = createTime;
        this.modifyTime = modifyTime;
        this.status = status;
    }

    /**
     * Prints every field in declaration order.
     */
    @Override
    public String toString() {
        return "ACTimerTask{" +
                "taskId=" + taskId +
                ", taskType=" + taskType +
                ", userId=" + userId +
                ", nickName=" + nickName +
                ", name=" + name +
                ", description=" + description +
                ", timeZone=" + timeZone +
                ", timePoint=" + timePoint +
                ", timeCycle=" + timeCycle +
                ", createTime=" + createTime +
                ", modifyTime=" + modifyTime +
                ", status=" + status +
                '}';
    }
}
