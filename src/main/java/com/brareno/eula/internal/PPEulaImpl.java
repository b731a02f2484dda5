/*
 * Keeps the user's consent to the required terms, the advertising terms and the device-identifier
 * terms as flags in PPDataCacheManager, and decides when to ask again. checkPublisherPolicy is the
 * main entry point. It resets the flags when a logged-in user's SDK version changed, succeeds at
 * once if the cache shows full consent, and otherwise either asks the server or opens the policy
 * page. The page runs PPPublishPolicyFragment inside PPActivity and writes consent back through
 * setAgreeAllPolicy and setAgreeAdvertise. Flags are stored as "true"/"false" strings and read
 * with a "false" default, so a missing key reads as refused.
 */
package com.brareno.eula.internal;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.brareno.PPActivity;
import com.brareno.R;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.callback.PPCallbackWrapped;
import com.brareno.base.dialog.PPConfirmDialog;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.exception.PPException;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.model.PPArguBundle;
import com.brareno.base.util.PPDateUtil;
import com.brareno.eula.PPEula;
import com.brareno.eula.PPEulaConfig;
import com.brareno.eula.api.PPEulaApi;
import com.brareno.eula.api.model.PolicyStatus;
import com.brareno.eula.fragment.PPPublishPolicyFragment;
import com.brareno.network.api.model.YN;
import com.brareno.network.util.PPUriUtil;

import java.util.Locale;

public class PPEulaImpl implements PPEula {
    private static PPLogger logger = PPLoggerFactory.getLogger(PPEula.class);

    /**
     * Cache keys. clearAllPolicy removes all of them except the version and IMEI keys. The
     * advertise date is stored as a long, the others as strings.
     */
    private static final String KEY_EULA_PUBLISHER_POLICY = "isAgreePublisherPolicy";
    private static final String KEY_EULA_PRIVACY_POLICY = "isAgreePrivacyPolicy";
    private static final String KEY_EULA_MOBILE_SERVICE_POLICY = "isAgreeMobileServicePolicy";
    private static final String KEY_EULA_ADVERTISE = "isAgreeAdvertisePolicy";
    private static final String KEY_EULA_ADVERTISE_NIGHT = "isAgreeAdvertiseNightPolicy";
    private static final String KEY_EULA_ADVERTISE_DATE = "agreeAdvertisePolicyDt";
    private static final String KEY_EULA_IMEI = "isAgreeImeiPolicy";
    /**
     * Holds the SDK version at which the consent flags were last reset.
     */
    private static final String KEY_EULA_VERSION = "pp_eula_version";

