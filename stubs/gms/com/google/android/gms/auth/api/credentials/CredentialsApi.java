/*
 * Stand-in for Google Play services, which this build cannot have: only the members that the SDK
 * calls. Accounts are Android's AccountManager accounts of type "com.google"; see
 * AccountChooserActivity.
 */
package com.google.android.gms.auth.api.credentials;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.AccountChooserActivity;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.Map;

/**
 * Saved id and password pairs, kept in SharedPreferences.
 */
public class CredentialsApi {
    private static final String PREFERENCES = "gms_stand_in_credentials";

    private static SharedPreferences getStore(GoogleApiClient client) {
        return client.getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * One saved credential: success with it; several: RESOLUTION_REQUIRED with the chooser; none:
     * SIGN_IN_REQUIRED.
     */
    public PendingResult<CredentialRequestResult> request(GoogleApiClient client, CredentialRequest request) {
        ArrayList<Credential> saved = new ArrayList<Credential>();
        for (Map.Entry<String, ?> entry : getStore(client).getAll().entrySet()) {
            saved.add(new Credential(entry.getKey(), (String) entry.getValue()));
        }

        Status status;
        if (saved.size() == 1) {
            status = new Status(CommonStatusCodes.SUCCESS);
        } else if (saved.size() > 1) {
            status = new Status(CommonStatusCodes.RESOLUTION_REQUIRED, new Intent(client.getContext(), AccountChooserActivity.class)
                    .putParcelableArrayListExtra(AccountChooserActivity.EXTRA_CREDENTIALS, saved));
        } else {
            status = new Status(CommonStatusCodes.SIGN_IN_REQUIRED);
        }
        return new PendingResult<CredentialRequestResult>(new CredentialRequestResult(status, status.isSuccess() ? saved.get(0) : null));
    }

    public PendingResult<Status> save(GoogleApiClient client, Credential credential) {
        getStore(client).edit().putString(credential.getId(), credential.getPassword()).apply();
        return new PendingResult<Status>(new Status(CommonStatusCodes.SUCCESS));
    }
}
