package com.bradalin.service;

/**
 * A message to or from a device: its code and its content (an ACKLVObject, or whatever the app's
 * ACDeviceMsgMarshaller handles).
 */
public class ACDeviceMsg {
    private int code;
    private Object content;

    public ACDeviceMsg() {
    }

    public ACDeviceMsg(int code, Object content) {
        this.code = code;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public <T> T getContent() {
        return (T) content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
