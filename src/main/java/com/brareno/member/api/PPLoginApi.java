/*
 * Builds the email account calls. Sign-up, login and the email check each become an HTTPS POST
 * PPRequestLogin with form parameters, run by PPNetwork.requestCallback, which delivers the parsed
 * data to the callback and returns the started AsyncTask.
 */
package com.brareno.member.api;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.request.PPRequestLogin;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.device.PPDevice;
import com.brareno.member.api.model.MemberAttirbuteDupCheckResult;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.api.model.YN;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;

public class PPLoginApi {

  /**
   * Makes an email account with the four agreements as checked; the answer logs it in. Its apps
   * are those of the accounts already made on this device.
   */
  public static AsyncTask<?, ?, ?> requestSignup(Context context, String email, String password, boolean mobileServiceAgree,
                                                 boolean pmangAgree, boolean privacyAgree, boolean adNightAgree,
                                                 PPCallback<LoginResult> callback) {
    PPRequestLogin<JsonResult<LoginResult>> request =
        new PPRequestLogin<JsonResult<LoginResult>>(HttpScheme.HTTPS, HttpMethod.POST, "/accounts/signup", new TypeToken<JsonResult<LoginResult>>() {
        });
    // Sign-up sends this install's UUID from PPDevice; login and the email check send none.
    request.addParam("udid", PPDevice.Factory.getInstance().getUdid());
    request.addParam("username", email);
    request.addParam("passwd", password);
    // Each checkbox is sent as YN.Y or YN.N; for example, agreeing to everything except night
    // advertising sends Y, Y, Y and then N.
    request.addParam("mobile_service_eula_yn", mobileServiceAgree ? YN.Y : YN.N);
    request.addParam("pmang_eula_yn", pmangAgree ? YN.Y : YN.N);
    request.addParam("privacy_eula_yn", privacyAgree ? YN.Y : YN.N);
    request.addParam("ad_night_agree_yn", adNightAgree ? YN.Y : YN.N);
    return PPNetwork.requestCallback(request, callback);
  }

  /**
   * Logs an email account in with its password.
   */
  public static AsyncTask<?, ?, ?> requestLogin(Context context, String email, String password,
                                                PPCallback<LoginResult> callback) {
    PPRequestLogin<JsonResult<LoginResult>> request =
        new PPRequestLogin<JsonResult<LoginResult>>(HttpScheme.HTTPS, HttpMethod.POST, "/accounts/login", new TypeToken<JsonResult<LoginResult>>() {
        });
    // Login sends only the two credentials, with no device id and no access token.
    request.addParam("username", email);
    request.addParam("passwd", password);
    return PPNetwork.requestCallback(request, callback);
  }

  /**
   * Asks whether an email can be used for sign-up. The data is AVAILABLE or DUPLICATED, and a
   * failed call goes to onFail instead.
   */
  public static AsyncTask<?, ?, ?> checkEmailDuplicate(Context context, String email,
                                                       PPCallback<MemberAttirbuteDupCheckResult> callback) {
    PPRequestLogin<JsonResult<MemberAttirbuteDupCheckResult>> request =
        new PPRequestLogin<JsonResult<MemberAttirbuteDupCheckResult>>(HttpScheme.HTTPS, HttpMethod.POST, "/accounts/check/email", new TypeToken<JsonResult<MemberAttirbuteDupCheckResult>>() {
        });
    // The email is sent under username, the same key that sign-up and login use.
    request.addParam("username", email);
    return PPNetwork.requestCallback(request, callback);
  }
}
