package com.brareno.member.fragment.login;

import android.os.AsyncTask;
import android.os.Bundle;

import com.google.android.gms.auth.api.credentials.Credential;
import com.brareno.R;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.member.api.PPLoginApi;

/**
 * Email and password login in PPActivity. On open a saved credential fills the form and logs in at
 * once; a login that succeeds saves the two fields before the screen finishes with its LoginResult.
 */
public class PPLoginFragment extends PPLoginSmartLockFragment {

    @Override
    public String getTitle() {
        return getString(R.string.pp_login);
    }

    @Override
    protected int getContentLayout() {
        return R.layout.pp_frag_login;
    }

    @Override
    protected AsyncTask<?, ?, ?> getTask() {
        return PPLoginApi.requestLogin(context, editId.getEditValue(), editPw.getEditValue(),
                new PPCallbackWrapped<LoginResult, LoginResult>(ppCallback) {
                    @Override
                    public void onSuccess(final LoginResult result) {
                        saveSmartLock(new PPCallback<Void>() {
                            @Override
                            public void onSuccess(Void nothing) {
                                onOriginalSuccess(result);
                            }
                        });
                    }
                });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Null, or a failure, leaves the form to the user.
        requestSmartLock(new PPCallback<Credential>() {
            @Override
            public void onSuccess(Credential credential) {
                if (credential != null) {
                    editId.getEdit().setText(credential.getId());
                    editPw.getEdit().setText(credential.getPassword());
                    btnLogin.performClick();
                }
            }
        });
    }
}
