/*
 * Converts the fixed 8-byte head of a device message into fields and back. getZMessageHead reads
 * the first eight bytes of a frame and widens each unsigned value so that none comes out negative.
 * getZMessageHeadBytes writes the same layout, so a parsed head written back gives the same eight
 * bytes.
 */
package com.bradalin.service;

import java.nio.ByteBuffer;

/**
 * The 8-byte big-endian message head: version, msgId, msgCode, optNum (one byte each), payload
 * length and payload CRC-16 (two bytes each).
 */
public class ACMessageHead {
    private short version;
    private short msgId;
    private short msgCode;
    private short optNum;
    private int payloadLen;
    private int payloadCrc;

    public ACMessageHead(short version, short msgId, short msgCode, short optNum, int payloadLen, int payloadCrc) {
        this.version = version;
        this.msgId = msgId;
        this.msgCode = msgCode;
        this.optNum = optNum;
        this.payloadLen = payloadLen;
        this.payloadCrc = payloadCrc;
    }

    public short getVersion() {
        return version;
    }

    public short getMsgCode() {
        return msgCode;
    }

    public int getPayloadLen() {
        return payloadLen;
    }

    /**
     * The array must hold at least 8 bytes, or wrap throws IndexOutOfBoundsException; any bytes
     * after the eighth are ignored.
     */
    public static ACMessageHead getZMessageHead(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes, 0, 8);
        // The mask keeps each byte unsigned: 0xC8 reads as 200, not -56.
        short version = (short) (buffer.get() & 0xFF);
        short msgId = (short) (buffer.get() & 0xFF);
        short msgCode = (short) (buffer.get() & 0xFF);
        short optNum = (short) (buffer.get() & 0xFF);
        // The same holds for the two-byte fields: 0x01 0x2C reads as 300, and 0xFF 0xFF as 65535
        // rather than -1.
        int payloadLen = buffer.getShort() & 0xFFFF;
        int payloadCrc = buffer.getShort() & 0xFFFF;
        return new ACMessageHead(version, msgId, msgCode, optNum, payloadLen, payloadCrc);
    }

    /**
     * Only the low bits of each field are written: a msgCode of 300 goes out as 44, and a
     * payloadLen above 65535 wraps.
     */
    public static byte[] getZMessageHeadBytes(ACMessageHead head) {
        return ByteBuffer.allocate(8)
                .put((byte) head.version)
                .put((byte) head.msgId)
                .put((byte) head.msgCode)
                .put((byte) head.optNum)
                .putShort((short) head.payloadLen)
                .putShort((short) head.payloadCrc)
                .array();
    }

    @Override
    public String toString() {
        return "ACMessageHead{" +
                "version=" + version +
                ", msgId=" + msgId +
                ", msgCode=" + msgCode +
                ", optNum=" + optNum +
                ", payloadLen=" + payloadLen +
                ", payloadCrc=" + payloadCrc +
                '}';
    }
}
