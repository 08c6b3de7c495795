/*
 * Holds one request's signing values (timestamp, timeout, signature, nonce), set once in the
 * constructor and only read back through getters, since the class has no setters.
 */
package com.bradalin.common;

public class ACSignature {
    private long timestamp;
    private long timeout;
    private String signature;
    private String nonce;

    public ACSignature(long timestamp, long timeout, String signature, String nonce) {
        this.timestamp = timestamp;
        this.timeout = timeout;
        this.signature = signature;
        this.nonce = nonce;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getTimeout() {
        return timeout;
    }

    public String getSignature() {
        return signature;
    }

    public String getNonce() {
        return nonce;
    }
}
