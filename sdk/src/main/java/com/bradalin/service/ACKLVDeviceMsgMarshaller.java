/*
 * Converts between ACKLVObject key/value maps and the KLV byte layout used as device message
 * payloads. marshal hands a whole object to writeObject, which writes each key as a header from
 * ACKLVMessage.getBytes followed by its value. unmarshal walks the bytes, decodes each two-byte
 * header with ACKLVMessage.getHead, and reads the value whose size the type implies; strings and
 * byte arrays instead carry a two-byte length. DataOutputStream and a wrapped ByteBuffer are both
 * big-endian, so numbers round-trip in the same byte order.
 */
package com.bradalin.service;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Set;

public class ACKLVDeviceMsgMarshaller {
    public static final String TAG = ACKLVDeviceMsgMarshaller.class.getSimpleName();

    public static byte[] marshal(ACKLVObject msgPayload) throws Exception {
        // Returns null rather than bytes for a null or empty object, so the NULL-header branch in
        // writeObject is reached only when writeObject is called directly.
        if (msgPayload == null || msgPayload.getKeys().size()==0) {
            return null;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(byteArrayOutputStream);
        writeObject(out, msgPayload);
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * 把byte[]转化为ACDeviceMsg消息，此消息包含消息码和消息payload
     */
    public static ACDeviceMsg unmarshal(int msgCode, byte[] payload) throws Exception {
        // An empty or missing payload still yields a message, carrying the code and a null
        // payload.
        if (payload == null || payload.length == 0) {
            return new ACDeviceMsg(msgCode, null);
        }
        ACKLVObject msgPayload = new ACKLVObject();
        byte[] b_length;
        int key, type;
        ByteBuffer byteBuffer = ByteBuffer.wrap(payload);
        // Each pass needs at least a two-byte header, so a single trailing byte is left unread. A
        // value cut short by the end of the buffer makes ByteBuffer throw
        // BufferUnderflowException.
        while (byteBuffer.remaining() >= 2) {
            b_length = get2Bytes(byteBuffer);
            ACKLVHead head = ACKLVMessage.getHead(b_length);
            type = head.getType();
            key = head.getKey();
            // A type with no case here stores nothing and reads no value bytes, so the next two
            // bytes are taken as the next header.
            switch (type) {
                case ACKLVMessage.KLV_TYPE_NULL:
                    msgPayload.put(key, null);
                    break;
                case ACKLVMessage.KLV_TYPE_BOOLEAN:
                    // The writer emits 1 for true through writeBoolean, so any other byte decodes
                    // as false.
                    msgPayload.put(key, byteBuffer.get() == 1);
                    break;
                case ACKLVMessage.KLV_TYPE_BYTE:
                    msgPayload.put(key, byteBuffer.get());
                    break;
                case ACKLVMessage.KLV_TYPE_SHORT:
                    msgPayload.put(key, byteBuffer.getShort());
                    break;
                case ACKLVMessage.KLV_TYPE_INT:
                    msgPayload.put(key, byteBuffer.getInt());
                    break;
                case ACKLVMessage.KLV_TYPE_LONG:
                    msgPayload.put(key, byteBuffer.getLong());
                    break;
                case ACKLVMessage.KLV_TYPE_FLOAT:
                    msgPayload.put(key, byteBuffer.getFloat());
                    break;
                case ACKLVMessage.KLV_TYPE_DOUBLE:
                    msgPayload.put(key,byteBuffer.getDouble());
                    break;
                case ACKLVMessage.KLV_TYPE_STRING:
                    // Strings and byte arrays carry a two-byte big-endian length after the header;
                    // for example, bytes 0x01 0x2C give 300.
                    b_length = get2Bytes(byteBuffer);
                    int length_string = readLength(byteBuffer, b_length);
                    byte[] bString = new byte[length_string];
                    byteBuffer.get(bString);
                    String sTemp = new String(bString, "UTF-8");
                    msgPayload.put(key, sTemp);
                    break;
                case ACKLVMessage.KLV_TYPE_BYTES:
                    b_length = get2Bytes(byteBuffer);
                    int length_bytes = readLength(byteBuffer, b_length);
                    byte[] bsTemp = new byte[length_bytes];
                    byteBuffer.get(bsTemp);
                    msgPayload.put(key, bsTemp);
                    break;

            }
        }
        return new ACDeviceMsg(msgCode, msgPayload);
    }

    private static int readLength(ByteBuffer byteBuffer, byte[] b_length) {
        // Combines the two bytes as unsigned big-endian; masking with 0xFF keeps a byte such as
        // 0x80 from sign-extending to a negative int. A length beyond the remaining bytes throws
        // before any array is allocated.
        int length = ((b_length[0] & 0xFF) << 8) | (b_length[1] & 0xFF);
        if (length > byteBuffer.remaining()) {
            throw new BufferUnderflowException();
        }
        return length;
    }

    /**
     * 读取2个字节
     */
    public static byte[] get2Bytes(ByteBuffer byteBuffer) {
        // Reads the next two bytes in order and advances the buffer position; fewer than two
        // remaining throws BufferUnderflowException.
        byte[] b_length = new byte[2];
        for (int i = 0; i < 2; i++) {
            b_length[i] = byteBuffer.get();
        }
        return b_length;
    }

    /**
     * 写KLV对象
     */
    public static void writeObject(DataOutputStream out, ACKLVObject obj) throws Exception {
        Set<Integer> keys = obj.getKeys();
        if (keys == null || keys.size() == 0) {
            // An object with no keys is written as a single NULL header with key 0.
            out.write(ACKLVMessage.getBytes(0, ACKLVMessage.KLV_TYPE_NULL));
        } else {
            for (Integer key : keys) {
                Object value = obj.get(key);
                // The type checks run in this order and only the first match is written; a value
                // of any other class writes neither a header nor bytes.
                if (value == null) {
                    out.write(ACKLVMessage.getBytes(key, ACKLVMessage.KLV_TYPE_NULL));
                } else if (value instanceof Boolean) {
                    Boolean val = (Boolean) value;
                    out.write(ACKLVMessage.getBytes(key, ACKLVMessage.KLV_TYPE_BOOLEAN));
                    out.writeBoolean(val);
                } else if (value instanceof Byte) {
                    Byte val = (Byte) value;
                    out.write(ACKLVMessage.getBytes(key, ACKLVMessage.KLV_TYPE_BYTE));
                    out.writeByte(val);
                } else if (value instanceof Short) {
                    Short val = (Short) value;
                    out.write(ACKLVMessage.getBytes(key, ACKLVMessage.KLV_TYPE_SHORT));
                    out.writeShort(val);
                } else if (value instanceof Integer) {
                    Integer val = (Integer) value;
                    out.write(ACKLVMessage.getBytes(key, ACKLVMessage.KLV_TYPE_INT));
                    out.writeInt(val);
                } else if (value instanceof Long) {
                    Long val = (Long) value;
                    out.write(ACKLVMessage.getBytes(key, ACKLVMessage.KLV_TYPE_LONG));
                    out.writeLong(val);
                } else if (value instanceof Float) {
                    Float val = (Float) value;
                    out.write(ACKLVMessage.getBytes(key, ACKLVMessage.KLV_TYPE_FLOAT));
                    out.writeFloat(val);
                } else if (value instanceof Double) {
                    Double val = (Double) value;
                    out.write(ACKLVMessage.getBytes(key, ACKLVMessage.KLV_TYPE_DOUBLE));
                    out.writeDouble(val);
                } else if (value instanceof String) {
                    String val = (String) value;
                    // The header length counts encoded UTF-8 bytes, not characters; for example,
                    // "é" gives 2.
                    byte[] bytes = val.getBytes("UTF-8");
                    out.write(ACKLVMessage.getBytes(key, ACKLVMessage.KLV_TYPE_STRING, bytes.length));
                    out.write(bytes);
                } else if (value instanceof byte[]) {
                    byte[] val = (byte[]) value;
                    out.write(ACKLVMessage.getBytes(key, ACKLVMessage.KLV_TYPE_BYTES, val.length));
                    out.write(val);
                }
            }
        }
    }

}
