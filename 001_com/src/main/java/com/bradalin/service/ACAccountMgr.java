package com.bradalin.service;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.cloudservice.VoidCallback;

import java.util.List;

public interface ACAccountMgr {
    void sendVerifyCode(String phone, int type, VoidCallback callback);

    void checkVerifyCode(String phone, String verifyCode, PayloadCallback<Boolean> callback);

    void register(String account, String password, String nickName, String verifyCode, String phone, PayloadCallback<ACUserInfo> callback);

    void login(String account, String password, PayloadCallback<ACUserInfo> callback);

    void checkExist(String account, PayloadCallback<Boolean> callback);

    void changePhone(String newPhone, String newVerifyCode, String verifyCode, VoidCallback callback);

    void changeNickName(String newNickName, VoidCallback callback);

    void changePassword(String newPassword, String verifyCode, VoidCallback callback);

    void resetPassword(String email, String verifyCode, String newPassword, PayloadCallback<ACUserInfo> callback);

    boolean isLogin();

    void logout();

    void loginWithOpenId(ACThirdPlatform platform, String code, String refreshToken, PayloadCallback<ACUserInfo> callback);

    void bindWithOpenId(ACThirdPlatform platform, String code, String refreshToken, VoidCallback callback);

    void bindWithAccount(String account, String password, String nickName, String phone, String verifyCode, VoidCallback callback);

    void listAllOpenIds(PayloadCallback<List<ACOpenIdInfo>> callback);

    void setUserProfile(ACObject profile, VoidCallback callback);

    void getUserProfile(PayloadCallback<ACObject> callback);
}
