/*
 * Drives a sign-up screen: the user types an email and password, ticks policy checkboxes and
 * submits. checkEditTextField decides whether the form may go, and getTask builds the sign-up
 * request from the field and checkbox values. Two text watchers validate email and password on
 * every edit, and the email is also checked for duplicates against the server. Their warning rows
 * double as state, since a visible warning blocks submission. A master checkbox and the individual
 * policy boxes keep each other in step through onCheckedChanged, and after sign-up onSuccess
 * records the accepted policies and either opens a merge confirmation or hands over to the base
 * class.
 */
package com.brareno.member.fragment.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.app.PPApp;
import com.brareno.app.request.api.model.App;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.exception.PPTimeoutException;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.model.PPArguBundle;
import com.brareno.base.util.PPDateUtil;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.eula.PPEula;
import com.brareno.eula.PPEulaConfig;
import com.brareno.eula.internal.PPEulaImpl;
import com.brareno.member.api.PPLoginApi;
import com.brareno.member.api.model.MemberAttirbuteDupCheckResult;
import com.brareno.member.api.model.MemberAttribute;
import com.brareno.member.fragment.PPMergeConfirmFragment;
import com.brareno.member.util.PPValidatorUtil;
import com.brareno.network.PPNetwork;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.PPNetworkException;

import java.util.List;

public class PPSignupFragment extends PPLoginBaseFragment implements CompoundButton.OnCheckedChangeListener {

    /**
     * Master box; kept checked exactly when every required box, plus the marketing-night box while
     * its row is shown, is checked.
     */
    private CheckBox cbEulaAll;

    private CheckBox cbEulaMobileService;

    private CheckBox cbEulaPmang;

    private CheckBox cbEulaPrivacy;

    /**
     * The row's visibility, set in setEulaHyperLink from PPEulaConfig, decides whether the master
     * box sets and counts the marketing-night box.
     */
    private LinearLayout llEulaMarketingNight;
    private CheckBox cbEulaMarketingNight;


    @Override
    public String getTitle() {
        return getString(R.string.pp_signup);
    }


    @Override
    protected int getContentLayout() {
        return R.layout.pp_frag_signup;
    }

    @Override
    protected AsyncTask<?, ?, ?> getTask() {
        // Reads the fields and boxes at call time; the booleans go in the order mobile service,
        // cbEulaPmang, privacy, then marketing night.
        return PPLoginApi.requestSignup(context, editId.getEditValue(), editPw.getEditValue(),
                cbEulaMobileService.isChecked(), cbEulaPmang.isChecked(), cbEulaPrivacy.isChecked(),
                cbEulaMarketingNight.isChecked(), ppCallback);
    }


    /**
     * checkEditTextField reads their visibility: a shown warning stops submission without a new
     * message.
     */
    private LinearLayout llEmailWarn;
    private LinearLayout llPassWarn;

    private TextView tvEmailWarn;
    private TextView tvPassWarn;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        llEmailWarn = (LinearLayout) view.findViewById(R.id.pp_ll_signup_email_warn);
        llPassWarn = (LinearLayout) view.findViewById(R.id.pp_ll_signup_pass_warn);

        tvEmailWarn = (TextView) view.findViewById(R.id.pp_tv_email_warn);
        tvPassWarn = (TextView) view.findViewById(R.id.pp_tv_pass_warn);

        // Bound here so onActivityCreated and the listeners can use them; setEulaHyperLink then
        // decides the marketing-night row's visibility.
        llEulaMarketingNight = (LinearLayout) view.findViewById(R.id.pp_ll_marketing_night);
        cbEulaAll = (CheckBox) view.findViewById(R.id.pp_cb_all);
        cbEulaMobileService = (CheckBox) view.findViewById(R.id.pp_cb_mobile_service);
        cbEulaPmang = (CheckBox) view.findViewById(R.id.pp_cb_pmang);
        cbEulaPrivacy = (CheckBox) view.findViewById(R.id.pp_cb_privacy);
        cbEulaMarketingNight = (CheckBox) view.findViewById(R.id.pp_cb_marketing_night);

        setEulaHyperLink(view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        editId.getAutoCompleteTextView().addTextChangedListener(new EmailTextWatcher());
        editId.selectedNextFocus(editPw);
        PasswordListener passwordListener = new PasswordListener();
        editPw.getEdit().addTextChangedListener(passwordListener);
        editPw.getEdit().setOnEditorActionListener(passwordListener);
        // Warnings start hidden, so an untouched form is blocked only by the base check and the
        // policy checkbox rules.
        llEmailWarn.setVisibility(View.GONE);
        llPassWarn.setVisibility(View.GONE);
        // All five boxes share one listener, which tells the master box from the rest by view id.
        cbEulaAll.setOnCheckedChangeListener(this);
        cbEulaMobileService.setOnCheckedChangeListener(this);
        cbEulaPmang.setOnCheckedChangeListener(this);
        cbEulaPrivacy.setOnCheckedChangeListener(this);
        cbEulaMarketingNight.setOnCheckedChangeListener(this);
    }

