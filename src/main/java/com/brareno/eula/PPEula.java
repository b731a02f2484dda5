/*
 * Declares the consent operations that callers reach through Factory.getInstance(). There are
 * three flows that report back through a PPCallback<Void>, getter and setter pairs for the
 * mobile-service, publisher and privacy flags, and setAgreeAllPolicy. The two advertising answers
 * are set together by updateAdvertiseAgree and read back one at a time.
 */
package com.brareno.eula;

import android.app.Activity;
import android.content.Context;

import com.brareno.base.callback.PPCallback;
import com.brareno.eula.internal.PPEulaImpl;

/**
 * The user's consent to the terms.
 */
public interface PPEula {

    class Factory {
        private static final PPEula instance = new PPEulaImpl();

        public static PPEula getInstance() {
            return instance;
        }
    }

    void checkPublisherPolicy(Activity activity, PPCallback<Void> callback);

    void checkImeiTerms(Context context, PPCallback<Void> callback);

    void openTermsAndPolicy(Activity activity, PPCallback<Void> callback);

    boolean isMobileServicePolicy();

    void setMobileServicePolicy(boolean agree);

    boolean isPublisherPolicy();

    void setPublisherPolicy(boolean agree);

    boolean isPrivacyPolicy();

    void setPrivacyPolicy(boolean agree);

    void setAgreeAllPolicy(boolean agree);

    void updateAdvertiseAgree(boolean adTermsAgree, boolean adNightAgree);

    boolean isAdvertiseTerm();

    boolean isAdvertiseNightTerm();
}
