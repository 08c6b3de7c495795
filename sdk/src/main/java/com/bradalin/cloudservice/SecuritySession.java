/*
 * Wraps a serialized LocalMessage for socket transport. The frame is a 4-byte prefix (16-bit
 * length, security-type byte, zero byte) followed by the message bytes, AES-encrypted when a key
 * is set. decrypt parses this frame from an array or a stream and hands the inner bytes to
 * LocalMessage.fromBytes for its own length and CRC checks. The static decrypt lets callers supply
 * a different key.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.bradalin.utils.AesUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

class SecuritySession {
    public static final byte SECURITY_TYPE_NONE = 0;
    public static final byte SECURITY_TYPE_RSA = 1;
    public static final byte SECURITY_TYPE_AES = 2;
    private final byte secType;
    private String aesKey;
    private final byte resver = 0;

    public SecuritySession(String aesKey) {
        // Only labels the frame. Decoding picks AES by whether a key is present, not by this byte.
        this.secType = aesKey != null ? SECURITY_TYPE_AES: SECURITY_TYPE_NONE;
        this.aesKey = aesKey;
    }

    public byte[] encrypt(LocalMessage localMessage) throws GeneralSecurityException {
        byte[] bytes = localMessage.toBytes();
        if (aesKey != null) {
            bytes = AesUtil.encrypt(bytes, aesKey.getBytes());
        }
        // The length counts the possibly encrypted body only, not the 4-byte prefix.
        return ByteBuffer.allocate(4 + bytes.length)
                .putShort((short) bytes.length)
                .put(secType)
                .put(resver)
                .put(bytes)
                .array();
    }

    public LocalMessage decrypt(byte[] bytes) throws GeneralSecurityException, ACException {
        return decrypt(bytes, aesKey);
    }

    public static LocalMessage decrypt(byte[] bytes, String aesKey) throws GeneralSecurityException, ACException {
        if (bytes == null || bytes.length < 4) {
            throw new ACException(ACException.INTERNAL_ERROR, "Local message length invalid");
        }
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        int length = (int) buffer.getShort() & 0xFFFF;
        // Trailing bytes beyond the declared length are ignored. E.g. 30 bytes declaring 20 read
        // bytes 4 through 23.
        if (length > bytes.length - 4) {
            throw new ACException(ACException.INTERNAL_ERROR, "Local message length invalid");
        }
        byte[] data = ByteBuffer.allocate(length).put(bytes, 4, length).array();
        if (aesKey != null) {
            data = AesUtil.decrypt(data, aesKey.getBytes());
        }
        return LocalMessage.fromBytes(data);
    }

    public LocalMessage decrypt(InputStream inputStream) throws ACException, GeneralSecurityException, IOException {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        // readFully blocks until the whole prefix, and then the body, arrive, and throws
        // EOFException if the stream ends first.
        new DataInputStream(inputStream).readFully(buffer.array());
        int length = (int) buffer.getShort() & 0xFFFF;
        byte[] data = new byte[length];
        new DataInputStream(inputStream).readFully(data);
        if (aesKey != null) {
            data = AesUtil.decrypt(data, aesKey.getBytes());
        }
        return LocalMessage.fromBytes(data);
    }
}
