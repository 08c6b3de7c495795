/*
 * Checks, without the network, the encodings that the SDK's requests and device messages rely on:
 * the JSON ACObject marshaller, the KLV device-message marshaller, the UDP and TCP message framing
 * with and without an AES key, SecuritySession framing over a stream that delivers its bytes a few
 * at a time, value-class equality and toString, and the request signature. Each test builds a
 * value, encodes it, decodes it back, and compares field by field, then feeds in broken input to
 * pin down the exception it causes.
 */
package com.bradalin.cloudservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACSigner;
import com.bradalin.service.ACDeviceMsg;
import com.bradalin.service.ACKLVDeviceMsgMarshaller;
import com.bradalin.service.ACKLVObject;
import com.bradalin.service.ACMessage;
import com.bradalin.service.ACMessageHead;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACOpenIdInfo;
import com.bradalin.service.ACPushTable;
import com.bradalin.service.ACSecHead;
import com.bradalin.service.ACThirdPlatform;
import com.bradalin.utils.Crc16Util;
import com.bradalin.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.BufferUnderflowException;
import java.security.InvalidKeyException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** The encodings and the signature that every job rests on. */
@RunWith(Sdk.Runner.class)
public class RulesTest {

    @Test
    public void objectMarshallerRoundTripsNestedObjectsAndLists() throws Exception {
        ACObject inner = new ACObject().put("name", "lamp").put("on", true).put("level", 0.5);
        ACObject object = new ACObject().put("id", 42L).put("inner", inner).put("tags", Arrays.asList("a", "b"));
        // add() twice under one key builds a list of two objects, which must come back as a List
        // of ACObject.
        object.add("items", new ACObject().put("k", 1)).add("items", new ACObject().put("k", 2));

        ACObject back = new ACObject();
        ACObjectMarshaller.unmarshal(back, ACObjectMarshaller.marshal(object));

        assertEquals(42L, back.getLong("id"));
        assertEquals("lamp", back.getACObject("inner").getString("name"));
        assertTrue(back.getACObject("inner").getBoolean("on"));
        assertEquals(0.5, back.getACObject("inner").getDouble("level"), 0);
        assertEquals(Arrays.asList("a", "b"), back.getList("tags"));
        List<ACObject> items = back.getList("items");
        assertEquals(2, items.get(1).getInt("k"));
        try {
            // A truncated JSON array must surface as IOException rather than a partial object.
            ACObjectMarshaller.unmarshal(new ACObject(), "[1,".getBytes());
            fail();
        } catch (IOException expected) {
        }
    }

    @Test
    public void klvMarshallerRoundTripsEveryTypeAndRejectsTruncatedPayload() throws Exception {
        // Keys 1 to 10 cover null and every boxed type plus a String with a non-ASCII character
        // and a byte array, so each one's type tag and length are checked on the way back.
        ACKLVObject object = new ACKLVObject().put(1, null).put(2, true).put(3, (byte) 7).put(4, (short) -3).put(5, 70000)
                .put(6, 1L << 40).put(7, 1.5f).put(8, 2.25).put(9, "héllo").put(10, new byte[]{1, 2, 3});
        byte[] bytes = ACKLVDeviceMsgMarshaller.marshal(object);

        // The code passed to unmarshal is simply carried into the ACDeviceMsg; it is not read from
        // the bytes.
        ACDeviceMsg msg = ACKLVDeviceMsgMarshaller.unmarshal(68, bytes);
        ACKLVObject back = msg.getContent();
        assertEquals(68, msg.getCode());
        assertEquals(object.getKeys(), back.getKeys());
        assertNull(back.get(1));
        assertEquals(true, back.get(2));
        assertEquals((byte) 7, (byte) back.<Byte>get(3));
        assertEquals((short) -3, (short) back.<Short>get(4));
        assertEquals(70000, (int) back.<Integer>get(5));
        assertEquals(1L << 40, (long) back.<Long>get(6));
        assertEquals(1.5f, back.<Float>get(7), 0);
        assertEquals(2.25, back.<Double>get(8), 0);
        assertEquals("héllo", back.get(9));
        assertArrayEquals(new byte[]{1, 2, 3}, back.get(10));
        // An object with no keys marshals to null, not to an empty array.
        assertNull(ACKLVDeviceMsgMarshaller.marshal(new ACKLVObject()));
        try {
            // Cutting the last two bytes leaves the final value's declared length unsatisfied, so
            // reading runs off the buffer.
            ACKLVDeviceMsgMarshaller.unmarshal(1, Arrays.copyOf(bytes, bytes.length - 2));
            fail();
        } catch (BufferUnderflowException expected) {
        }
    }

