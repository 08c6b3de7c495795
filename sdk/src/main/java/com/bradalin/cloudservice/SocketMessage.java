/*
 * Incoming socket message holding a header map and a JSON payload. Accessors read header values by
 * the Header keys, and parse error payloads through ResponseError.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACException;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

class SocketMessage {

    private Map<String, Object> header = new HashMap<>();

    private JsonElement payload;

    String getName() {
        return header.get(Header.ZC_MSG_NAME).toString();
    }

    int getSeqId() {
        Object seqId = header.get(Header.ZC_SEQ_ID);
        // Numbers held as Object may arrive as Double, so integral and floating types are both
        // truncated to int. An absent or non-numeric id gives -1.
        if (seqId instanceof Integer || seqId instanceof Long) {
            return ((Number) seqId).intValue();
        }
        if (seqId instanceof Double || seqId instanceof Float) {
            return ((Number) seqId).intValue();
        }
        return -1;
    }

    String getSubDomain() {
        return header.containsKey(Header.ZC_SUB_DOMAIN) ? header.get(Header.ZC_SUB_DOMAIN).toString() : null;
    }

    int getErrCode() {
        ResponseError responseError = ResponseError.parse(payload.toString());
        return responseError.errorCode;
    }

    ACException getError() {
        return ResponseError.parse(payload.toString()).getException();
    }

    String getPayload() {
        return payload.toString();
    }
}
