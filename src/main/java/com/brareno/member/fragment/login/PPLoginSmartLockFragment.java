/*
 * Wraps the Google Smart Lock credentials API for a login fragment, so subclasses can read a saved
 * id and password or store the ones typed in. Both requestSmartLock and saveSmartLock first go
 * through initSmartLock, which builds a GoogleApiClient auto-managed by the host activity, and
 * they continue only once that call answers. Results that need a system picker come back through
 * onActivityResult, matched by RC_READ or RC_SAVE. They go to the callback stored in
 * requestCallback or saveCallback, so a new call replaces the previous caller. onDestroyView
 * releases the client so the next view builds a fresh one.
 */
package com.brareno.member.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

public abstract class PPLoginSmartLockFragment extends PPLoginBaseFragment
{
    private static PPLogger logger = PPLoggerFactory.getLogger(PPLoginSmartLockFragment.class);

    /**
     * Request codes passed to startResolutionForResult; onActivityResult tells the read and save
     * pickers apart only by these, so the two must differ.
     */
    private static final int RC_SAVE = 0x1;
    private static final int RC_READ = 0x3;

    /**
     * Null until initSmartLock builds it, and null again after a connection failure, a build error
     * or onDestroyView; the request and save paths treat null or disconnected as "Smart Lock
     * unavailable".
     */
    private GoogleApiClient mGoogleApiClient;
    /**
     * Keep the latest caller so onActivityResult, which runs after a picker closes, can still
     * answer it.
     */
    private PPCallback<Credential> requestCallback;
    private PPCallback<Void> saveCallback;