    @Test
    public void messageHeadRoundTripsThroughUdpAndTcpFrames() throws Exception {
        byte[] payload = "payload".getBytes();
        ACMessageHead head = new ACMessageHead((short) 1, (short) 9, (short) 31, (short) 0, payload.length,
                Crc16Util.GetCrc16(payload, payload.length));
        byte[] udp = new ACMessage(head, payload).getUDPBytes();
        // A UDP frame is the 8-byte message head followed by the payload: 8 + 7 = 15 bytes for
        // "payload".
        assertEquals(8 + payload.length, udp.length);
        ACMessage back = ACMessage.getUDPZMessage(udp);
        assertEquals(31, back.getMessageHead().getMsgCode());
        assertEquals(1, back.getMessageHead().getVersion());
        assertEquals(payload.length, back.getMessageHead().getPayloadLen());
        assertEquals(head.toString(), back.getMessageHead().toString());
        assertArrayEquals(payload, back.getMsgPayload());
        assertTrue(back.toString().contains("zSecHead=null"));

        // no key: the frame is the security head and the plain message
        ACMessage plain = new ACMessage(new ACSecHead(), head, null, payload);
        byte[] frame = plain.getTCPBytes();
        // Without a key, a TCP frame adds a 4-byte security head in front: 4 + 8 + 7 = 19 bytes.
        assertEquals(4 + 8 + payload.length, frame.length);
        assertArrayEquals(payload, plain.getTCPZMessage(frame).getMsgPayload());
        // with a key: encrypted, and read back only with that key
        ACMessage secret = new ACMessage(new ACSecHead(), head, null, payload);
        secret.setAesKey("0123456789abcdef".getBytes());
        byte[] encrypted = secret.getTCPBytes();
        // The ciphertext must not contain the plaintext, and it decodes only with the same 16-byte
        // key.
        assertFalse(new String(encrypted).contains("payload"));
        assertArrayEquals(payload, secret.getTCPZMessage(encrypted).getMsgPayload());
        ACMessage other = new ACMessage(new ACSecHead(), head, null, null);
        other.setAesKey("fedcba9876543210".getBytes());
        try {
            other.getTCPZMessage(encrypted);
            fail();
        } catch (Exception expected) {
        }
        // a key that AES cannot take is named as the cause
        ACMessage badKey = new ACMessage(new ACSecHead(), head, null, payload);
        // AES accepts only 16-, 24- or 32-byte keys, so the 5-byte "short" makes the cipher throw
        // InvalidKeyException, which getTCPBytes wraps as the cause of an
        // IllegalArgumentException.
        badKey.setAesKey("short".getBytes());
        try {
            badKey.getTCPBytes();
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getCause() instanceof InvalidKeyException);
        }
    }

    @Test
    public void securitySessionReadsAFrameThatArrivesInPieces() throws Exception {
        SecuritySession session = new SecuritySession("0123456789abcdef");
        byte[] frame = session.encrypt(new LocalMessage(200, "hello".getBytes()));
        InputStream pieces = new ByteArrayInputStream(frame) {
            @Override
            public synchronized int read(byte[] b, int off, int len) {
                // Each read returns at most 3 bytes, so decrypt must keep reading until the whole
                // frame has arrived.
                return super.read(b, off, Math.min(len, 3));
            }
        };
        LocalMessage back = session.decrypt(pieces);
        assertEquals(200, back.msgCode);
        assertArrayEquals("hello".getBytes(), back.payload);
    }

    @Test
    public void valueClassesHashAndPrintWhatTheyHold() {
        ACPushTable lamp = new ACPushTable("lamp", new ACObject().put("deviceId", 1));
        ACPushTable same = new ACPushTable("lamp", new String[]{"level"}, new ACObject().put("deviceId", 1), 3);
        // These two tables differ in columns and opType but share className and primary key, yet
        // the set still finds one from the other, so equals and hashCode must rest on those two
        // alone.
        assertTrue(new HashSet<>(Arrays.asList(lamp)).contains(same));
        assertEquals("ACThirdPlatform{QQ='qq'}", ACThirdPlatform.QQ.toString());
        assertEquals("ACOpenIdInfo{ACThirdPlatform='null', openId='null'}", new ACOpenIdInfo().toString());
    }

    @Test
    public void signatureChangesWithTokenAndNonce() throws Exception {
        // No setUp runs here, so this test initializes AC itself and writes the user id and token
        // into preferences before signing.
        AC.init(RuntimeEnvironment.getApplication(), "test-domain", 7);
        PreferencesUtils.putLong(AC.context, ACConfiguration.KEY_USERID, 5);
        PreferencesUtils.putString(AC.context, ACConfiguration.KEY_TOKEN, "token-a");
        String text = ACSigner.genSignString(1000, 300, "nonce-1");
        String a = ACSigner.genSignature(text);
        assertEquals(a, ACSigner.genSignature(ACSigner.genSignString(1000, 300, "nonce-1")));
        assertNotEquals(a, ACSigner.genSignature(ACSigner.genSignString(1000, 300, "nonce-2")));
        PreferencesUtils.putString(AC.context, ACConfiguration.KEY_TOKEN, "token-b");
        // text was built while the token was token-a; signing that same text after switching to
        // token-b gives a different result, so genSignature reads the stored token at signing
        // time.
        assertNotEquals(a, ACSigner.genSignature(text));
    }
}