    @Override
    public void checkPublisherPolicy(final Activity activity, final PPCallback<Void> callback) {
        logger.i("checkPublisherPolicy");

        // Read once and used both for the version reset and for choosing between the server check
        // and the page.
        final boolean isLogin = PPAuth.Factory.getInstance().isLogin();
        String sdkVersion = PPBase.Factory.getInstance().getSdkVersion();

        //로그인됐을때만 버전별로 약관동의해서 하위버전에서 동의해도 상위버전크기에서는 다시 동의요청한다.
        if (isLogin && !sdkVersion.equals(PPDataCacheManager.getString(KEY_EULA_VERSION, null))) {
            // A missing cached version also differs, because equals(null) is false. The first
            // logged-in check therefore clears the flags, and the stored version makes later
            // checks skip the reset.
            clearAllPolicy();
            PPDataCacheManager.putString(KEY_EULA_VERSION, sdkVersion);
        }

        // A logged-out user whose cache already shows full consent succeeds without any server
        // call.
        if (isAgreeAllEula()) {
            callback.onSuccess(null);
        } else if (!isLogin) {
            // Logged out with incomplete consent there is nothing to ask the server, so the page
            // opens directly.
            openPublishPolicy(activity, callback);
        } else {
            logger.i("requestEulaState");
            // The wrapper keeps the caller's callback as mOriginal. Every outcome below either
            // calls mOriginal.onSuccess or opens the page with mOriginal.
            PPEulaApi.requestEulaState(new PPCallbackWrapped<Void, PolicyStatus>(callback) {
                @Override
                public void onSuccess(PolicyStatus result) {
                    //서버에서 알려준값에 할수있는 조치를 한다.
                    if (result.getMobileServiceEulaYn() == null || result.getMobileServiceEulaYn() == YN.N ||
                            result.getPrivacyEulaYn() == null || result.getPrivacyEulaYn() == YN.N) {
                        // No local flag is written on this path, so the cached state stays
                        // incomplete until the page records consent.
                        logger.d("necessary terms disagree");
                        openPublishPolicy(activity, mOriginal);

                    } else {
                        // Y becomes true, and N or null becomes false. Privacy and mobile service
                        // are known to be Y here.
                        setPublisherPolicy(result.getPmangEulaYn() == YN.Y);
                        setPrivacyPolicy(result.getPrivacyEulaYn() == YN.Y);
                        setMobileServicePolicy(result.getMobileServiceEulaYn() == YN.Y);

                        if (result.getAdTermsAgreeDt() == null) { //한번도 광고성정보 수신동의한적이 없는경우
                            logger.d("advertise terms disagree");
                            openPublishPolicy(activity, mOriginal);
                        } else if (PPEulaConfig.useMarketingNight() &&
                                result.getAdNightAgreeDt() == null) { //한번도 야간광고성 수신동의 한적이 없는경우
                            logger.d("advertise night terms disagree");
                            openPublishPolicy(activity, mOriginal);
                        } else {
                            // Stores the server's agreement date instead of today's.
                            // setAgreeAdvertise also shows the confirmation toast on this restore
                            // path.
                            setAgreeAdvertise(result.getAdTermsAgreeYn() == YN.Y, result.getAdNightAgreeYn() == YN.Y, result.getAdTermsAgreeDt().getTime());
                            mOriginal.onSuccess(null);
                        }
                    }
                }

                @Override
                public void onFail(PPException e) {
                    // The error is not passed to the caller. The callback's outcome comes from the
                    // page result instead.
                    logger.w("requestEulaState fail");
                    //에러가 떠도 웹브라우저를 보여준다.
                    openPublishPolicy(activity, mOriginal);
                }
            });
        }
    }

    /**
     * The wrapped callback is registered first, and the id it returns is used as the request code
     * for the activity result.
     */
    private void openPublishPolicy(final Activity activity, PPCallback<Void> callback) {
        logger.i("openPublishPolicy");

        Intent intent = new Intent(activity, PPActivity.class);
        intent.putExtra("content", PPPublishPolicyFragment.class.getName());
        activity.startActivityForResult(intent, PPCallbackManager.registerCallback(new PPCallbackWrapped<>(callback)));
    }

    /**
     * The required terms must be true, but the advertise keys only need to exist, whatever their
     * value. For example, an advertise flag of "false" with a stored date still passes. The
     * publisher policy flag is not checked.
     */
    public boolean isAgreeAllEula() {
        logger.i("isAgreeAllEula");

        if (isMobileServicePolicy() && isPrivacyPolicy()) {
            if (!PPDataCacheManager.containsKey(KEY_EULA_ADVERTISE)) {
                logger.d("advertise terms disagree");
                return false;
            }

            if (!PPDataCacheManager.containsKey(KEY_EULA_ADVERTISE_DATE)) {
                logger.d("advertise terms date null");
                return false;
            }

            //marketing 야간만을 위함.
            if (PPEulaConfig.useMarketingNight()) {
                if (!PPDataCacheManager.containsKey(KEY_EULA_ADVERTISE_NIGHT)) {
                    return false;
                }
            }
        } else {
            logger.d("necessary terms disagree");
            return false;
        }

        return true;
    }

    @Override
    public boolean isMobileServicePolicy() {
        // An absent key reads as "false", so cleared flags count as not agreed.
        return "true".equals(PPDataCacheManager.getString(KEY_EULA_MOBILE_SERVICE_POLICY, "false"));
    }

    @Override
    public void setMobileServicePolicy(boolean agree) {
        PPDataCacheManager.putString(KEY_EULA_MOBILE_SERVICE_POLICY, Boolean.toString(agree));
    }

    @Override
    public boolean isPublisherPolicy() {
        return "true".equals(PPDataCacheManager.getString(KEY_EULA_PUBLISHER_POLICY, "false"));
    }

