package com.bradalin.service;

import com.bradalin.cloudservice.BaseCallback;
import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

/**
 * 用户功能
 *
 */
public interface ACAccountMgr {

    /**
     * <pre>
     * 发送验证码,调用此方法将发送验证码短信到指定手机
     * &#64;param phone 手机号码
     * &#64;param codeType 手机验证码类型.ACDeviceContact.REGISTER-注册接口类型；ACDeviceContact.RESET_PASSWORD-重置密码接口类型；ACDeviceContact.CHANGE_PHONE_OLD 修改手机第一步接口（籍权旧号码）；ACDeviceContact.CHANGE_PHONE_NEW 修改手机接口（用于获取新手机验证码）；
     * &#64;param callback 回调
     * </pre>
     */
    void sendVerifyCode(String phone, int codeType, final VoidCallback callback);

    /**
     * 校验验证码
     * @param phone
     * @param verifyCode
     * @param callback
     */
    void checkVerifyCode(String phone, String verifyCode, final PayloadCallback<Boolean> callback);

    /**
     * 注册用户:用户分别可以通过账号、邮箱、手机号码注册
     * @param account 账号
     * @param password 密码
     * @param email 电子邮箱
     * @param phone 手机
     * @param nickName 用户昵称
     * @param callback 回调
     */
    void register(String account, String password, String email, String phone, String nickName, final PayloadCallback<ACUserInfo> callback);

    /**
     * 登录
     * @param account 账号
     * @param password 密码
     * @param callback 返回用户信息
     */
    void login(String account, String password, final PayloadCallback<ACUserInfo> callback);

    /**
     * 检查用户是否已经存在
     * @param userName userName可以为账号、邮箱、手机号，任意一个可能
     * @param callback
     */
    void checkExist(String userName, final PayloadCallback<Boolean> callback);

    /**
     * Changes the current user's phone number. The password is passed along with the old and new
     * numbers, and the VoidCallback reports only success or failure.
     */
    void changePhone(String password, String oldPhone, String newPhone, final VoidCallback callback);

    /**
     * Email counterpart of changePhone, with the same argument order: the password, then the old
     * value, then the new one.
     */
    void changeEmail(String password, String oldEmail, String newEmail, final VoidCallback callback);

    /**
     * Only the new nickname is passed. Unlike changePhone and changeEmail, no password is asked
     * for.
     */
    void changeNickName(String nickName, final VoidCallback callback);

    /**
     * Needs the old password and no verification code, unlike resetPassword.
     */
    void changePassword(String oldPassword, String newPassword, final VoidCallback callback);

    /**
     * The verification code is the one sent by sendVerifyCode with the reset-password code type.
     * On success the callback receives ACUserInfo, the same payload type that login returns.
     */
    void resetPassword(String account, String newPassword, String verifyCode, final PayloadCallback<ACUserInfo> callback);

    /**
     * 使用第三方平台OpenId登录，如果Openid未绑定用户则自动创建用户并返回默认用户名，否则直接登陆返回关联的用户名。
     * 已经登陆的用户调用此方法会帮助当前用户绑定此Openid用户
     * @param platform
     * @param openId
     * @param accessToken
     * @param callback 返回用户信息
     */
    void loginWithOpenId(ACThirdPlatform platform, String openId, String accessToken, final PayloadCallback<ACUserInfo> callback);

    /**
     * 绑定第三方用户Openid
     * @param platform
     * @param openId
     * @param accessToken
     * @param callback
     */
    void bindWithOpenId(final ACThirdPlatform platform, final String openId, final String accessToken, final VoidCallback callback);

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
     * 返回当前用户的所有第三方用户的OpenId
     * @param callback
     */
    void listAllOpenIds(PayloadCallback<List<ACOpenIdInfo>> callback);

    /**
     * 设置当前用户头像
     * @param data
     * @param callback
     */
    void setAvatar(byte[] data, VoidCallback callback);

    /**
     * 设置当前用户头像
     * @param data
     * @param callback
     */
    void setAvatar(byte[] data, PayloadCallback<String> callback);

    /**
     * 修改当前登陆用户的个人信息
     * @param object 用户个人信息
     * @param callback
     */
    void setUserProfile(ACObject object, VoidCallback callback);

    /**
     * 获取当前登陆用户的个人信息
     * @param callback
     */
    void getUserProfile(PayloadCallback<ACObject> callback);

    /**
     * 根据用户Id获取用户公开的信息，包括用户的昵称和头像。
     *
     * @param userIds   用户ID，批量传递用户ID
     * @param callback  回调
     */
    void getPublicProfiles(List<Long> userIds, PayloadCallback<List<ACObject>> callback);

    /**
     * 返回当前登录用户id
     */
    long getUserId();

    /**
     * 判断是否已经登录。
     *
     * @return true:已登陆 false:未登陆
     */
    boolean isLogin();

    /**
     * 退出登陆
     */
    void logout();

    /**
     * 设置refreshToken失效回调，当用户refreshToken无效或者过期之后会收到返回消息
     *
     */
    void setRefreshTokenInvalidCallback(final BaseCallback callback);

    /**
     * 手动进行刷新操作，用于检测refreshToken是否失效
     */
    void updateAccessToken() throws ACException;
}
