/*
 * Builds and parses KLV headers. The first byte is the key's low eight bits, and the second is the
 * type's low five bits with the top three cleared. Variable-length values add two length bytes,
 * high byte first. Each header built is also logged in hex.
 */
package com.bradalin.service;

import com.bradalin.utils.LogUtil;

public class ACKLVMessage {
    public static final String TAG = ACKLVMessage.class.getSimpleName();
    public static final int KLV_TYPE_NULL = 0x0;
    public static final int KLV_TYPE_BOOLEAN = 0x01;
    public static final int KLV_TYPE_BYTE = 0x02;
    public static final int KLV_TYPE_SHORT = 0x03;
    public static final int KLV_TYPE_INT = 0x04;
    public static final int KLV_TYPE_LONG = 0x05;
    public static final int KLV_TYPE_FLOAT = 0x06;
    public static final int KLV_TYPE_DOUBLE = 0x07;
    public static final int KLV_TYPE_STRING = 0x08;
    public static final int KLV_TYPE_BYTES = 0x09;
    public static final int KLV_TYPE_KLVOBJECT = 0xa0;

    /**
     * 头
     *
     * @param key  KEY
     * @param type TYPE
     */
    public static byte[] getBytes(int key, int type) {
        byte[] headBytes = new byte[2];// 头
        // Keys above 255 lose their upper bits; for example, 300 is written as 44.
        headBytes[0] = (byte) (key & 0xFF);
        headBytes[1] = (byte) (type & 0xFF & 0x1F);// 高三位为0
        LogUtil.d(TAG, ACMessage.byteToHexString(headBytes));
        return headBytes;
    }

    /**
     * 带长度的头
     *
     * @param key  KEY
     * @param type TYPE
     */
    public static byte[] getBytes(int key, int type, int length) {
        byte[] headBytes = new byte[4];// 头
        headBytes[0] = (byte) (key & 0xFF);
        headBytes[1] = (byte) (type & 0xFF & 0x1F);// 高三位为0
        // A length of 300 gives 0x01 then 0x2C; only the low 16 bits are kept.
        headBytes[2] = (byte) (length >> 8 & 0xFF);// 高8位
        headBytes[3] = (byte) (length & 0xFF);// 低8位
        LogUtil.d(TAG, ACMessage.byteToHexString(headBytes));
        return headBytes;
    }

    /**
     * 解析头
     */
    public static ACKLVHead getHead(byte[] bHead) {
        int key = bHead[0] & 0xFF;
        // Reverses getBytes for the first two bytes only, reading both as unsigned so keys 128 to
        // 255 stay positive.
        int type = bHead[1] & 0xFF & 0x1F;
        return new ACKLVHead(key, type);
    }
}
