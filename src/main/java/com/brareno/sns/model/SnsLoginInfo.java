package com.brareno.sns.model;

/**
 * What a provider's login gives: its user id and access token, for the SDK's app id there.
 */
public class SnsLoginInfo {
    private final SnsProvider provider;
    private final String appId;
    private String id;
    private String accessToken;

    public SnsLoginInfo(SnsProvider provider, String appId) {
        this.provider = provider;
        this.appId = appId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
