/*
 * Outgoing socket request, serialized to JSON by Gson as a header map plus payload. The
 * constructor fills the name, API version, major domain and content type, and marks the sequence
 * as INVALID_SEQUENCE until setSeqId assigns one. setSignature adds the user id and signature
 * fields. The callback is transient, so it stays with the request object and never appears in the
 * JSON.
 */
package com.bradalin.cloudservice;

import com.bradalin.common.ACSignature;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

class SocketRequest {

    static final int INVALID_SEQUENCE = -1;

    static final int INIT_SEQUENCE = 0;

    private Map<String, Object> header = new HashMap<>();

    private Object payload;

    private static final String VERSION = "1.2.0";

    private transient BaseCallback callback;

    SocketRequest(String msgName) {
        header.put(Header.ZC_MSG_NAME, msgName);
        header.put(Header.ZC_API_VERSION, VERSION);
        // AC.majorDomain is read at construction, so it must be set before any request is built.
        header.put(Header.ZC_MAJOR_DOMAIN, AC.majorDomain);
        header.put("Content-Type", "text/json");
        setSeqId(INVALID_SEQUENCE);
    }

    void setSeqId(int seqId) {
        header.put(Header.ZC_SEQ_ID, seqId);
    }

    void setSubDomain(String subDomain) {
        header.put(Header.ZC_SUB_DOMAIN, subDomain);
    }

    void setSignature(long userId, ACSignature signature) {
        header.put(Header.ZC_USER_ID, userId);
        header.put(Header.ZC_TIMESTAMP, signature.getTimestamp());
        header.put(Header.ZC_TIMEOUT, signature.getTimeout());
        header.put(Header.ZC_NONCE, signature.getNonce());
        header.put(Header.ZC_USER_SIGNATURE, signature.getSignature());
    }

    void setPayload(Object payload) {
        this.payload = payload;
    }

    void setCallback(BaseCallback callback) {
        this.callback = callback;
    }

    BaseCallback getCallback() {
        return callback;
    }

    String toJson() {
        return new Gson().toJson(this);
    }
}
