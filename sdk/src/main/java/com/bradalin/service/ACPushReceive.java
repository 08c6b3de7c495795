package com.bradalin.service;

/**
 * A device's write to a watched table: class, operation and the written data.
 */
public class ACPushReceive {
    public String className;
    public long opType;
    public ACObject data;

    public ACPushReceive(String className, long opType, ACObject data) {
        this.className = className;
        this.opType = opType;
        this.data = data;
    }

    @Override
    public String toString() {
        return "ACPushReceive{" +
                "className=" + className +
                ", opType=" + opType +
                ", data=" + data +
                '}';
    }
}
