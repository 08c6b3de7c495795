/*
 * Serializes a list of options into one byte array, in list order. Each option becomes its 4-byte
 * type-and-length header followed by its value.
 */
package com.bradalin.service;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * A message option: a 2-byte type and a 2-byte length, both big-endian, then the value.
 */
public class ACMessageOption {
    private short type;
    private byte[] value;

    public ACMessageOption(short type, byte[] value) {
        this.type = type;
        this.value = value;
    }

    /**
     * An empty list gives an empty array. Type 3 with the value {7, 9} gives 00 03 00 02 07 09.
     */
    public static byte[] getZMessageOptionBytes(List<ACMessageOption> options) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (ACMessageOption option : options) {
            out.write(ByteBuffer.allocate(4).putShort(option.type).putShort((short) option.value.length).array(), 0, 4);
            out.write(option.value, 0, option.value.length);
        }
        return out.toByteArray();
    }

    @Override
    public String toString() {
        return "ACMessageOption{type=" + type + ", value=" + ACMessage.byteToHexString(value) + '}';
    }
}
