/*
 * Signs in with Google+ and returns an OAuth access token as SnsLoginInfo JSON. run connects the
 * client. While no failure has been recorded, a successful connection revokes earlier access and
 * reconnects, and a failed connection is stored and its resolution activity started. When that
 * activity returns OK the client connects again; this time onConnected reads the person and
 * account name and fetches a token on a background task. Whether that task yields a token, an
 * error or neither decides between success, failure and cancel.
 */
package com.brareno.sns.fragment.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.sns.exception.PPSnsException;
import com.brareno.sns.model.SnsLoginInfo;

public class PPGoogleLoginFragment extends PPGoogleFragment {

    private final int RC_SIGN_IN = 9003;

    /**
     * Request code for the resolution started in onConnectionFailed; onActivityResult reconnects
     * only for this code.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;

    private ConnectionResult mConnectionResult;
    /**
     * The running token fetch: it is cancelled before a new one starts and cleared once its result
     * has been delivered.
     */
    private AsyncTask<Void, Void, String> mTask;

    @Override
	protected boolean run() {
		mGoogleApiClient.connect();
		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The host stays portrait while this is shown.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);
        // A resolution that returns OK reconnects only if the client is idle; any other request
        // code, a cancelled resolution, or a client that is already connected or connecting ends
        // the flow as a cancel.
        if (requestCode == REQUEST_CODE_SIGN_IN && responseCode == Activity.RESULT_OK
                && !mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
            mGoogleApiClient.connect();
        }
        else {
            onCancel();
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        logger.d("onConnected");
        // mConnectionResult marks the phase: null means no failed connection has been stored yet.
        if(mConnectionResult == null) {
            // No resolution has happened yet: revoke any previous access and connect again.
            logger.d("revokeAccessAndDisconnect");
            Plus.AccountApi.revokeAccessAndDisconnect(mGoogleApiClient)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            // Disconnecting and connecting again after the revoke forces a fresh
                            // connection, and as long as no failure is stored, each further
                            // onConnected repeats this revoke.
                            mGoogleApiClient.disconnect();
                            mGoogleApiClient.connect();
                        }
                    });
        } else {
            try{
                // Get the application context.
                final Context context = getActivity().getApplicationContext();
                // The context, account name and person are final locals so the background task can
                // read them after this method returns; person may be null, and only then is the id
                // left unset.
                final Person person = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
                final String accountName = Plus.AccountApi.getAccountName(mGoogleApiClient);
                logger.d("Person:" + (person != null ? person.getDisplayName() : "Unknown"));
                logger.d("AccountName:" + accountName);

                if(mTask != null) {
                    mTask.cancel(true);
                }

                // Fetch the OAuth access token in the background.
                mTask = new AsyncTask<Void, Void, String>() {
                    private Exception error;

                    @Override
                    protected String doInBackground(Void... params) {
                        String token = null;
                        try {
                            // The scope string is "oauth2:" followed by the space-separated Plus
                            // login and email scope URLs.
                            String scope = "oauth2:https://www.googleapis.com/auth/plus.login " + SCOPE_EMAIL;
                            token = GoogleAuthUtil.getToken(context, accountName, scope);
                        } catch (Exception e) {
                            e.printStackTrace();
                            error = e;
                        }
                        return token;
                    }

                    @Override
                    protected void onPostExecute(String token) {
                        logger.d("AccessToken:" + (token != null ? "received" : ""));
                        mTask = null;

                        // Example: a token with a null person gives JSON holding the provider, the
                        // app id and the token but no id, while no token and no error ends as a
                        // cancel.
                        if (token != null) {
                            SnsLoginInfo snsLoginInfo = new SnsLoginInfo(getSnsProvider(), mSnsAppId);
                            if (person != null) {
                                snsLoginInfo.setId(person.getId());
                            }
                            snsLoginInfo.setAccessToken(token);
                            onSuccess(PPGsonManager.getInstance().toJson(snsLoginInfo));
                        }
                        else if (error != null) {
                            onFail(new PPSnsException(getSnsProvider(), error.toString()));
                        }
                        else {
                            onCancel();
                        }
                    }
                };
                mTask.execute();
            } catch (Exception e) {
                e.printStackTrace();
                onFail(new PPSnsException(getSnsProvider(), e.toString()));
            }
        }
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result) {
        logger.d("onConnectionFailed, errorCode : %d, errorMessage : %s", result.getErrorCode(), result.getErrorMessage());
        mConnectionResult = result;

        try {
            // Unlike the base class, this does not fail at once: it launches the result's
            // resolution, whose outcome returns to onActivityResult with REQUEST_CODE_SIGN_IN.
            mConnectionResult.startResolutionForResult(getActivity(), REQUEST_CODE_SIGN_IN);
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
            onFail(new PPSnsException(getSnsProvider(), e.toString()));
        }
    }
	
	private String validateAppId() {
        String endWith = ".apps.googleusercontent.com";
        // Example: " 123-abc.apps.googleusercontent.com " passes after trim and yields null, while
        // "123-abc" yields the error message.
        if(!mSnsAppId.trim().endsWith(endWith)) {
            return String.format("Invalid google App ID in AndroidMenifest.xml, must end with %s", endWith);
        }

        return null;
    }
	
	
}
