/*
 * A named message that carries key/value fields inherited from ACObject, a routing context, and an
 * optional payload given either as bytes or as a stream with a declared size. The name also
 * signals the outcome of a reply: setAck marks success, and setErr marks an error and stores its
 * code and text as fields. getACMsg builds a message whose context comes from the SDK's major
 * domain and the stored user id.
 */
package com.bradalin.service;

import com.bradalin.cloudservice.AC;
import com.bradalin.utils.PreferencesUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ACMsg extends ACObject {
    public final static String OBJECT_PAYLOAD = "application/x-zc-object";
    public final static String JSON_PAYLOAD = "text/json";
    public final static String STREAM_PAYLOAD = "application/octet-stream";

    public final static String MSG_NAME_HEADER = "x-zc-msg-name";
    public final static String ACK_MSG = "x-zc-ack";
    public final static String ERR_MSG = "x-zc-err";

    private String name;
    private ACContext context;
    private String payloadFormat;
    private byte[] payload;
    private int payloadSize;
    private InputStream streamPayload;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ACContext getContext() {
        return context;
    }

    public void setContext(ACContext context) {
        this.context = context;
    }

    public void setContext(String subDomain) {
        this.setContext(new ACContext(AC.majorDomain, subDomain, PreferencesUtils.getLong(AC.context, "ablecloud_private_userId")));
    }

    public String getPayloadFormat() {
        return payloadFormat;
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getPayloadSize() {
        return payloadSize;
    }

    public void setPayload(byte[] payload, String format) {
        this.payloadFormat = format;
        this.payload = payload;
        // A null array throws NullPointerException, since the size is taken from its length.
        this.payloadSize = payload.length;
    }

    public InputStream getStreamPayload() {
        // A byte payload, once set, takes precedence over a stream. Each call then returns a fresh
        // stream over the same array, while a stored stream is returned as it is.
        if (payload == null) {
            return streamPayload;
        } else {
            return new ByteArrayInputStream(payload);
        }
    }

    public void closeStreamPayload() throws IOException {
        streamPayload.close();
    }

    public void setStreamPayload(InputStream payload, int payloadSize) {
        if (payloadSize < 0) {
            throw new IllegalArgumentException("size must be larger than 0");
        }
        this.payloadFormat = STREAM_PAYLOAD;
        this.streamPayload = payload;
        this.payloadSize = payloadSize;
    }

    public void setErr(Integer errCode, String errMsg) {
        name = ERR_MSG;
        put("errorCode", errCode);
        put("error", errMsg);
    }

    public boolean isErr() {
        // Any name other than the ack name, compared after lower-casing, counts as an error; name
        // must be set before this is called.
        return !(name.toLowerCase().equals(ACK_MSG));
    }

    public Integer getErrCode() {
        Number code = get("errorCode");
        // The code is read as a Number and narrowed to int; a missing code throws
        // NullPointerException.
        return code.intValue();
    }

    public String getErrMsg() {
        return get("error");
    }

    public void setAck() {
        name = ACK_MSG;
    }

    public static ACMsg getACMsg(String subDomain) {
        ACContext context;
        if (subDomain == null) {
            // With no sub-domain, the context gets user id -1 instead of the stored one.
            context = new ACContext(AC.majorDomain, -1L);
        } else {
            context = new ACContext(AC.majorDomain, subDomain, PreferencesUtils.getLong(AC.context, "ablecloud_private_userId"));
        }
        ACMsg msg = new ACMsg();
        msg.setContext(context);
        return msg;
    }

}
