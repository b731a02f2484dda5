/*
 * Stand-in for Google Play services, which this build cannot have: only the members that the SDK
 * calls. Accounts are Android's AccountManager accounts of type "com.google"; see
 * AccountChooserActivity.
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.credentials.CredentialsApi;
import com.google.android.gms.common.api.Api;

public class Auth {
    public static final Api CREDENTIALS_API = new Api();
    public static final CredentialsApi CredentialsApi = new CredentialsApi();
}
