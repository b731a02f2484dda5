package com.brareno.member.api;

import android.os.AsyncTask;

import com.google.gson.reflect.TypeToken;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.PPRequestLogin;
import com.brareno.base.callback.PPCallback;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;

/**
 * Phone number change of the logged-in account: the server texts a code to the new number.
 */
public class PPAuthApi {

  public static AsyncTask<?, ?, ?> requestPhoneAuthCode(String phoneNumber, PPCallback<Boolean> callback) {
    PPRequestLogin<JsonResult<Boolean>> request =
        new PPRequestLogin<JsonResult<Boolean>>(HttpScheme.HTTPS, HttpMethod.POST, "/auth/phone/code", new TypeToken<JsonResult<Boolean>>() {
        });
    request.addParam("access_token", ((PPAuthImpl) PPAuth.Factory.getInstance()).getAccessToken());
    request.addParam("phone", phoneNumber);
    return PPNetwork.requestCallback(request, callback);
  }

  /**
   * Answers 1 when the code is the one sent, and the number is then the account's.
   */
  public static AsyncTask<?, ?, ?> requestPhoneAuthCodeConfirm(String code, PPCallback<Integer> callback) {
    PPRequestLogin<JsonResult<Integer>> request =
        new PPRequestLogin<JsonResult<Integer>>(HttpScheme.HTTPS, HttpMethod.POST, "/auth/phone/confirm", new TypeToken<JsonResult<Integer>>() {
        });
    request.addParam("access_token", ((PPAuthImpl) PPAuth.Factory.getInstance()).getAccessToken());
    request.addParam("code", code);
    return PPNetwork.requestCallback(request, callback);
  }
}