    private void setEulaHyperLink(final View v) {
        // Finds the same view as the field of that name, so the visibility set below is what
        // onCheckedChanged later reads.
        LinearLayout llEulaMarketingNight = (LinearLayout) v.findViewById(R.id.pp_ll_marketing_night);
        TextView tvEulaMobileService = (TextView) v.findViewById(R.id.pp_tv_mobile_service);
        TextView tvEulaPmang = (TextView) v.findViewById(R.id.pp_tv_pmang);
        TextView tvEulaPrivacy = (TextView) v.findViewById(R.id.pp_tv_privacy);
        final TextView tvEulaMarketingNight = (TextView) v.findViewById(R.id.pp_tv_marketing_night);

        // Each policy label is underlined through HTML and opens its document in a PPWebFragment.
        // The link is the string resource formatted with the current API server address, then
        // "?app_id=" and the app id, so with app id 123 it ends in "?app_id=123".
        tvEulaPmang.setText(Html.fromHtml(String.format("<u>%s</u>", getString(R.string.pp_eula_pmang))));
        tvEulaPmang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String eulaLink = getString(R.string.pp_eula_pmang_url, PPNetwork.getApiServer().getAddress()) + "?app_id=" + PPApp.getAppId();
                addContent(Fragment.instantiate(context, PPWebFragment.class.getName(),
                        new PPArguBundle().putString("title", getString(R.string.pp_eula_pmang))
                                .putString("address", eulaLink).getBundle()));
            }
        });

        tvEulaPrivacy.setText(Html.fromHtml(String.format("<u>%s</u>", getString(R.string.pp_eula_privacy))));
        tvEulaPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String eulaLink = getString(R.string.pp_eula_privacy_url, PPNetwork.getApiServer().getAddress()) + "?app_id=" + PPApp.getAppId();
                addContent(Fragment.instantiate(context, PPWebFragment.class.getName(),
                        new PPArguBundle().putString("title", getString(R.string.pp_eula_privacy))
                                .putString("address", eulaLink).getBundle()));
            }
        });

        tvEulaMobileService.setText(Html.fromHtml(String.format("<u>%s</u>", getString(R.string.pp_eula_mobile_service))));
        tvEulaMobileService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String eulaLink = getString(R.string.pp_eula_mobile_service_url, PPNetwork.getApiServer().getAddress()) + "?app_id=" + PPApp.getAppId();
                addContent(Fragment.instantiate(context, PPWebFragment.class.getName(),
                        new PPArguBundle().putString("title", getString(R.string.pp_eula_mobile_service))
                                .putString("address", eulaLink).getBundle()));
            }
        });

        // The marketing-night row appears only when the config enables it; its label opens a
        // description dialog instead of a web page.
        if (PPEulaConfig.useMarketingNight()) {
            llEulaMarketingNight.setVisibility(View.VISIBLE);
            tvEulaMarketingNight.setText(Html.fromHtml(String.format("<u>%s</u>", getString(R.string.pp_eula_advertise_night))));
            tvEulaMarketingNight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_eula_advertise_night_desc));
                }
            });
        } else {
            llEulaMarketingNight.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onSuccess(LoginResult loginResult) {

        // Only checked policies are set to true; unchecked ones are left as they were rather than
        // set to false.
        PPEula ppEula = PPEula.Factory.getInstance();
        if (cbEulaMobileService.isChecked()) {
            ppEula.setMobileServicePolicy(true);
        }
        if (cbEulaPmang.isChecked()) {
            ppEula.setPublisherPolicy(true);
        }
        if (cbEulaPrivacy.isChecked()) {
            ppEula.setPrivacyPolicy(true);
        }
        ((PPEulaImpl) ppEula).setAgreeAdvertise(true, cbEulaMarketingNight.isChecked(), PPDateUtil.getTodayDay());


        final List<App> appList = loginResult.getApps();
        // When the result lists apps, the result intent is set first. The merge confirmation then
        // replaces this screen, receiving the app list as JSON and the typed email as nickname; a
        // null or empty list takes the base path.
        if (appList != null && !appList.isEmpty()) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("value", loginResult));
            final Bundle bundle = new Bundle();
            bundle.putBoolean("signupMergeOK", true);
            bundle.putString("mergeApps", PPGsonManager.getInstance().toJson(appList));
            bundle.putString("nickname", editId.getEditValue());
            setContent(Fragment.instantiate(context, PPMergeConfirmFragment.class.getName(), bundle));
        } else {
            super.onSuccess(loginResult);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        // Setting each child fires this listener again, landing in the else branch. Trace with
        // marketing hidden and all boxes unchecked: ticking master checks mobile service (master
        // recomputed false), then cbEulaPmang (still false), then privacy, after which all three
        // are checked and master ends true. The cascade goes on because it uses the isChecked
        // argument, not master's current state.
        if (v.getId() == R.id.pp_cb_all) {
            cbEulaMobileService.setChecked(isChecked);
            cbEulaPmang.setChecked(isChecked);
            cbEulaPrivacy.setChecked(isChecked);
            if (llEulaMarketingNight.getVisibility() == View.VISIBLE) {
                cbEulaMarketingNight.setChecked(isChecked);
            }

        } else {
            // The listener is detached while master is set here; otherwise unchecking one child
            // would set master false, run the branch above and clear every child.
            cbEulaAll.setOnCheckedChangeListener(null);
            boolean allCheck = (cbEulaMobileService.isChecked() && cbEulaPmang.isChecked() && cbEulaPrivacy.isChecked());
            if (llEulaMarketingNight.getVisibility() == View.VISIBLE) {
                allCheck = allCheck && cbEulaMarketingNight.isChecked();
            }
            cbEulaAll.setChecked(allCheck);
            cbEulaAll.setOnCheckedChangeListener(this);
        }
    }

    @Override
    protected boolean checkEditTextField() {
        if (super.checkEditTextField()) {
            if ((llEmailWarn.getVisibility() == View.VISIBLE) || llPassWarn.getVisibility() == View.VISIBLE) {
                return false;
            } else if (editId.getEditValue().contains(" ")
                    || !PPValidatorUtil.isValidMemberAttrFormat(MemberAttribute.EMAIL, editId.getEditValue())) {
                tvEmailWarn.setText(R.string.pp_signup_email_wrong);
                llEmailWarn.setVisibility(View.VISIBLE);
            } else if (!PPValidatorUtil.isValidMemberAttrFormat(MemberAttribute.PASSWORD, editPw.getEditValue())) {
                tvPassWarn.setText(R.string.pp_signup_pass_wrong_detail);
                llPassWarn.setVisibility(View.VISIBLE);
            } else if (!cbEulaMobileService.isChecked()) { // 이용약관
                PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_pmang_eula_not_check_msg, getString(R.string.pp_eula_mobile_service)));
            } else if (!cbEulaPmang.isChecked()) { // 회원 정책
                PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_pmang_eula_not_check_msg, getString(R.string.pp_eula_pmang)));
            } else if (!cbEulaPrivacy.isChecked()) { // 개인 정보 취급 방침
                PPDialogUtil.makeConfirmDialog(context, getString(R.string.pp_pmang_eula_not_check_msg, getString(R.string.pp_eula_privacy)));
            } else {
                return true;
            }
        }
        return false;
    }


    private class EmailTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The warning is hidden before the server answers. A DUPLICATED result shows it.
            if (PPValidatorUtil.isValidMemberAttrFormat(MemberAttribute.EMAIL, s.toString())) {
                llEmailWarn.setVisibility(View.GONE);
                // A duplicate check is sent on every edit that leaves a valid email, so typing
                // past the first valid form of an address starts several requests.
                checkDuplicate(s.toString());
            } else {
                llEmailWarn.setVisibility(View.VISIBLE);
                tvEmailWarn.setText(R.string.pp_signup_email_wrong);
            }
        }

        private void checkDuplicate(String email) {
            PPLoginApi.checkEmailDuplicate(context, email, new PPCallback<MemberAttirbuteDupCheckResult>() {
                @Override
                public void onSuccess(MemberAttirbuteDupCheckResult dupCheckResult) {
                    // Any result other than AVAILABLE shows the duplicated message.
                    if (dupCheckResult == MemberAttirbuteDupCheckResult.AVAILABLE) {
                        llEmailWarn.setVisibility(View.GONE);
                    } else {
                        tvEmailWarn.setText(R.string.pp_signup_email_duplicated);
                        llEmailWarn.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onFail(PPException e) {
                    // An API error shows the server's detail text when there is one and hides the
                    // row when it is empty. Network and timeout failures hide the warning so they
                    // do not block sign-up, and any other failure shows the row with whatever text
                    // it last held.
                    if (e instanceof PPApiException) {
                        PPApiException ae = (PPApiException) e;
                        String errMsg = ae.getErrorMessageDetail();
                        if (!TextUtils.isEmpty(errMsg)) {
                            //요건 출력해준다.
                            tvEmailWarn.setText(errMsg);
                            llEmailWarn.setVisibility(View.VISIBLE);
                        } else {
                            llEmailWarn.setVisibility(View.GONE);
                        }
                    } else if ((e instanceof PPNetworkException) || (e instanceof PPTimeoutException)) {
                        llEmailWarn.setVisibility(View.GONE);
                    } else {
                        llEmailWarn.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    private class PasswordListener implements TextWatcher, TextView.OnEditorActionListener {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // do nothing
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // do nothing
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Revalidated on every change; while shown, the warning blocks checkEditTextField
            // until the password becomes valid again.
            if (PPValidatorUtil.isValidMemberAttrFormat(MemberAttribute.PASSWORD, s.toString())) {
                llPassWarn.setVisibility(View.GONE);
            } else {
                llPassWarn.setVisibility(View.VISIBLE);
                tvPassWarn.setText(R.string.pp_signup_pass_wrong_detail);
            }
        }

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Done on the keyboard or an Enter key event submits as if the button were tapped;
            // returning false leaves the event unconsumed so default handling still runs.
            if (actionId == EditorInfo.IME_ACTION_DONE || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                btnLogin.performClick();
            }
            return false;
        }
    }
}
