package com.brareno.member.api.model;

/**
 * A one-time code that PPLoginSnsApi.requestLoginByAuthCode exchanges for a login.
 */
public class OAuthAuthorizeResult {
  private String code;

  public String getCode() {
    return code;
  }
}
