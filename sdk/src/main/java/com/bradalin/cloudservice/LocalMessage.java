/*
 * Local device message with an 8-byte big-endian header (version, msgId, msgCode, optNum, a 16-bit
 * payload length and a 16-bit CRC16 of the payload) followed by the payload. toBytes writes this
 * layout and fromBytes parses and validates it. SecuritySession wraps toBytes output in its own
 * frame, and ListenTask decodes raw datagrams with fromBytes.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.utils.Crc16Util;

import java.nio.ByteBuffer;

class LocalMessage {
    public byte version = 0;
    public final int msgCode;
    public byte msgId = 0;
    public byte optNum = 0;
    /**
     * Computed from payload at construction; 0 when payload is null.
     */
    public final int totalMsgCrc;
    public final byte[] payload;

    public LocalMessage(int msgCode, byte[] payload) {
        this((byte) 0, msgCode, (byte) 0, (byte) 0, payload);
    }

    private LocalMessage(byte version, int msgCode, byte msgId, byte optNum, byte[] payload) {
        this.version = version;
        this.msgCode = msgCode;
        this.msgId = msgId;
        this.optNum = optNum;
        this.payload = payload;
        this.totalMsgCrc = payload != null ? Crc16Util.GetCrc16(payload, payload.length) : 0;
    }

    public byte[] toBytes() {
        // A null payload encodes as length 0 and CRC 0, giving an 8-byte message. The length field
        // keeps only the low 16 bits of the real length.
        int dataLength = payload != null ? payload.length : 0;
        ByteBuffer buffer = ByteBuffer.allocate(8 + dataLength)
                .put(version)
                .put(msgId)
                .put((byte) msgCode)
                .put(optNum)
                .putShort((short) dataLength)
                .putShort((short) totalMsgCrc);
        if (payload != null) {
            buffer.put(payload);
        }
        return buffer.array();
    }

    public static LocalMessage fromBytes(byte[] bytes) throws ACException {
        if (bytes == null || bytes.length < 8) {
            throw new ACException(ACException.INTERNAL_ERROR, "Local message length invalid");
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        byte version = buffer.get();
        byte msgId = buffer.get();
        // Read as unsigned, so a code byte 0xC8 becomes 200 rather than -56, and length and CRC
        // fall in 0 to 65535.
        int msgCode = buffer.get() & 0xFF;
        byte optNum = buffer.get();
        int length = buffer.getShort() & 0xFFFF;
        int totalCrc = buffer.getShort() & 0xFFFF;
        // A shorter buffer is rejected, while extra trailing bytes are ignored. E.g. 12 bytes
        // declaring length 4 read exactly bytes 8 through 11.
        if (length > buffer.remaining()) {
            throw new ACException(ACException.INTERNAL_ERROR, "Local message length invalid");
        }
        byte[] data = new byte[length];
        buffer.get(data);
        if(Crc16Util.GetCrc16(data, data.length) != totalCrc) {
            throw new ACException(ACException.INTERNAL_ERROR, "Local message fail CRC check");
        }
        return new LocalMessage(version, msgCode, msgId, optNum, data);
    }
}
