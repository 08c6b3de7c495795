/*
 * Wraps a cloud account service: each public method checks its arguments and, for most
 * account-changing calls, that a user is stored as logged in. It then builds an ACMsg request
 * named after the operation and sends it, reporting the outcome through the caller's callback.
 * Replies to register, the login calls, resetPassword and changePassword carry a user id, token
 * and refresh token, which are written to shared preferences under three keys. isLogin, getUserId
 * and logout read or clear those same keys, so they form the session every guarded call depends
 * on. Most methods post through ACServiceClient on the AsyncTask thread pool and the later ones
 * through the private send helpers, while updateAccessToken posts synchronously and throws instead
 * of calling back.
 */
package com.bradalin.cloudservice;

import android.os.AsyncTask;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACContext;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACOpenIdInfo;
import com.bradalin.service.ACThirdPlatform;
import com.bradalin.service.ACUserInfo;
import com.bradalin.utils.LogUtil;
import com.bradalin.utils.PreferencesUtils;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementation for {@code ACAccountMgr}
 */
public class ACAccountManager implements ACAccountMgr {

    /**
     * Log tag built from the class's simple name; it is used only by the debug lines in
     * loginWithOpenId and resetPassword.
     */
    private static final String TAG = ACAccountManager.class.getSimpleName();
    /**
     * Optional listener told when an access-token update is refused. It is written by
     * setRefreshTokenInvalidCallback and read only in updateAccessToken, where null means nobody
     * is told. It starts out null.
     */
    private BaseCallback refreshTokenInvalidCallback;

