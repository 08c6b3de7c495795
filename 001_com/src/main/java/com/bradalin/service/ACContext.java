package com.bradalin.service;

import android.os.Build;

import com.bradalin.common.ACHelper;
import com.bradalin.common.ACSignature;
import com.bradalin.utils.DeviceUtil;

public class ACContext {
    private String majorDomain;
    private String subDomain;
    private String userId;

    //trace info
    private String traceId;
    private String traceStartTime;

    // 认证相关
    private String timestamp;
    private String timeout;
    private String signature;
    private String nonce;

    // 终端信息
    private String os;
    private String version;
    private String appName;
    private String deviceId;

    private Long majorDomainId;

    private ACHelper helper;

    public ACContext(String majorDomain, String subDomain, long userId) {
        this(majorDomain, userId);

        this.subDomain = subDomain;

        helper = new ACHelper();
        ACSignature zSignature = helper.genSignature();
        this.timestamp = String.valueOf(zSignature.getTimestamp());
        this.timeout =  String.valueOf(zSignature.getTimeout());
        this.signature = zSignature.getSignature();
        this.nonce = zSignature.getNonce();
    }

    public ACContext(String majorDomain, long userId) {
        this.majorDomain = majorDomain;

        this.userId = String.valueOf(userId);

        os = "android:" + Build.MODEL;
        version = DeviceUtil.getVersion();
        appName = DeviceUtil.getAppName();

        deviceId = DeviceUtil.getID();
    }

    public Long getMajorDomainId() {
        return majorDomainId;
    }

    public void setMajorDomainId(long majorDomainId) {
        this.majorDomainId = majorDomainId;
    }

    public String getMajorDomain() {
        return majorDomain;
    }

    public void setMajorDomain(String majorDomain) {
        this.majorDomain = majorDomain;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTraceId() {
        return traceId;
    }

    public String getTraceStartTime() {
        return traceStartTime;
    }

    public void setTimestamp(String timeStamp) {
        this.timestamp = timeStamp;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getTimeout() {
        return timeout;
    }

    public String getSignature() {
        return signature;
    }

    public String getNonce() {
        return nonce;
    }

    public String getOs() {
        return os;
    }

    public String getVersion() {
        return version;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDeviceID() {
        return deviceId;
    }
}
