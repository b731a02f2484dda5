/*
 * Stand-in for Google Play services, which this build cannot have: only the members that the SDK
 * calls. Accounts are Android's AccountManager accounts of type "com.google"; see
 * AccountChooserActivity.
 */
package com.google.android.gms.auth.api.credentials;

public class CredentialRequest {

    public static class Builder {
        public Builder setPasswordLoginSupported(boolean supported) {
            return this;
        }

        public CredentialRequest build() {
            return new CredentialRequest();
        }
    }
}
