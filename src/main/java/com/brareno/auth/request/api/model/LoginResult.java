/*
 * Gson model of a login answer; with PPGsonManager's naming policy, accessToken is read from
 * access_token and requireAdultAuth from require_adult_auth. It and its nested types are
 * Serializable, so a result can be carried in an Intent extra. Only the adult-auth and
 * certification flags have setters; the other fields come from deserialization.
 */
package com.brareno.auth.request.api.model;

import com.brareno.app.request.api.model.App;
import com.brareno.network.api.model.YN;

import java.io.Serializable;
import java.util.List;

/**
 * The server's answer to a login or sign-up.
 */
public class LoginResult implements Serializable {
    private String accessToken;
    private boolean requireAdultAuth;
    private Member member;
    private PersonCert personCert;
    private List<App> apps;

    public static class Member implements Serializable {
        private String accountSrl;
        private YN adultAuthYn;

        public void setAdultAuthYn(YN adultAuthYn) {
            this.adultAuthYn = adultAuthYn;
        }
    }

    public static class PersonCert implements Serializable {
        private YN regYn;
        private YN ciYn;

        public void setRegYn(YN regYn) {
            this.regYn = regYn;
        }

        public void setCiYn(YN ciYn) {
            this.ciYn = ciYn;
        }
    }

    /**
     * Returns null when the answer omitted the token, which PPAuthImpl treats as logged out.
     */
    public String getAccessToken() {
        return accessToken;
    }

    public void setRequireAdultAuth(boolean requireAdultAuth) {
        this.requireAdultAuth = requireAdultAuth;
    }

    public Member getMember() {
        return member;
    }

    public PersonCert getPersonCert() {
        return personCert;
    }

    public List<App> getApps() {
        return apps;
    }
}
