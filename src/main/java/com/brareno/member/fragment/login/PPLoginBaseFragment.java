/*
 * Hosts the shared login form inside PPActivity. Subclasses give the title, layout and task, while
 * this class binds the fields and the login button by id and turns a LoginResult into the
 * activity's result. API failures that reach ppCallback show PPMemberError's dialog on the
 * attached context.
 */
package com.brareno.member.fragment.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.brareno.PPActivity;
import com.brareno.R;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.member.PPMemberError;
import com.brareno.member.widget.PPEditItem;

/**
 * A login screen in PPActivity: the id and password fields and the button that runs getTask()
 * once checkEditTextField() passes. The task's LoginResult comes to onSuccess.
 */
public abstract class PPLoginBaseFragment extends Fragment {

    protected Context context;
    protected PPEditItem editId;
    protected PPEditItem editPw;
    protected Button btnLogin;

    /**
     * Subclasses pass this to their API call or wrap it. Success goes to the overridable
     * onSuccess, and failure always goes to an error dialog.
     */
    protected final PPCallback<LoginResult> ppCallback = new PPCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult result) {
            PPLoginBaseFragment.this.onSuccess(result);
        }

        @Override
        public void onFail(PPException e) {
            PPMemberError.showErrorDialog(context, e);
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the error dialog, which may show after the request returns.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getContentLayout(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout from getContentLayout must contain pp_edit_id and pp_edit_pw as PPEditItem
        // and pp_btn_login as a Button; otherwise these casts or setOnClickListener fail.
        editId = (PPEditItem) view.findViewById(R.id.pp_edit_id);
        editPw = (PPEditItem) view.findViewById(R.id.pp_edit_pw);
        btnLogin = (Button) view.findViewById(R.id.pp_btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With this base check, an empty field means nothing is sent and nothing is shown.
                if (checkEditTextField()) {
                    getTask();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on each resume, so the title comes back when this fragment returns to the front.
        getActivity().setTitle(getTitle());
    }

    public abstract String getTitle();

    protected abstract int getContentLayout();

    protected abstract AsyncTask<?, ?, ?> getTask();

    /**
     * Both fields must hold something.
     */
    protected boolean checkEditTextField() {
        return !TextUtils.isEmpty(editId.getEditValue()) && !TextUtils.isEmpty(editPw.getEditValue());
    }

    protected void onSuccess(LoginResult loginResult) {
        // The activity finishes with RESULT_OK and the LoginResult under the extra key "value".
        setResult(Activity.RESULT_OK, new Intent().putExtra("value", loginResult));
        getActivity().finish();
    }

    /**
     * The host activity must be a PPActivity for these helpers; otherwise the cast throws
     * ClassCastException.
     */
    protected void addContent(Fragment fragment) {
        ((PPActivity) getActivity()).addContent(fragment);
    }

    protected void setContent(Fragment fragment) {
        ((PPActivity) getActivity()).setContent(fragment);
    }

    protected void setResult(int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
    }
}
