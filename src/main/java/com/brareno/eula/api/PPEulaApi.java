/*
 * Builds the consent calls to the API server. Each method makes an HTTPS POST PPRequestLogin for
 * its path, adds form parameters and passes it to PPNetwork.requestCallback, which runs it in the
 * background and returns the started AsyncTask. The anonymous TypeToken keeps the generic answer
 * type, so the JSON is parsed into a JsonResult of the right data type.
 */
package com.brareno.eula.api;

import android.os.AsyncTask;

import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.PPRequestLogin;
import com.brareno.base.callback.PPCallback;
import com.brareno.device.PPDevice;
import com.brareno.eula.api.model.PolicyStatus;
import com.brareno.network.PPNetwork;
import com.brareno.network.api.model.JsonResult;
import com.brareno.network.api.model.YN;
import com.brareno.network.model.HttpMethod;
import com.brareno.network.model.HttpScheme;
import com.google.gson.reflect.TypeToken;

public class PPEulaApi {

    /**
     * The consents that the server keeps for the logged-in account.
     */
    public static AsyncTask<?, ?, ?> requestEulaState(PPCallback<PolicyStatus> callback) {
        PPRequestLogin<JsonResult<PolicyStatus>> request = new PPRequestLogin<JsonResult<PolicyStatus>>(HttpScheme.HTTPS,
                HttpMethod.POST, "/eula/state", new TypeToken<JsonResult<PolicyStatus>>() {
        });
        request.addParam("access_token", getAccessToken());
        // The state lookup carries both the account's token and this install's id.
        request.addParam("udid", PPDevice.Factory.getInstance().getUdid());
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * The text of the IMEI terms.
     */
    public static AsyncTask<?, ?, ?> requestImeiText(PPCallback<String> callback) {
        PPRequestLogin<JsonResult<String>> request = new PPRequestLogin<JsonResult<String>>(HttpScheme.HTTPS,
                HttpMethod.POST, "/eula/imei", new TypeToken<JsonResult<String>>() {
        });
        // No parameters are added here, so this request carries neither a token nor the device id.
        return PPNetwork.requestCallback(request, callback);
    }

    /**
     * Registers the logged-in account's advertising answers.
     */
    public static AsyncTask<?, ?, ?> registerAdvertisePolicy(boolean adTermsAgree, boolean adNightAgree, PPCallback<Boolean> callback) {
        PPRequestLogin<JsonResult<Boolean>> request = new PPRequestLogin<JsonResult<Boolean>>(HttpScheme.HTTPS,
                HttpMethod.POST, "/eula/advertise", new TypeToken<JsonResult<Boolean>>() {
        });
        request.addParam("access_token", getAccessToken());
        // Booleans go to the server as YN.Y or YN.N; for example, true and false become Y for
        // ad_terms_agree_yn and N for ad_night_agree_yn.
        request.addParam("ad_terms_agree_yn", adTermsAgree ? YN.Y : YN.N);
        request.addParam("ad_night_agree_yn", adNightAgree ? YN.Y : YN.N);
        return PPNetwork.requestCallback(request, callback);
    }

    private static String getAccessToken() {
        // Works only while PPAuth's factory instance is a PPAuthImpl; otherwise the cast throws
        // ClassCastException.
        return ((PPAuthImpl) PPAuth.Factory.getInstance()).getAccessToken();
    }
}
