/*
 * Has no setters or constructor: Gson fills its fields by reflection when PPNetwork parses the
 * answer to PPEulaApi.requestEulaState, and callers only read them.
 */
package com.brareno.eula.api.model;

import com.brareno.network.api.model.YN;

import java.util.Date;

/**
 * The consents that the server keeps for the logged-in account. A null date means never answered.
 */
public class PolicyStatus {
    /**
     * Each YN field stays null when the answer leaves out its key, so check for null as well as
     * for Y and N.
     */
    private YN pmangEulaYn;
    private YN privacyEulaYn;
    private YN mobileServiceEulaYn;
    private YN adTermsAgreeYn;
    private Date adTermsAgreeDt;
    private YN adNightAgreeYn;
    private Date adNightAgreeDt;

    public YN getPmangEulaYn() {
        return pmangEulaYn;
    }

    public YN getPrivacyEulaYn() {
        return privacyEulaYn;
    }

    public YN getMobileServiceEulaYn() {
        return mobileServiceEulaYn;
    }

    public YN getAdTermsAgreeYn() {
        return adTermsAgreeYn;
    }

    public Date getAdTermsAgreeDt() {
        return adTermsAgreeDt;
    }

    public YN getAdNightAgreeYn() {
        return adNightAgreeYn;
    }

    public Date getAdNightAgreeDt() {
        return adNightAgreeDt;
    }
}
