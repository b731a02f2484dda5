/*
 * Ends a Google session by disconnecting the client if it is connected and then finishing with a
 * null success value. Every connection callback also reports success, so none of them can turn a
 * logout into a failure.
 */
package com.brareno.sns.fragment.google;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;

public class PPGoogleLogoutFragment extends PPGoogleFragment {

    @Override
	protected boolean run() {
        if(mGoogleApiClient.isConnected()) {
            mGoogleApiClient.disconnect();
        }
        onSuccess(null);

        return true;
	}

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        mGoogleApiClient.disconnect();
        onSuccess(null);
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        onSuccess(null);
    }

    @Override
    public void onConnectionSuspended(int i) {
        onSuccess(null);
    }
}
