/*
 * Carries the per-request context: domain, user id, signing values (timestamp, timeout, nonce,
 * signature) and terminal info. The (majorDomain, userId) constructor fills the terminal info. The
 * three-argument constructor chains to it and adds a signature from ACHelper.genSignature. The
 * (majorDomain, refreshToken) constructor, when the flag is true, reads the stored user id and
 * signs with genRefreshSignature instead. Every constructor copies AC.phoneId, and any field a
 * constructor does not set stays null.
 */
package com.bradalin.service;

import android.os.Build;

import com.bradalin.cloudservice.AC;
import com.bradalin.common.ACConfiguration;
import com.bradalin.common.ACHelper;
import com.bradalin.common.ACSignature;
import com.bradalin.utils.DeviceUtil;
import com.bradalin.utils.PreferencesUtils;

public class ACContext {
  private String majorDomain;
  /**
   * This is boxed, so getMajorDomainId returns null until setMajorDomainId is called.
   */
  private Long majorDomainId;
  private String subDomain;
  private String userId;
  private String accessMode;
  private String traceId;
  private String traceStartTime;
  private String timestamp;
  private String timeout;
  private String signature;
  private String nonce;
  private String phoneId;

  // 终端信息
  private String os;
  private String version;
  private String appName;
  private String deviceId;

  /**
   * Only the two signing constructors create this, so it is null otherwise.
   */
  private ACHelper helper;
  private Long methodVersion;

  public ACContext(String majorDomain, String subDomain, long userId) {
    // Chains first so the user id and terminal info are filled, then sets subDomain and signs.
    this(majorDomain, userId);
    this.subDomain = subDomain;
    helper = new ACHelper();
    ACSignature zSignature = helper.genSignature();
    // The signing values are captured once, as strings, at construction and are not regenerated
    // afterwards.
    timestamp = String.valueOf(zSignature.getTimestamp());
    timeout = String.valueOf(zSignature.getTimeout());
    nonce = zSignature.getNonce();
    signature = zSignature.getSignature();
    phoneId = AC.phoneId;
  }

  /**
   * When refreshToken is false, only majorDomain and phoneId are set, and userId and all signing
   * fields stay null.
   */
  public ACContext(String majorDomain, boolean refreshToken) {
    this.majorDomain = majorDomain;
    if (refreshToken) {
      // The user id comes from the value saved under KEY_USERID, with 0L passed as the default.
      userId = String.valueOf(PreferencesUtils.getLong(AC.context,ACConfiguration.KEY_USERID,0L));
      helper = new ACHelper();
      ACSignature zSignature = helper.genRefreshSignature();
      timestamp = String.valueOf(zSignature.getTimestamp());
      timeout = String.valueOf(zSignature.getTimeout());
      signature = zSignature.getSignature();
      nonce =zSignature.getNonce();
    }
    phoneId = AC.phoneId;
  }

  public ACContext(String majorDomain, long userId) {
    this.majorDomain = majorDomain;

    this.userId = String.valueOf(userId);

    // A device model of "X1" gives "android:X1".
    os = "android:" + Build.MODEL;
    version = DeviceUtil.getVersion();
    appName = DeviceUtil.getAppName();

    deviceId = DeviceUtil.getID();
    phoneId = AC.phoneId;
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

  public void setTimestamp(String timestamp) {
    this.timestamp = timestamp;
  }

  public String getTimestamp() {
    return timestamp;
  }

  public String getTimeout() {
    return timeout;
  }

  public void setSignature(String signature) {
    this.signature = signature;
  }

  public String getSignature() {
    return signature;
  }

  public void setNonce(String nonce){
    this.nonce = nonce;
  }

  public String getNonce(){
    return nonce;
  }

  public String getAccessMode() {
    return accessMode;
  }

  public void setAccessMode(String accessMode) {
    this.accessMode = accessMode;
  }

  public String getPhoneId() {
    return phoneId;
  }

  public void setPhoneId(String phoneId) {
    this.phoneId = phoneId;
  }

  public Long getMethodVersion() {
    return methodVersion;
  }

  public void setMethodVersion(Long methodVersion) {
    this.methodVersion = methodVersion;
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
