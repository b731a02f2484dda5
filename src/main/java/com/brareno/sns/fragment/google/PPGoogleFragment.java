/*
 * Shared Google setup for the login and logout fragments. The provider counts as available only
 * when the Plus class loads and Google Play services reports success. The app id is read from the
 * pp_google_app_id string, and initialize builds a GoogleApiClient with the Plus API and the login
 * and email scopes. The fragment itself receives the client's connection callbacks: a failed
 * connection ends the flow with a PPSnsException, while the connected and suspended callbacks do
 * nothing unless a subclass overrides them.
 */
package com.brareno.sns.fragment.google;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.sns.exception.PPSnsException;
import com.brareno.sns.fragment.PPSnsFragment;
import com.brareno.sns.model.SnsProvider;

import java.util.Locale;

abstract class PPGoogleFragment extends PPSnsFragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
	
	protected static final String SCOPE_EMAIL = "https://www.googleapis.com/auth/userinfo.email";

	/**
	 * One static logger shared by the subclasses.
	 */
	protected static PPLogger logger = PPLoggerFactory.getLogger(PPGoogleFragment.class);

	protected GoogleApiClient mGoogleApiClient;
	
	@Override
	public SnsProvider getSnsProvider() {
        return SnsProvider.GOOGLE;
    }
	
	@Override
    protected String getLibClassName() {
        return "com.google.android.gms.plus.Plus";
    }

    @Override
    public boolean isAvailable() {
        boolean available = false;
        // Play services is queried only after the Plus class has been found, so a missing library
        // never reaches the services check.
        if(super.isAvailable()) {
            GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
            int resultCode = apiAvailability.isGooglePlayServicesAvailable(getContext());

            // Any result other than SUCCESS leaves available false, which makes the base class
            // fail with its missing-library message; the log only tells resolvable errors apart
            // from unsupported devices.
            if(resultCode != ConnectionResult.SUCCESS) {
                if(apiAvailability.isUserResolvableError(resultCode)) {
                    logger.w("check GooglePlayService resultCode : %d", resultCode);
                } else {
                    logger.w("check GooglePlayService This device is not supported.");
                }
            } else {
                available = true;
            }
        }

        return available;
    }

	@Override
	protected String getResourceAppId() {
        return "pp_google_app_id";
	}

	@Override
	protected void initialize() {
        // The client is only built here; each subclass's run decides whether to connect it.
        mGoogleApiClient = new GoogleApiClient.Builder(getContext())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addScope(new Scope(SCOPE_EMAIL))
                .build();
	}

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        int errorCode = connectionResult.getErrorCode();
        // The message carries the numeric error code and the result's error message text.
        onFail(new PPSnsException(getSnsProvider(), String.format(Locale.getDefault(), "Google onConnectionFailed errorCode : %d, errorMessage %s", errorCode, connectionResult.getErrorMessage())));
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
}
