/*
 * Keeps the login only in memory, so it lasts as long as the process. The certification info is
 * persisted in SharedPreferences through PPDataCacheManager. PPRequestLogin.onResult sets the
 * login result.
 */
package com.brareno.auth.internal;

import com.brareno.auth.PPAuth;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.manager.PPDataCacheManager;

/**
 * The SDK's login: the LoginResult of the last successful login request.
 */
public class PPAuthImpl implements PPAuth {
    private static final String KEY_CERTIFICATION_INFO = "pp_certification_info";

    private LoginResult loginResult;

    @Override
    public boolean isLogin() {
        // A LoginResult whose accessToken is null also counts as logged out.
        return getAccessToken() != null;
    }

    public LoginResult getLoginResult() {
        return loginResult;
    }

    public void setLoginResult(LoginResult loginResult) {
        this.loginResult = loginResult;
    }

    public String getAccessToken() {
        return loginResult == null ? null : loginResult.getAccessToken();
    }

    public String getCertificationInfo() {
        // Returns null until something is stored. Like every PPDataCacheManager call, it needs
        // PPBase.init first.
        return PPDataCacheManager.getString(KEY_CERTIFICATION_INFO, null);
    }

    public void setCertificationInfo(String certificationInfo) {
        PPDataCacheManager.putString(KEY_CERTIFICATION_INFO, certificationInfo);
    }
}
