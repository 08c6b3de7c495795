/*
 * Frames a LocalMessage for HTTP transport as a 4-byte head followed by the payload, and
 * AES-encrypts the whole frame when a key is set; decrypt reverses this. The head is version 1,
 * the message code, and a CRC16 of the body. Unlike LocalMessage.toBytes, it has no length field,
 * so the body is whatever remains after decryption. The version byte is written but skipped when
 * read.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.utils.AesUtil;
import com.bradalin.utils.Crc16Util;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

class HttpSecuritySession {
    /**
     * Null means frames travel as plain bytes in both directions. Otherwise the string's
     * default-charset bytes are the AES key.
     */
    private final String aesKey;

    public HttpSecuritySession(String aesKey) {
        this.aesKey = aesKey;
    }

    public byte[] encrypt(LocalMessage localMessage) throws GeneralSecurityException {
        byte[] body = localMessage.payload;
        byte[] frame = ByteBuffer.allocate(4 + body.length)
                .put((byte) 1)
                .put((byte) localMessage.msgCode)
                .putShort((short) Crc16Util.GetCrc16(body, body.length))
                .put(body)
                .array();
        return aesKey != null ? AesUtil.encrypt(frame, aesKey.getBytes()) : frame;
    }

    public LocalMessage decrypt(byte[] bytes) throws GeneralSecurityException, ACException {
        byte[] plainBytes = aesKey != null ? AesUtil.decrypt(bytes, aesKey.getBytes()) : bytes;
        // Checked after decryption, because the 4-byte head sits inside the ciphertext.
        if (plainBytes == null || plainBytes.length < 4) {
            throw new ACException(ACException.INTERNAL_ERROR, "Local message length invalid");
        }
        ByteBuffer securityHead = ByteBuffer.wrap(plainBytes);
        // ver
        securityHead.get();
        // msgcode
        byte msgcode = securityHead.get();
        // crc
        int crc = securityHead.getShort() & 0xFFFF;

        int dataLen = plainBytes.length - 4;
        // Copies everything after the head. A 4-byte frame gives an empty body, whose CRC must
        // still match.
        byte[] data = ByteBuffer.allocate(dataLen).put(plainBytes, 4, dataLen).array();
        if(Crc16Util.GetCrc16(data, data.length) != crc) {
            throw new ACException(ACException.INTERNAL_ERROR, "Local message fail CRC check");
        }

        return new LocalMessage(msgcode & 0xFF, data);
    }
}
