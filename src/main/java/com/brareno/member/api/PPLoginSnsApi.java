/*
 * Builds and sends the SNS login, registration and token-authorize calls to the account server.
 * Each static method creates an HTTPS POST PPRequestLogin for its own path, with a TypeToken so
 * the JSON reply is parsed into a JsonResult of the expected model. It then adds form parameters
 * and hands the request to PPNetwork.requestCallback, returning the AsyncTask to the caller. Every
 * method that takes a provider name rewrites the SnsProvider.NAVER name to "nopenid" before
 * sending, and other names pass through unchanged. The methods share no state.
 */
package com.brareno.member.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestLogin;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.device.PPDevice;
import com.brareno.member.api.model.OAuthAuthorizeResult;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.api.model.YN;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.brareno.sns.model.SnsProvider;

public class PPLoginSnsApi {

  /**
   * Posts the provider's tokens to the authorize path and delivers the parsed OAuthAuthorizeResult
   * to callback. The provider string must not be null, because equalsIgnoreCase is called on it.
   */
  public static AsyncTask<?, ?, ?> requestAuthorizeByGPMOauth(String provider, String providerClientId,
                                                              String accessToken, String refreshToken,
                                                              String offline, PPCallback<OAuthAuthorizeResult> callback) {
    // The anonymous TypeToken subclass keeps the full generic type
    // JsonResult<OAuthAuthorizeResult> at runtime, which a plain class literal would erase.
    PPRequestLogin<JsonResult<OAuthAuthorizeResult>> request =
            new PPRequestLogin<JsonResult<OAuthAuthorizeResult>>(HttpScheme.HTTPS, HttpMethod.POST, "/accounts/sns/gpmoauth/authorize", new TypeToken<JsonResult<OAuthAuthorizeResult>>() {
            });

    // The comparison ignores case, so "naver", "NAVER" and "Naver" all become "nopenid", while a
    // name such as "google" is sent as given.
    request.addParam("provider", provider.equalsIgnoreCase(SnsProvider.NAVER.name()) ? "nopenid" : provider);
    request.addParam("provider_client_id", providerClientId);
    request.addParam("provider_access_token", accessToken);
    request.addParam("provider_refresh_token", refreshToken);
    request.addParam("offline", offline);

    return PPNetwork.requestCallback(request, callback);
  }

  /**
   * Exchanges a one-time auth code for a LoginResult. isMerge is sent through its toString form as
   * merge_yn, so it must not be null.
   */
  public static AsyncTask<?, ?, ?> requestLoginByAuthCode(YN isMerge, String authCode, String accountSrl,
                   PPCallback<LoginResult> callback) {
    PPRequestLogin<JsonResult<LoginResult>> request =
        new PPRequestLogin<JsonResult<LoginResult>>(HttpScheme.HTTPS, HttpMethod.POST, "/accounts/login/code", new TypeToken<JsonResult<LoginResult>>() {
        });

    request.addParam("merge_yn", isMerge.toString());
    request.addParam("code", authCode);
    request.addParam("account_srl", accountSrl);

    return PPNetwork.requestCallback(request, callback);
  }

  /**
   * Logs in with account credentials plus provider tokens in one request. The account argument is
   * sent under the "username" key and the password under "passwd".
   */
  public static AsyncTask<?, ?, ?> requestLoginBySSO(YN isMerge, String accountSrl, String password,
                                                     String provider, String providerClientId, String accessToken,
                                                     String refreshToken, String offline, PPCallback<LoginResult> callback) {
    PPRequestLogin<JsonResult<LoginResult>> request =
        new PPRequestLogin<JsonResult<LoginResult>>(HttpScheme.HTTPS, HttpMethod.POST, "/accounts/sns/login/sso", new TypeToken<JsonResult<LoginResult>>() {
        });

    // Reassigning the parameter applies the same NAVER-to-"nopenid" rewrite before the value is
    // added below.
    provider = provider.equalsIgnoreCase(SnsProvider.NAVER.name()) ? "nopenid" : provider;

    request.addParam("merge_yn", isMerge.toString());
    request.addParam("username", accountSrl);
    request.addParam("passwd", password);
    request.addParam("provider", provider);
    request.addParam("provider_client_id", providerClientId);
    request.addParam("provider_access_token", accessToken);
    request.addParam("provider_refresh_token", refreshToken);
    request.addParam("offline", offline);

    return PPNetwork.requestCallback(request, callback);
  }

  /**
   * Registers a new account from provider tokens and also sends this device's udid, taken from the
   * PPDevice factory instance.
   */
  public static AsyncTask<?, ?, ?> requestRegister(String provider, String providerClientId, String accessToken,
                   String refreshToken, String offline, boolean isForce, PPCallback<LoginResult> callback) {
    PPRequestLogin<JsonResult<LoginResult>> request =
        new PPRequestLogin<JsonResult<LoginResult>>(HttpScheme.HTTPS, HttpMethod.POST, "/accounts/sns/register", new TypeToken<JsonResult<LoginResult>>() {
        });

    provider = provider.equalsIgnoreCase(SnsProvider.NAVER.name()) ? "nopenid" : provider;

    request.addParam("udid", PPDevice.Factory.getInstance().getUdid());
    request.addParam("provider", provider);
    request.addParam("provider_client_id", providerClientId);
    request.addParam("provider_access_token", accessToken);
    request.addParam("provider_refresh_token", refreshToken);
    request.addParam("offline", offline);
    // The boolean is sent as a string, so true becomes "Y" and false becomes "N".
    request.addParam("is_force", isForce ? "Y" : "N");
    return PPNetwork.requestCallback(request, callback);
  }

  /**
   * Sends the same parameter set as requestAuthorizeByGPMOauth, but to the ssotoken path, and
   * parses the reply as a LoginResult.
   */
  public static AsyncTask<?, ?, ?> requestRegisterBySSO(String provider, String providerClientId, String accessToken,
                                                        String refreshToken, String offline, PPCallback<LoginResult> callback) {

    PPRequestLogin<JsonResult<LoginResult>> request =
            new PPRequestLogin<JsonResult<LoginResult>>(HttpScheme.HTTPS, HttpMethod.POST, "/accounts/sns/ssotoken", new TypeToken<JsonResult<LoginResult>>() {
            });

    request.addParam("provider", provider.equalsIgnoreCase(SnsProvider.NAVER.name()) ? "nopenid" : provider);
    request.addParam("provider_client_id", providerClientId);
    request.addParam("provider_access_token", accessToken);
    request.addParam("provider_refresh_token", refreshToken);
    request.addParam("offline", offline);

    return PPNetwork.requestCallback(request, callback);
  }
}