    @Override
    public void sendVerifyCode(String account, int template, final VoidCallback callback) {
        // Only an empty account is rejected here, and that goes through the callback without
        // sending anything. A null account throws NullPointerException from length() instead of
        // reaching the callback. The template number is sent as given, with no range check.
        if (account.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        // Calls that may run before login build their request with getACMsg(null), while calls
        // guarded by isLogin use getACMsg("") instead.
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("sendVerifyCode");
        req.put("account", account);
        req.put("template", template);
        // The service name, version and router address come from ACConfiguration.
        // executeOnExecutor with THREAD_POOL_EXECUTOR lets this request run alongside others on
        // the shared pool instead of queuing behind them on AsyncTask's default serial executor.
        new ACServiceClient(ACConfiguration.ACCOUNT_SERVICE_NAME, ACConfiguration.ACCOUNT_SERVICE_VERSION, ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // A reply the service marks as an error becomes an ACException with its error code
                // and the reply's "error" text. Every listener in the class follows this same
                // pattern.
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {
                    callback.success();
                }
            }

            @Override
            public void error(ACException exception) {
                // Transport failures arrive here and are passed on unchanged.
                callback.error(exception);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void checkVerifyCode(final String account, String verifyCode, final PayloadCallback<Boolean> callback) {
        // Both account and code must be non-empty; otherwise the callback gets INVALID_PARAMETERS
        // and no request is made.
        if (account.length() <= 0 || verifyCode.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("checkVerifyCode");
        req.put("account", account);
        req.put("verifyCode", verifyCode);
        new ACServiceClient(ACConfiguration.ACCOUNT_SERVICE_NAME, ACConfiguration.ACCOUNT_SERVICE_VERSION, ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {
                    // The reply's "valid" flag is what the caller gets, so a wrong code still
                    // arrives through success with false, not through error.
                    boolean valid = resp.getBoolean("valid");
                    callback.success(valid);
                }
            }

            @Override
            public void error(ACException exception) {
                callback.error(exception);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void register(final String email, final String phone, final String password, final String name, final String verifyCode, final PayloadCallback<ACUserInfo> callback) {
        // At least one of email or phone must be non-empty, and password and verifyCode must both
        // be non-empty. For example, email null with phone "" fails, while email "" with phone set
        // passes. The name may be null or empty.
        if (((email == null || email.length() <= 0) && (phone == null || phone.length() <= 0)) || password.length() <= 0 || verifyCode.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("register");
        // Email and phone are each added whenever non-null. So when only the phone is filled in
        // and email is "", the request still carries an empty email value.
        if (email != null) {
            req.put("email", email);
        }
        if (phone != null) {
            req.put("phone", phone);
        }
        // The nick name is left out of the request when it is null or empty.
        if (name != null && name.length() > 0) {
            req.put("nickName", name);
        }
        req.put("verifyCode", verifyCode);
        req.put("password", password);
        new ACServiceClient(ACConfiguration.ACCOUNT_SERVICE_NAME, ACConfiguration.ACCOUNT_SERVICE_VERSION, ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {
                    long uid = resp.getLong("userId");
                    String token = resp.getString("token");
                    String name = resp.getString("nickName");
                    // The session is written to preferences before success is called, so code
                    // inside the callback already sees isLogin true and getUserId returning uid.
                    PreferencesUtils.putLong(AC.context, "ablecloud_private_userId", uid);
                    PreferencesUtils.putString(AC.context, "ablecloud_private_token", token);
                    PreferencesUtils.putString(AC.context, ACConfiguration.KEY_REFRESH_TOKEN, resp.getString("refreshToken"));
                    // ACUserInfo gets the uid and the reply's nickName; the nick name itself is
                    // not kept in preferences.
                    callback.success(new ACUserInfo(uid, name));
                }
            }


            @Override
            public void error(ACException exception) {
                callback.error(exception);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void checkExist(final String account, final PayloadCallback<Boolean> callback) {
        if (account.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("checkExist");
        req.put("account", account);
        new ACServiceClient(ACConfiguration.ACCOUNT_SERVICE_NAME, ACConfiguration.ACCOUNT_SERVICE_VERSION, ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {
                    // The reply's "exist" flag is returned as the payload; an unknown account is a
                    // success with false, not an error.
                    boolean isExist = resp.getBoolean("exist");
                    callback.success(isExist);
                }
            }

            @Override
            public void error(ACException exception) {
                callback.error(exception);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void login(final String account, final String password, final PayloadCallback<ACUserInfo> callback) {
        // Both fields must be non-empty; null for either throws NullPointerException rather than
        // reaching the callback.
        if (account.length() <= 0 || password.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("login");
        req.put("account", account);
        req.put("password", password);
        new ACServiceClient(ACConfiguration.ACCOUNT_SERVICE_NAME, ACConfiguration.ACCOUNT_SERVICE_VERSION, ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {
                    // Same session handling as register: userId, token and refreshToken overwrite
                    // any earlier session's values before success runs.
                    long uid = resp.getLong("userId");
                    String token = resp.getString("token");
                    String name = resp.getString("nickName");
                    PreferencesUtils.putLong(AC.context, "ablecloud_private_userId", uid);
                    PreferencesUtils.putString(AC.context, "ablecloud_private_token", token);
                    PreferencesUtils.putString(AC.context, ACConfiguration.KEY_REFRESH_TOKEN, resp.getString("refreshToken"));
                    callback.success(new ACUserInfo(uid, name));
                }
            }

            @Override
            public void error(ACException exception) {
                callback.error(exception);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void loginWithOpenId(final ACThirdPlatform thirdPlatform, String openId, String accessToken, final PayloadCallback<ACUserInfo> callback) {
        if (openId.length() <= 0 || accessToken.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("loginWithOpenId");
        // The service receives the platform's provider string. thirdPlatform is not null-checked,
        // so a null value throws NullPointerException here, after the argument checks have passed.
        req.put("provider", thirdPlatform.provider);
        req.put("openId", openId);
        req.put("accessToken", accessToken);
        new ACServiceClient(ACConfiguration.ACCOUNT_SERVICE_NAME, ACConfiguration.ACCOUNT_SERVICE_VERSION, ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {
                    long uid = resp.getLong("userId");
                    String token = resp.getString("token");
                    String name = resp.getString("nickName");
                    // Debug log of the new user id and nick name.
                    LogUtil.d(TAG, "uid:" + uid + "  name:" + name);
                    PreferencesUtils.putLong(AC.context, "ablecloud_private_userId", uid);
                    PreferencesUtils.putString(AC.context, "ablecloud_private_token", token);
                    PreferencesUtils.putString(AC.context, ACConfiguration.KEY_REFRESH_TOKEN, resp.getString("refreshToken"));
                    callback.success(new ACUserInfo(uid, name));
                }
            }

            @Override
            public void error(ACException exception) {
                callback.error(exception);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void bindWithOpenId(final ACThirdPlatform thirdPlatform, String openId, String accessToken, final VoidCallback callback) {
        if (openId.length() <= 0 || accessToken.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        // Binding acts on the stored session, so without a stored user id the call fails with
        // NO_LOGIN before any request is built. Argument errors are checked first and take
        // precedence when both apply.
        if(!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("bindWithOpenId");
        req.put("provider", thirdPlatform.provider);
        req.put("openId", openId);
        req.put("accessToken", accessToken);
        new ACServiceClient(ACConfiguration.ACCOUNT_SERVICE_NAME, ACConfiguration.ACCOUNT_SERVICE_VERSION, ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {
                    // A successful bind changes nothing stored locally.
                    callback.success();
                }
            }

            @Override
            public void error(ACException exception) {
                callback.error(exception);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void bindWithAccount(final String email, final String phone, final String password, final String nickName, final String verifyCode, final VoidCallback callback) {
        // Same rule as register: email or phone must be non-empty, and password and verifyCode
        // must be non-empty.
        if (((email == null || email.length() <= 0) && (phone == null || phone.length() <= 0)) || password.length() <= 0 || verifyCode.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if(!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("bindWithAccount");
        if (email != null) {
            req.put("email", email);
        }
        if (phone != null) {
            req.put("phone", phone);
        }
        req.put("password", password);
        // Unlike register, nickName is put even when it is null or empty.
        req.put("nickName", nickName);
        req.put("verifyCode", verifyCode);
        new ACServiceClient(ACConfiguration.ACCOUNT_SERVICE_NAME, ACConfiguration.ACCOUNT_SERVICE_VERSION, ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {
                    callback.success();
                }
            }

            @Override
            public void error(ACException exception) {
                callback.error(exception);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void listAllOpenIds(final PayloadCallback<List<ACOpenIdInfo>> callback) {
        if(!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        // This call takes no arguments, so being logged in is its only precondition.
        ACMsg req = ACMsg.getACMsg("");
        req.setName("listAllOpenIds");
        new ACServiceClient(ACConfiguration.ACCOUNT_SERVICE_NAME, ACConfiguration.ACCOUNT_SERVICE_VERSION, ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {
                    // Each entry is an ACObject with "openId" and "provider" fields. Known
                    // provider strings map to their ACThirdPlatform constant, compared with
                    // equals, so case must match exactly. The result keeps the reply's order, one
                    // info per entry.
                    List<ACObject> objectList = resp.getList("openIds");
                    List<ACOpenIdInfo> openIdInfos = new ArrayList<ACOpenIdInfo>();
                    for(ACObject object : objectList) {
                        String openId = object.getString("openId");
                        String provider = object.getString("provider");
                        if(provider.equals(ACThirdPlatform.QQ.provider)) {
                            openIdInfos.add(new ACOpenIdInfo(ACThirdPlatform.QQ, openId));
                        } else if(provider.equals(ACThirdPlatform.SINA.provider)) {
                            openIdInfos.add(new ACOpenIdInfo(ACThirdPlatform.SINA, openId));
                        } else if(provider.equals(ACThirdPlatform.WEIXIN.provider)) {
                            openIdInfos.add(new ACOpenIdInfo(ACThirdPlatform.WEIXIN, openId));
                        } else if(provider.equals(ACThirdPlatform.JINGDONG.provider)) {
                            openIdInfos.add(new ACOpenIdInfo(ACThirdPlatform.JINGDONG, openId));
                        } else {
                            // Unrecognised providers are all reported as OTHER, with the provider
                            // string from this entry set on it; each info keeps its own (getProvider).
                            ACThirdPlatform.OTHER.setProvider(provider);
                            openIdInfos.add(new ACOpenIdInfo(ACThirdPlatform.OTHER, openId));
                        }
                    }
                    // An empty openIds list gives an empty result through success, not an error.
                    callback.success(openIdInfos);
                }
            }

            @Override
            public void error(ACException exception) {
                callback.error(exception);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void changePhone(final String phone, String password, String verifyCode, final VoidCallback callback) {
        // The phone, password and verification code must all be non-empty; the password travels
        // with the new phone in the same request.
        if (phone.length() <= 0 || password.length() <= 0 || verifyCode.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if(!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("changePhone");
        req.put("phone", phone);
        req.put("password", password);
        req.put("verifyCode", verifyCode);
        new ACServiceClient(ACConfiguration.ACCOUNT_SERVICE_NAME, ACConfiguration.ACCOUNT_SERVICE_VERSION, ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {
                    callback.success();
                }
            }

            @Override
            public void error(ACException exception) {
                callback.error(exception);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void changeNickName(String nickName, final VoidCallback callback) {
        // An empty nick name is rejected before the login check; nothing local is updated on
        // success.
        if (nickName.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if(!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("changeNickName");
        req.put("nickName", nickName);
        new ACServiceClient(ACConfiguration.ACCOUNT_SERVICE_NAME, ACConfiguration.ACCOUNT_SERVICE_VERSION, ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {
                    callback.success();
                }
            }

            @Override
            public void error(ACException exception) {
                callback.error(exception);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void changePassword(final String oldPswd, final String newPswd, final VoidCallback callback) {
        // Both passwords must be non-empty; they are sent under the keys "old" and "new".
        if (oldPswd.length() <= 0 || newPswd.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if(!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("changePassword");
        req.put("old", oldPswd);
        req.put("new", newPswd);
        new ACServiceClient(ACConfiguration.ACCOUNT_SERVICE_NAME, ACConfiguration.ACCOUNT_SERVICE_VERSION, ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {
                    // A password change returns a fresh session, and the stored user id, token and
                    // refresh token are all replaced before success, which carries no payload.
                    long userId = resp.getLong("userId");
                    String token = resp.getString("token");
                    PreferencesUtils.putLong(AC.context, "ablecloud_private_userId", userId);
                    PreferencesUtils.putString(AC.context, "ablecloud_private_token", token);
                    PreferencesUtils.putString(AC.context, ACConfiguration.KEY_REFRESH_TOKEN, resp.getString("refreshToken"));
                    callback.success();
                }
            }

            @Override
            public void error(ACException exception) {
                callback.error(exception);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void resetPassword(String account, String pwd, String verifyCode, final PayloadCallback<ACUserInfo> callback) {
        // Only account and pwd are length-checked; verifyCode is put into the request as given,
        // with no check.
        if (account.length() <= 0 || pwd.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("resetPassword");
        req.put("account", account);
        req.put("password", pwd);
        req.put("verifyCode", verifyCode);
        new ACServiceClient(ACConfiguration.ACCOUNT_SERVICE_NAME, ACConfiguration.ACCOUNT_SERVICE_VERSION, ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {
                    // A reset also logs the user in: the returned session replaces the stored one
                    // just as login does, and no isLogin check is needed beforehand.
                    long uid = resp.getLong("userId");
                    String token = resp.getString("token");
                    String name = resp.getString("nickName");
                    LogUtil.d(TAG, "uid:" + uid);
                    PreferencesUtils.putLong(AC.context, "ablecloud_private_userId", uid);
                    PreferencesUtils.putString(AC.context, "ablecloud_private_token", token);
                    PreferencesUtils.putString(AC.context, ACConfiguration.KEY_REFRESH_TOKEN, resp.getString("refreshToken"));
                    callback.success(new ACUserInfo(uid, name));
                }
            }

            @Override
            public void error(ACException exception) {
                callback.error(exception);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void setUserProfile(final ACObject userProfile, final VoidCallback callback) {
        // Being logged in is the only precondition; userProfile itself is not checked before it is
        // put into the request.
        if(!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("setUserProfile");
        req.put("userProfile", userProfile);
        new ACServiceClient(ACConfiguration.ACCOUNT_SERVICE_NAME, ACConfiguration.ACCOUNT_SERVICE_VERSION, ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {
                    callback.success();
                }
            }

            @Override
            public void error(ACException exception) {
                callback.error(exception);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void getUserProfile(final PayloadCallback<ACObject> callback) {
        if(!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("getUserProfile");
        new ACServiceClient(ACConfiguration.ACCOUNT_SERVICE_NAME, ACConfiguration.ACCOUNT_SERVICE_VERSION, ACConfiguration.getRouterAddr(), req, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                if (resp.isErr()) {
                    callback.error(new ACException(resp.getErrCode(), resp.getString("error")));
                } else {
                    // The profile object from the reply is handed to the caller as is.
                    ACObject userProfile = resp.getACObject("userProfile");
                    callback.success(userProfile);
                }
            }

            @Override
            public void error(ACException exception) {
                callback.error(exception);
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public boolean isLogin() {
        // A missing id reads as the default -1, so after logout this is false. A stored id of 0
        // also counts as logged out, because only positive ids pass.
        return PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", -1) > 0;
    }

    @Override
    public void logout() {
        // Removing all three keys ends the session locally only, without any request to the
        // service. A registered refresh-token callback stays set.
        PreferencesUtils.removeKey(AC.context, "ablecloud_private_userId");
        PreferencesUtils.removeKey(AC.context, "ablecloud_private_token");
        PreferencesUtils.removeKey(AC.context, ACConfiguration.KEY_REFRESH_TOKEN);
    }

    @Override
    public void loginWithVerifyCode(String phone, String verifyCode, final PayloadCallback<ACUserInfo> callback) {
        if (phone.length() <= 0 || verifyCode.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("loginWithVerifyCode");
        req.put("phone", phone);
        req.put("verifyCode", verifyCode);
        // Through send, error replies and transport errors already go to callback, so this
        // listener sees only good replies and stores the session the way login does.
        send(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                long uid = resp.getLong("userId");
                String token = resp.getString("token");
                String name = resp.getString("nickName");
                PreferencesUtils.putLong(AC.context, "ablecloud_private_userId", uid);
                PreferencesUtils.putString(AC.context, "ablecloud_private_token", token);
                PreferencesUtils.putString(AC.context, ACConfiguration.KEY_REFRESH_TOKEN, resp.getString("refreshToken"));
                callback.success(new ACUserInfo(uid, name));
            }
        });
    }

    /**
     * Same arguments and order as changePhone: the new email, the password and the verification
     * code sent to the new email.
     */
    @Override
    public void changeEmail(final String email, String password, String verifyCode, final VoidCallback callback) {
        // All three values must be non-empty, and the argument check runs before the login check.
        if (email.length() <= 0 || password.length() <= 0 || verifyCode.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if(!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("changeEmail");
        req.put("email", email);
        req.put("password", password);
        req.put("verifyCode", verifyCode);
        // Nothing from the reply is stored, so the local session is unchanged by an email change.
        send(req, callback);
    }

    /**
     * Links an open id to the account given by name and password; nobody needs to be logged in.
     */
    @Override
    public void bindWithAccount(String account, String password, String openId, String accessToken, final VoidCallback callback) {
        // All four arguments must be non-empty. No reply field is stored, so the local session, if
        // any, stays as it was.
        if (account.length() <= 0 || password.length() <= 0 || openId.length() <= 0 || accessToken.length() <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        ACMsg req = ACMsg.getACMsg(null);
        req.setName("bindWithAccount");
        req.put("account", account);
        req.put("password", password);
        req.put("openId", openId);
        req.put("accessToken", accessToken);
        send(req, callback);
    }

    @Override
    public void setAvatar(byte[] imageData, final VoidCallback callback) {
        // Delegates to the url-returning overload and drops the url, so both overloads share the
        // same validation and login checks.
        setAvatar(imageData, new PayloadCallback<String>() {
            @Override
            public void success(String url) {
                callback.success();
            }

            @Override
            public void error(ACException error) {
                callback.error(error);
            }
        });
    }

    /**
     * The image goes as the octet-stream body; the reply gives the avatar's url.
     */
    @Override
    public void setAvatar(byte[] imageData, final PayloadCallback<String> callback) {
        // Null or empty image data fails with INVALID_PARAMETERS before the login check is
        // reached.
        if (imageData == null || imageData.length <= 0) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if(!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("setAvatar");
        // The length passed is the full array length, so the whole byte array forms the body.
        req.setStreamPayload(new ByteArrayInputStream(imageData), imageData.length);
        send(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The reply's "url" is the payload given to the caller.
                callback.success(resp.getString("url"));
            }
        });
    }

    @Override
    public void getPublicProfiles(List<Long> userIds, final PayloadCallback<List<ACObject>> callback) {
        // A null or empty id list fails. The ids are sent under "userIds" as given, with no
        // filtering of duplicates.
        if (userIds == null || userIds.isEmpty()) {
            callback.error(new ACException(ACException.INVALID_PARAMETERS, "invalid parameters"));
            return;
        }
        if(!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        ACMsg req = ACMsg.getACMsg("");
        req.setName("getPublicProfiles");
        req.put("userIds", userIds);
        send(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // The explicit ACObject type argument is needed because getList is generic and the
                // result must match the callback's List<ACObject>.
                callback.success(resp.<ACObject>getList("profiles"));
            }
        });
    }

    @Override
    public long getUserId() {
        // Returns -1 when nobody is logged in, the same default that isLogin compares against.
        return PreferencesUtils.getLong(AC.context, "ablecloud_private_userId", -1);
    }

    /**
     * Signed with the refresh token: the cloud gives a new token and refresh token.
     */
    @Override
    public void forceUpdateRefreshToken(final PayloadCallback<ACUserInfo> callback) {
        if(!isLogin()) {
            callback.error(new ACException(ACException.NO_LOGIN, "no login"));
            return;
        }
        // Unlike the other calls, the request is built with new ACMsg and given an ACContext for
        // AC.majorDomain with the flag set to true; updateAccessToken builds its request the same
        // way.
        ACMsg req = new ACMsg();
        req.setContext(new ACContext(AC.majorDomain, true));
        req.setName("forceUpdateRefreshToken");
        send(req, callback, new ACMsgListener() {
            @Override
            public void finish(ACMsg resp) {
                // Only the token and refresh token are stored. The stored user id stays from the
                // earlier login, though the reply's userId goes into the returned ACUserInfo.
                PreferencesUtils.putString(AC.context, "ablecloud_private_token", resp.getString("token"));
                PreferencesUtils.putString(AC.context, ACConfiguration.KEY_REFRESH_TOKEN, resp.getString("refreshToken"));
                callback.success(new ACUserInfo(resp.getLong("userId"), resp.getString("nickName")));
            }
        });
    }

    @Override
    public void setRefreshTokenInvalidCallback(BaseCallback callback) {
        // Replaces any earlier callback; passing null turns the notification off.
        this.refreshTokenInvalidCallback = callback;
    }

    /**
     * Runs on the caller's thread. A refused refresh token is also told to the callback set by
     * setRefreshTokenInvalidCallback.
     */
    @Override
    public void updateAccessToken() throws ACException {
        // The method has no callback, so a missing login surfaces as a thrown NO_LOGIN exception.
        if(!isLogin()) {
            throw new ACException(ACException.NO_LOGIN, "no login");
        }
        ACMsg req = new ACMsg();
        req.setContext(new ACContext(AC.majorDomain, true));
        req.setName("updateAccessToken");
        // postData with a null listener returns the reply directly, and a null reply is treated as
        // a network failure with INTERNET_ERROR.
        ACMsg resp = new ACServiceClient(ACConfiguration.ACCOUNT_SERVICE_NAME, ACConfiguration.ACCOUNT_SERVICE_VERSION, ACConfiguration.getRouterAddr(), req, null).postData();
        if (resp == null) {
            throw new ACException(ACException.INTERNET_ERROR, "internet error");
        }
        if (resp.isErr()) {
            ACException e = new ACException(resp.getErrCode(), resp.getString("error"));
            // The registered callback gets the same exception that is then thrown, so the caller
            // of updateAccessToken sees it too.
            if (refreshTokenInvalidCallback != null) {
                refreshTokenInvalidCallback.error(e);
            }
            throw e;
        }
        // Only the access token is replaced; the refresh token and user id stay as stored.
        PreferencesUtils.putString(AC.context, "ablecloud_private_token", resp.getString("token"));
    }

    /**
     * Sends a request of the calls above: an error reply or a transport error goes to the
     * callback, a good reply to the listener, or to VoidCallback.success.
     */
    private static void send(ACMsg req, BaseCallback callback, ACMsgListener listener) {
        // The service name "zc-account" and version 1 are written literally here, while the other
        // calls take them from ACConfiguration. A new ACBaseManager is created for each request.
        new ACBaseManager("zc-account", 1, ACConfiguration.getRouterAddr()).sendReq(req, callback, listener);
    }

    private static void send(ACMsg req, VoidCallback callback) {
        new ACBaseManager("zc-account", 1, ACConfiguration.getRouterAddr()).sendReq(req, callback);
    }
}