    @Override
    public void setPublisherPolicy(boolean agree) {
        PPDataCacheManager.putString(KEY_EULA_PUBLISHER_POLICY, Boolean.toString(agree));
    }

    @Override
    public boolean isPrivacyPolicy() {
        return "true".equals(PPDataCacheManager.getString(KEY_EULA_PRIVACY_POLICY, "false"));
    }

    @Override
    public void setPrivacyPolicy(boolean agree) {
        PPDataCacheManager.putString(KEY_EULA_PRIVACY_POLICY, Boolean.toString(agree));
    }

    /**
     * eula에 해당 agree flag, version 체크로 재동의하게 한다.
     */
    public void clearAllPolicy() {
        // The IMEI and version keys are kept, so IMEI consent survives an SDK version change.
        logger.i("clearAllPolicy");
        PPDataCacheManager.remove(KEY_EULA_PUBLISHER_POLICY);
        PPDataCacheManager.remove(KEY_EULA_PRIVACY_POLICY);
        PPDataCacheManager.remove(KEY_EULA_MOBILE_SERVICE_POLICY);
        PPDataCacheManager.remove(KEY_EULA_ADVERTISE);
        PPDataCacheManager.remove(KEY_EULA_ADVERTISE_NIGHT);
        PPDataCacheManager.remove(KEY_EULA_ADVERTISE_DATE);
    }

    private boolean isImeiPolicy() {
        return "true".equals(PPDataCacheManager.getString(KEY_EULA_IMEI, "false"));
    }

    public void setImeiPolicy(boolean agree) {
        PPDataCacheManager.putString(KEY_EULA_IMEI, Boolean.toString(agree));
    }

