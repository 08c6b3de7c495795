package com.bradalin.service;

import java.nio.ByteBuffer;

/**
 * The 4-byte security head in front of a TCP frame: the length of what follows (two bytes,
 * big-endian), the security type and a reserved byte.
 */
public class ACSecHead {
    private short totalMsg;
    private byte secType;
    private byte resver;

    public void setTotalMsg(short totalMsg) {
        this.totalMsg = totalMsg;
    }

    public int getTotalMsg() {
        return totalMsg & 0xFFFF;
    }

    public void setSecType(byte secType) {
        this.secType = secType;
    }

    public void setResver(byte resver) {
        this.resver = resver;
    }

    public static ACSecHead getZSecHead(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes, 0, 4);
        ACSecHead head = new ACSecHead();
        head.setTotalMsg(buffer.getShort());
        head.setSecType(buffer.get());
        head.setResver(buffer.get());
        return head;
    }

    public static byte[] getZSecHeadBytes(ACSecHead head) {
        return ByteBuffer.allocate(4).putShort(head.totalMsg).put(head.secType).put(head.resver).array();
    }

    @Override
    public String toString() {
        return "ACSecHead{" +
                "totalMsg=" + getTotalMsg() +
                ", secType=" + secType +
                ", resver=" + resver +
                '}';
    }
}