    /**
     * Every outcome it reports is onComplete followed by onSuccess(null), failures included;
     * callers learn whether Smart Lock is usable by checking mGoogleApiClient afterwards. An
     * existing client is answered at once, even if it is not connected at that moment.
     */
    private void initSmartLock(final PPCallback<Void> callback) {
        if (mGoogleApiClient != null) {
            callback.onComplete();
            callback.onSuccess(null);
        } else {
            try {
                // enableAutoManage lets the activity connect the client when it starts, so no
                // explicit connect call appears here; the first successful connection reaches
                // onConnected.
                mGoogleApiClient = new GoogleApiClient.Builder(context)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(@Nullable Bundle bundle) {
                                // The auto-managed client connects again each time the activity
                                // starts; only the first connection answers this caller.
                                mGoogleApiClient.unregisterConnectionCallbacks(this);
                                callback.onComplete();
                                callback.onSuccess(null);
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                                logger.d("onConnectionSuspended: %d", i);
                            }
                        })
                        .enableAutoManage(getActivity(), 0, new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                                logger.d("onConnectionFailed: %s", connectionResult);
                                // Releasing and clearing the client lets the next call try to
                                // build a fresh one, and a failed client no longer reconnects.
                                mGoogleApiClient.stopAutoManage(getActivity());
                                mGoogleApiClient = null;
                                callback.onComplete();
                                callback.onSuccess(null);
                            }
                        })
                        .addApi(Auth.CREDENTIALS_API)
                        .build();
            } catch (Exception e) {
                // If building throws, the client stays null, so the caller's null check takes the
                // no-Smart-Lock path.
                e.printStackTrace();
                mGoogleApiClient = null;
                callback.onComplete();
                callback.onSuccess(null);
            }
        }
    }


    void requestSmartLock(final PPCallback<Credential> callback) {
        requestCallback = callback;
        // onPrepare fires before any connection work; every path below then ends with onComplete
        // before onSuccess or onFail.
        requestCallback.onPrepare();

        initSmartLock(new PPCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Trace: after a connection failure, onConnectionFailed cleared the client before
                // calling back, so this answers onSuccess(null); a null credential means "nothing
                // retrieved", which is distinct from onFail.
                if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
                    requestCallback.onComplete();
                    requestCallback.onSuccess(null);
                    return;
                }

                // Asks only for password-type credentials, matching the id and password login used
                // by this fragment.
                CredentialRequest credentialRequest = new CredentialRequest.Builder()
                        .setPasswordLoginSupported(true)
                        .build();

                Auth.CredentialsApi.request(mGoogleApiClient, credentialRequest).setResultCallback(
                        new ResultCallback<CredentialRequestResult>() {
                            @Override
                            public void onResult(@NonNull CredentialRequestResult credentialRequestResult) {
                                Status status = credentialRequestResult.getStatus();
                                if (status.isSuccess()) {
                                    // Auto sign-in success
                                    processRetrievedCredential(credentialRequestResult.getCredential());
                                } else if (status.getStatusCode() == CommonStatusCodes.RESOLUTION_REQUIRED) {
                                    logger.d("Resolving: %s", status);

                                    // This is most likely the case where the user has multiple saved
                                    // credentials and needs to pick one. This requires showing UI to
                                    // resolve the read request.
                                    if (status.hasResolution()) {
                                        logger.d("STATUS: RESOLVING");
                                        try {
                                            // Launches the account picker; the return skips the
                                            // onFail below because the outcome arrives later in
                                            // onActivityResult under RC_READ.
                                            status.startResolutionForResult(
                                                    getActivity(), RC_READ);
                                            return;
                                        } catch (IntentSender.SendIntentException e) {
                                            logger.e("STATUS: Failed to send resolution.", e);
                                        }
                                    }
                                } else if (status.getStatusCode() == CommonStatusCodes.SIGN_IN_REQUIRED) {
                                    logger.d("Sign in required");
                                } else {
                                    logger.w("Unrecognized status code: %s", status.getStatusCode());
                                }
                                // Reached for SIGN_IN_REQUIRED, unknown codes, a
                                // resolution-required status with no resolution, or a picker that
                                // could not be launched; all are reported as the same
                                // PPException(-1).
                                requestCallback.onComplete();
                                requestCallback.onFail(new PPException(-1));
                            }
                        });
            }
        });
    }

    void saveSmartLock(final PPCallback<Void> callback) {
        saveCallback = callback;
        saveCallback.onPrepare();

        initSmartLock(new PPCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
                    saveCallback.onComplete();
                    saveCallback.onSuccess(null);
                    return;
                }

                // Saves whatever the id and password fields hold when the client connects, so this
                // should run while they still contain the submitted values.
                Credential credential = new Credential.Builder(editId.getEditValue())
                        .setPassword(editPw.getEditValue())
                        .build();

                Auth.CredentialsApi.save(mGoogleApiClient, credential).setResultCallback(
                        new ResultCallback<Status>() {
                            @Override
                            public void onResult(Status status) {
                                if (status.isSuccess()) {
                                    logger.d("Credential saved");
                                    saveCallback.onComplete();
                                    saveCallback.onSuccess(null);
                                } else {
                                    logger.d("Attempt to save credential failed " +
                                            status.getStatusMessage() + " " +
                                            status.getStatusCode());

                                    logger.d("Resolving: %s", status);

                                    if (status.hasResolution()) {
                                        logger.d("STATUS: RESOLVING");
                                        try {
                                            // Asks the user to confirm saving; the answer arrives
                                            // in onActivityResult under RC_SAVE, which completes
                                            // saveCallback.
                                            status.startResolutionForResult(
                                                    getActivity(), RC_SAVE);
                                            return;
                                        } catch (IntentSender.SendIntentException e) {
                                            logger.e("STATUS: Failed to send resolution.", e);
                                        }
                                    } else {
                                        logger.e("STATUS: FAIL");
                                    }

                                    // A failed save is still answered with onSuccess(null), so the
                                    // caller's flow goes on; only the log tells the cases apart.
                                    saveCallback.onComplete();
                                    saveCallback.onSuccess(null);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Shared by the immediate success path and the picker result, so both deliver the credential
     * the same way.
     */
    private void processRetrievedCredential(Credential credential) {
        logger.d("processRetrievedCredential");
        requestCallback.onComplete();
        requestCallback.onSuccess(credential);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so the base fragment sees every result too; request codes other than
        // RC_READ and RC_SAVE are not handled here.
        super.onActivityResult(requestCode, resultCode, data);
        logger.d("onActivityResult: %d : %d : %s", requestCode, resultCode, data);

        if (requestCode == RC_READ) {
            if (resultCode == Activity.RESULT_OK) {
                // The chosen credential travels in the result intent under Credential.EXTRA_KEY.
                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                processRetrievedCredential(credential);
            } else {
                logger.e("Credential Read: NOT OK");
                requestCallback.onComplete();
                requestCallback.onFail(new PPException(-1));
            }
        } else if (requestCode == RC_SAVE) {
            logger.d("Result code: " + resultCode);

            // As on the direct save path, the picker result ends in onSuccess whether or not the
            // user agreed to save.
            saveCallback.onComplete();
            if (resultCode == Activity.RESULT_OK) {
                logger.d("Credential Save: OK");
            } else {
                logger.e("Credential Save Failed");
            }
            saveCallback.onSuccess(null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mGoogleApiClient != null) {
            // stopAutoManage detaches the client from the activity so it is no longer connected on
            // start; clearing the field makes the next request or save build a new client for the
            // new view.
            mGoogleApiClient.stopAutoManage(getActivity());
            mGoogleApiClient = null;
        }
    }
}
