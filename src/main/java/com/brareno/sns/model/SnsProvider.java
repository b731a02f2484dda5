package com.brareno.sns.model;

import com.brareno.sns.fragment.google.PPGoogleLoginFragment;
import com.brareno.sns.fragment.google.PPGoogleLogoutFragment;

/**
 * The SNS providers, with the screens that log in and out of each. NAVER has no screens in this
 * SDK; its name is sent to the server.
 */
public enum SnsProvider {
    GOOGLE(PPGoogleLoginFragment.class, PPGoogleLogoutFragment.class),
    NAVER(null, null);

    private final Class<?> loginClass;
    private final Class<?> logoutClass;

    SnsProvider(Class<?> loginClass, Class<?> logoutClass) {
        this.loginClass = loginClass;
        this.logoutClass = logoutClass;
    }

    public Class<?> getLoginClass() {
        return loginClass;
    }

    public Class<?> getLogoutClass() {
        return logoutClass;
    }
}
