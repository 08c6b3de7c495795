package com.bradalin.service;

import com.bradalin.cloudservice.BaseCallback;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * description：Account System Interface
 * <p/>
 */
public interface ACAccountMgr {
  /**
   * Send Verify code
   *
   * @param phone
   *     phone
   * @param type
   *     ACVerifyCodeType's value
   * @param callback
   *     callback
   */
  void sendVerifyCode(final String phone, final int type, final VoidCallback callback);


  /**
   * Check whether this is a valid verify code
   *
   * @param phone
   *     phone
   * @param verifyCode
   *     verifyCode
   * @param callback
   *     PayloadCallback<Boolean> callback
   */
  void checkVerifyCode(String phone, final String verifyCode, final PayloadCallback<Boolean> callback);

  /**
   * register by user name and password
   *
   * @param userName
   *     userName (if you register by email or phone ,the parameter is null)
   * @param password
   *     password
   * @param email
   *     email (if you register by email, the parameter is your email , if not, the parameter is null)
   * @param phone
   *     phone (if you register by phone, the parameter is your phone , if not, the parameter is null)
   * @param verifyCode
   *     verifyCode
   * @param callback
   *     user info callback
   */
  void register(String userName, String password, String email, String phone, final String verifyCode,
                PayloadCallback<ACUserInfo> callback);

  /**
   * login by userName and password
   *
   * @param loginName
   *     loginName
   * @param password
   *     password
   * @param callback
   *     user info callback
   */
  void login(String loginName, String password, final PayloadCallback<ACUserInfo> callback);

  /**
   * log in by phone and verifyCode
   *
   * @param phone
   *     phone
   * @param verifyCode
   *     verifyCode from server
   * @param callback
   *     user info callback
   */
  void loginWithVerifyCode(String phone, final String verifyCode, final PayloadCallback<ACUserInfo> callback);


  /**
   * check if userName/phone/email exist
   *
   * @param name
   *     userName, phone or email
   * @param callback
   *     true: exist,false not exist
   */
  void checkExist(String name, PayloadCallback<Boolean> callback);

  /**
   * change phone
   *
   * @param phone
   *     newPhone
   * @param verifyCode
   *     verifyCode
   * @param callback
   *     void callback
   */
  void changePhone(final String userName, final String phone, final String verifyCode, final VoidCallback callback);

  /**
   * change email
   *
   * @param email
   *     new email
   * @param verifyCode
   *     verifyCode
   * @param callback
   *     void callback
   */
  void changeEmail(final String userName, final String email, final String verifyCode, final VoidCallback callback);

  /**
   * change Nick Name
   *
   * @param nickName
   *     NickName
   * @param callback
   *     void callback
   */
  void changeNickName(final String nickName, final VoidCallback callback);

  /**
   * change password
   *
   * @param oldPassword
   *     oldPassword
   * @param newPassword
   *     newPassword
   * @param callback
   *     void callback
   */
  void changePassword(String oldPassword, String newPassword, final VoidCallback callback);

  /**
   * reset password
   *
   * @param phone
   *     phone
   * @param verifyCode
   *     verifyCode
   * @param newPassword
   *     newPassword
   * @param callback
   *     User Object in the success PayloadCallback
   */
  void resetPassword(String phone, String verifyCode, String newPassword,
                     final PayloadCallback<ACUserInfo> callback);

  /**
   * third platform login
   *
   * @param thirdType
   *      third platform
   * @param openId
   *      openId
   * @param accessToken
   *      accessToken
   * @param callback
   *      user info callback
   */
  void loginWithOpenId(ACThirdPlatform thirdType, String openId, String accessToken,  PayloadCallback<ACUserInfo> callback);

  /**
   * use third platform account to bind ac user
   *
   * @param thirdType
   *      third platform
   * @param openId
   *      openId
   * @param accessToken
   *      accessToken
   * @param callback
   *      void callback
   */
  void bindWithOpenId(ACThirdPlatform thirdType, String openId, String accessToken,  VoidCallback callback);

  /**
   * use third platform account to bind ac user
   *
   * @param userName
   *      userName
   * @param password
   *      password
   * @param openId
   *      openId
   * @param accessToken
   *      accessToken
   * @param callback
   *      void callback
   */
  void bindWithAccount(String userName, String password, String openId, String accessToken,  VoidCallback callback);

  /**
   * 使用账号绑定方式绑定当前用户。
   * 已经登陆的用户调用此方法会帮助当前用户绑定此账号用户。
   * @param account
   * @param password
   * @param email
   * @param phone
   * @param nickName
   * @param callback
   */
  void bindWithAccount(String account, String password, String email, String phone, String nickName, VoidCallback callback);

  /**
   * get all open id for the current ac user
   *
   * @param callback
   *      ACOpenIdInfo info list
   */
  void listAllOpenIds(PayloadCallback<List<ACOpenIdInfo>> callback);

  /**
   * set AC user public data
   *
   * @param profile
   *     public data need to set
   * @param callback
   *     void callback
   */
  void setUserProfile(ACObject profile, final VoidCallback callback);

  /**
   * set AC user's avatar
   *
   * @param imageData
   *     avatar's bytes
   * @param callback
   *     void callback
   */
  void setAvatar(byte[] imageData, final VoidCallback callback);

  /**
   * set AC user's avatar
   *
   * @param imageData
   *     avatar's bytes
   * @param callback
   *     avatar url callback
   */
  void setAvatar(byte[] imageData, final PayloadCallback<String> callback);

  /**
   * get user public data
   *
   * @param callback
   */
  void getUserProfile(PayloadCallback<ACObject> callback);

  /**
   * get AC user public data by uids
   *
   * @param uids
   *     uids
   * @param callback
   *     list of public data bind with userId
   */
  void getPublicProfiles(List<Long> uids, PayloadCallback<List<ACObject>> callback);

  /**
   * get current AC user id
   *
   * @return
   *     ac user id
   */
  long getUserId();

  /**
   * whether an AC user is logged in
   *
   * @return
   *     true: logged in
   *     false: not logged in
   */
  boolean isLogin();

  /**
   * logout current AC user
   */
  void logout();

  /**
   * force update refresh token
   *
   * @param callback
   *     user info callback
   */
  void forceUpdateRefreshToken(final PayloadCallback<ACUserInfo> callback);

  /**
   * to set refresh token invalid callback.
   *
   * @param callback
   *      callback
   */
  void setRefreshTokenInvalidCallback(BaseCallback callback);

  /**
   * update access token with refresh token
   *
   * @throws ACException
   */
  void updateAccessToken() throws ACException;
}