    @Override
    public void checkImeiTerms(final Context context, final PPCallback<Void> callback) {
        // Once allowed, the IMEI terms are never shown again, because clearAllPolicy does not
        // remove this flag.
        if (isImeiPolicy()) {
            callback.onSuccess(null);
            return;
        }

        // Fetches the terms text from the server and shows it in a confirm dialog; the stored flag
        // is written only on allow.
        PPEulaApi.requestImeiText(new PPCallbackWrapped<Void, String>(callback) {
            @Override
            public void onSuccess(String result) {
                PPConfirmDialog confirmDialog = new PPConfirmDialog(context);
                confirmDialog.setMessage(result);
                confirmDialog.setPositiveButtonText(R.string.pp_btn_allow);
                confirmDialog.setPositiveButtonBackground(R.drawable.pp_white_btn_blue);
                confirmDialog.setNegativeButtonText(R.string.pp_btn_exit);
                confirmDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the dialog is treated the same as pressing the exit button.
                        onFail(new PPCancelException("do not agree with the imei terms."));
                    }
                });
                confirmDialog.setOnClickListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Any button other than negative counts as allowing.
                        if (DialogInterface.BUTTON_NEGATIVE == which) {
                            onFail(new PPCancelException("do not agree with the imei terms."));
                        } else {
                            setImeiPolicy(true);
                            onOriginalSuccess(null);
                        }
                    }
                });

                confirmDialog.show();
            }
        });

    }

    @Override
    public void openTermsAndPolicy(Activity activity, PPCallback<Void> callback) {
        logger.i("openTermsAndPolicy");

        // With app id 123, the path passed to makeApiUrl is /mobile/policies/terms?app_id=123.
        String address = PPUriUtil.makeApiUrl(String.format(Locale.getDefault(), "/mobile/policies/terms?app_id=%d", PPApp.getAppId()));
        Intent intent = new Intent(activity, PPActivity.class);
        intent.putExtra("content", PPWebFragment.class.getName());
        intent.putExtra("bundle", new PPArguBundle().putString("address", address).getBundle());
        // A failure result from the page is reported to the caller as success, so closing the
        // terms view never counts as an error.
        activity.startActivityForResult(intent, PPCallbackManager.registerCallback(new PPCallbackWrapped<Void, Object>(callback) {
            @Override
            public void onFail(PPException e) {
                super.onOriginalSuccess(null);
            }
        }));
    }

    /**
     * 약관 전체 동의처리
     */
    @Override
    public void setAgreeAllPolicy(boolean agree) {
        // Only the three required flags are written here; the advertising flags and date are left
        // as they are.
        logger.i("setAgreeAllPolicy, agree : %b", agree);
        PPDataCacheManager.putString(KEY_EULA_PUBLISHER_POLICY, Boolean.toString(agree));
        PPDataCacheManager.putString(KEY_EULA_PRIVACY_POLICY, Boolean.toString(agree));
        PPDataCacheManager.putString(KEY_EULA_MOBILE_SERVICE_POLICY, Boolean.toString(agree));
    }

    /**
     * 광고성정보 수신동의 처리, 로그인 상태면 API를 통해 등록
     */
    @Override
    public void updateAdvertiseAgree(final boolean adTermsAgree, final boolean adNightAgree) {
        logger.i("updateAdvertiseAgree, adTerms : %b, adNightTerms : %b", adTermsAgree, adNightAgree);
        // When logged in, local flags change only after the server registration succeeds, so a
        // failed request leaves the cache unchanged.
        if (PPAuth.Factory.getInstance().isLogin()) {
            PPEulaApi.registerAdvertisePolicy(adTermsAgree, adNightAgree, new PPCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean result) {
                    setAgreeAdvertise(adTermsAgree, adNightAgree, PPDateUtil.getTodayDay());
                }
            });
        } else {
            setAgreeAdvertise(adTermsAgree, adNightAgree, PPDateUtil.getTodayDay());
        }
    }

    /**
     * Writes the night flag only while night marketing is enabled, always writes the date, and
     * shows a toast on every call.
     */
    public void setAgreeAdvertise(boolean adTermsAgree, boolean adNightAgree, long agreeTime) {
        logger.i("setAgreeAdvertise, adTerms: %b, adNight: %b, agreeTime: %d", adTermsAgree, adNightAgree, agreeTime);
        PPDataCacheManager.putString(KEY_EULA_ADVERTISE, Boolean.toString(adTermsAgree));
        if (PPEulaConfig.useMarketingNight()) {
            PPDataCacheManager.putString(KEY_EULA_ADVERTISE_NIGHT, Boolean.toString(adNightAgree));
        }
        // isAgreeAllEula checks only that this key exists, not its value.
        PPDataCacheManager.putLong(KEY_EULA_ADVERTISE_DATE, agreeTime);

        showEulaConfirmToast(PPBase.Factory.getInstance().getAppContext(), adTermsAgree, adNightAgree);
    }

    @Override
    public boolean isAdvertiseTerm() {
        return "true".equals(PPDataCacheManager.getString(KEY_EULA_ADVERTISE, "false"));
    }

    @Override
    public boolean isAdvertiseNightTerm() {
        return "true".equals(PPDataCacheManager.getString(KEY_EULA_ADVERTISE_NIGHT, "false"));
    }

    //광고성정보 수신 동의 처리시 토스트 알림
    private void showEulaConfirmToast(Context context, boolean adTermsAgree, boolean adNightAgree) {
        // The message is today's date, then the formatted consent text.
        String message = PPDateUtil.getTodayKor();

        if (PPEulaConfig.useMarketingNight()) {
            // The night format takes two words, allow or refuse, one for the general terms and one
            // for night.
            message += " " + context.getString(R.string.pp_eula_advertise_night_confirm,
                    context.getString(adTermsAgree ? R.string.pp_eula_advertise_allow : R.string.pp_eula_advertise_refuse),
                    context.getString(adNightAgree ? R.string.pp_eula_advertise_allow : R.string.pp_eula_advertise_refuse)
            );
        } else {
            // Without night marketing, the agreed word is pp_eula_advertise_agree, not the allow
            // word used above.
            message += " " + context.getString(R.string.pp_eula_advertise_confirm,
                    context.getString(adTermsAgree ? R.string.pp_eula_advertise_agree : R.string.pp_eula_advertise_refuse)
            );
        }

        // Uses a custom TextView as the toast view so the background and padding can be styled;
        // the padding values are raw pixels.
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        TextView textView = new TextView(context);

        textView.setTextColor(Color.BLACK);
        textView.setBackgroundResource(R.drawable.pp_noti_bg);

        textView.setGravity(Gravity.CENTER);
        textView.setText(message);
        textView.setPadding(40, 30, 40, 50);

        toast.setView(textView);
        toast.show();
    }

}
