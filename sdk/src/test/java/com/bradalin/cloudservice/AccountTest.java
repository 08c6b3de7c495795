/*
 * Tests the account manager end to end: signing up, logging in, profiles, open ids, passwords and
 * error codes. Each test drives calls through ok and fails. ok runs a call with a callback and
 * yields its payload, and fails yields the error code the call ends with.
 */
package com.bradalin.cloudservice;

import static com.bradalin.cloudservice.Sdk.code;
import static com.bradalin.cloudservice.Sdk.fails;
import static com.bradalin.cloudservice.Sdk.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bradalin.common.ACConfiguration;
import com.bradalin.service.ACAccountMgr;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.bradalin.service.ACOpenIdInfo;
import com.bradalin.service.ACThirdPlatform;
import com.bradalin.service.ACUserInfo;
import com.bradalin.utils.PreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.List;

@RunWith(Sdk.Runner.class)
public class AccountTest {
    private ACAccountMgr account;

    /**
     * Sdk.start runs before every test, and the manager is fetched only after it.
     */
    @Before
    public void setUp() throws Exception {
        Sdk.start();
        account = AC.accountMgr();
    }

    @Test
    public void userSignsUpLogsOutAndLogsInAgain() throws Exception {
        ok(r -> account.sendVerifyCode("ann@example.test", 1, r));
        // The explicit type argument is needed because assertTrue gives ok no result type to
        // infer.
        assertTrue(Sdk.<Boolean>ok(r -> account.checkVerifyCode("ann@example.test", code("ann@example.test"), r)));
        ACUserInfo ann = ok(r -> account.register("ann@example.test", null, "pw1", "Ann", code("ann@example.test"), r));
        // Registering signs the user in under the id it returned.
        assertTrue(account.isLogin());
        assertEquals(ann.userId, account.getUserId());
        assertTrue(Sdk.<Boolean>ok(r -> account.checkExist("ann@example.test", r)));

        account.logout();
        assertFalse(account.isLogin());
        // Logging in again gives back the same id and the nick name set at registration.
        ACUserInfo again = ok(r -> account.login("ann@example.test", "pw1", r));
        assertEquals(ann.userId, again.userId);
        assertEquals("Ann", again.nickName);
    }

    @Test
    public void profileNickNameAndOpenIdsAreKept() throws Exception {
        long id = Sdk.signUp("bob@example.test", "pw");
        ok(r -> account.changeNickName("Bobby", r));
        ok(r -> account.setUserProfile(new ACObject().put("city", "Oslo"), r));
        assertEquals("Oslo", Sdk.<ACObject>ok(r -> account.getUserProfile(r)).getString("city"));
        // Public profiles are looked up by user id and show the nick name just changed.
        List<ACObject> profiles = ok(r -> account.getPublicProfiles(Arrays.asList(id), r));
        assertEquals("Bobby", profiles.get(0).getString("nickName"));
        // The cast fixes the callback type of r, so the payload is the avatar URL, which holds the
        // user's id.
        String url = ok(r -> account.setAvatar(new byte[]{1, 2}, (PayloadCallback<String>) r));
        assertTrue(url.contains("/avatar/" + id));

        ok(r -> account.bindWithOpenId(ACThirdPlatform.WEIXIN, "wx-1", "access", r));
        List<ACOpenIdInfo> ids = ok(r -> account.listAllOpenIds(r));
        assertEquals("wx-1", ids.get(0).getOpenId());
        assertEquals(ACThirdPlatform.WEIXIN, ids.get(0).getThirdPlatform());
        // open ids of two unknown providers keep their own provider names
        try {
            for (String provider : new String[]{"line", "kakao"}) {
                // OTHER is one shared constant whose provider is changed in place, so each bind
                // must come right after its own setProvider call.
                ACThirdPlatform.OTHER.setProvider(provider);
                ok(r -> account.bindWithOpenId(ACThirdPlatform.OTHER, provider + "-1", "access", r));
            }
            ids = ok(r -> account.listAllOpenIds(r));
        } finally {
            // Restoring the provider in finally keeps later tests from seeing kakao, even when a
            // bind fails.
            ACThirdPlatform.OTHER.setProvider("other");
        }
        // Index 0 is the WEIXIN id bound first, so the test expects ids in bind order.
        assertEquals("line", ids.get(1).getProvider());
        assertEquals("kakao", ids.get(2).getProvider());
        account.logout();
        assertEquals(id, Sdk.<ACUserInfo>ok(r -> account.loginWithOpenId(ACThirdPlatform.WEIXIN, "wx-1", "access", r)).userId);
    }

    @Test
    public void passwordChangeResetAndTokenRefresh() throws Exception {
        Sdk.signUp("cid@example.test", "old");
        ok(r -> account.changePassword("old", "new", r));
        account.logout();
        // Once changed, the old password fails with the cloud's bad-password code.
        assertEquals(standin.Cloud.BAD_PASSWORD, fails(r -> account.login("cid@example.test", "old", r)));
        ok(r -> account.login("cid@example.test", "new", r));

        // The token is read straight from preferences so the test can see updateAccessToken
        // replace it.
        String token = PreferencesUtils.getString(AC.context, ACConfiguration.KEY_TOKEN, null);
        account.updateAccessToken();
        assertNotEquals(token, PreferencesUtils.getString(AC.context, ACConfiguration.KEY_TOKEN, null));
        // A call that needs a user still succeeds after the refresh.
        ok(r -> account.changeNickName("still signed in", r));
        ok(r -> account.forceUpdateRefreshToken(r));

        ok(r -> account.sendVerifyCode("cid@example.test", 2, r));
        // resetPassword needs the code just sent to that address; code(...) reads it back.
        ok(r -> account.resetPassword("cid@example.test", "reset", code("cid@example.test"), r));
        account.logout();
        ok(r -> account.login("cid@example.test", "reset", r));
    }

    @Test
    public void errorsOfTheManagerAndTheCloud() throws Exception {
        account.logout();
        // An empty account fails with INVALID_PARAMETERS. An unknown account gets the same
        // bad-password code as a wrong password.
        assertEquals(ACException.INVALID_PARAMETERS, fails(r -> account.login("", "pw", r)));
        assertEquals(ACException.NO_LOGIN, fails(r -> account.changeNickName("x", r)));
        assertEquals(standin.Cloud.BAD_PASSWORD, fails(r -> account.login("nobody@example.test", "pw", r)));
        ok(r -> account.sendVerifyCode("dan@example.test", 1, r));
        assertEquals(ACException.INVALID_PARAMETERS, fails(r -> account.checkVerifyCode("dan@example.test", "", r)));
        // A malformed verify code passes the manager's check and is refused by the cloud with
        // BAD_CODE.
        assertEquals(standin.Cloud.BAD_CODE, fails(r -> account.register("dan@example.test", null, "pw", "Dan", "000000x", r)));
        // a token that the cloud no longer holds signs nothing
        Sdk.signUp("eve@example.test", "pw");
        // Writing the token key directly keeps the manager signed in, so the call reaches the
        // cloud and fails with NOT_SIGNED_IN rather than NO_LOGIN.
        PreferencesUtils.putString(AC.context, ACConfiguration.KEY_TOKEN, "stale");
        assertEquals(standin.Cloud.NOT_SIGNED_IN, fails(r -> account.changeNickName("x", r)));
    }

}
