/*
 * Tests of PPLoginSnsApi against the stub API server. They cover SNS registration, the one-time
 * authorize code login, and SSO register and login. Success must also log the SDK in through
 * PPAuth. Server errors arrive as PPApiException, and an unreachable server arrives as
 * PPNetworkException.
 */
package com.brareno;

import static com.brareno.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brareno.TestSupport.Result;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.member.api.PPLoginSnsApi;
import com.brareno.member.api.model.OAuthAuthorizeResult;
import com.brareno.network.api.model.YN;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.PPNetworkException;
import com.brareno.stub.ApiServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class LoginSnsApiTest {
    /**
     * A random provider token per test instance keeps accounts made in one test from matching
     * another's.
     */
    private final String token = UUID.randomUUID().toString();

    @Before
    public void setUp() throws Exception {
        TestSupport.game();
    }

    private LoginResult register(String provider) {
        Result<LoginResult> result = new Result<>();
        // The result is awaited on the calling thread. The value is null if the request failed.
        PPLoginSnsApi.requestRegister(provider, "client", token, "refresh", "N", false, result);
        return await(result).value;
    }

    @Test
    public void registerLogsTheSdkIn() {
        LoginResult login = register("google");
        assertNotNull(login.getAccessToken());
        assertTrue(PPAuth.Factory.getInstance().isLogin());
        // The token returned by the server must be the one PPAuthImpl now holds.
        assertEquals(login.getAccessToken(), ((PPAuthImpl) PPAuth.Factory.getInstance()).getAccessToken());
    }

    @Test
    public void authorizeCodeLogsIntoTheRegisteredAccount() {
        register("google");
        Result<OAuthAuthorizeResult> code = new Result<>();
        PPLoginSnsApi.requestAuthorizeByGPMOauth("google", "client", token, "refresh", "N", code);
        await(code);
        Result<LoginResult> login = new Result<>();
        // The code from the authorize call is exchanged for a login. The completed flag must also
        // be set.
        PPLoginSnsApi.requestLoginByAuthCode(YN.N, code.value.getCode(), "1", login);
        assertNotNull(await(login).value.getAccessToken());
        assertTrue(login.completed);

        // A code is good once.
        Result<LoginResult> again = new Result<>();
        PPLoginSnsApi.requestLoginByAuthCode(YN.N, code.value.getCode(), "1", again);
        // Reusing the code is expected to fail with server code 1201.
        assertEquals(1201, ((PPApiException) await(again).error).getCode());
    }

    @Test
    public void ssoLinksAndLogsIn() {
        // A provider token is unknown until it is registered or linked.
        Result<LoginResult> unknown = new Result<>();
        PPLoginSnsApi.requestRegisterBySSO("google", "client", token, "refresh", "N", unknown);
        PPApiException error = (PPApiException) await(unknown).error;
        assertEquals(1203, error.getCode());
        assertEquals("unknown provider token", error.getErrorMessageDetail());

        // Registering this token under "Naver" makes it known, so SSO with provider "nopenid" and
        // the same token then succeeds.
        register("Naver");
        Result<LoginResult> sso = new Result<>();
        PPLoginSnsApi.requestRegisterBySSO("nopenid", "client", token, "refresh", "N", sso);
        assertNotNull(await(sso).value.getAccessToken());

        Result<LoginResult> wrong = new Result<>();
        // Login by SSO with an unknown account is expected to fail with code 1202.
        PPLoginSnsApi.requestLoginBySSO(YN.N, "nobody@example.com", "pw", "NAVER", "client", "other", "r", "N", wrong);
        assertEquals(1202, ((PPApiException) await(wrong).error).getCode());
    }

    @Test
    public void noServerIsANetworkError() {
        ApiServerStub.stop();
        Result<LoginResult> result = new Result<>();
        PPLoginSnsApi.requestRegisterBySSO("google", "client", token, "refresh", "N", result);
        assertTrue(await(result).error instanceof PPNetworkException);
        // A failed connection must not leave the SDK logged in.
        assertFalse(PPAuth.Factory.getInstance().isLogin());
    }
}
