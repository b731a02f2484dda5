/*
 * Shows the game service policy page in a web view and turns its consent link into stored
 * agreement. onCreate builds the request: for a logged-in user the parameters, device id and
 * access token are encoded into postData, while a logged-out user gets the app id and parameters
 * appended to the address as a path and query string. shouldOverrideUrlLoading takes over every
 * navigation. It either records consent and finishes with RESULT_OK, or opens the link in a
 * separate in-app view. While logged out, the back key offers an exit confirmation whose positive
 * button reports failure.
 */
package com.brareno.eula.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.brareno.R;
import com.brareno.app.PPApp;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.util.PPDateUtil;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.base.util.PPWebUtil;
import com.brareno.device.PPDevice;
import com.brareno.eula.PPEula;
import com.brareno.eula.PPEulaConfig;
import com.brareno.eula.internal.PPEulaImpl;
import com.brareno.network.util.PPUriUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class PPPublishPolicyFragment extends PPWebFragment {
    /**
     * Read once when the fragment is constructed; onCreate and isBackPressed both branch on its
     * login state.
     */
    private final PPAuthImpl auth = (PPAuthImpl) PPAuth.Factory.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited address field is set before branching, because the logged-out branch
        // appends to it.
        address = PPUriUtil.makeApiUrl("/eula/7/game");
        HashMap<String, Object> paramMap = new HashMap<String, Object>();
        paramMap.put("result_scheme_ver", 2);
        paramMap.put("platform_cd", "ANDROID");
        // Tells the page whether the night advertising option is in use, as Y or N, following
        // PPEulaConfig.
        paramMap.put("use_ad_night", PPEulaConfig.useMarketingNight() ? "Y" : "N");
        try {
            if (auth.isLogin()) {
                paramMap.put("udid", PPDevice.Factory.getInstance().getUdid());
                paramMap.put("access_token", auth.getAccessToken());
                // Credentials go into the encoded body rather than the address, so the access
                // token never appears in the URL.
                postData = PPUriUtil.appendUrlParam(paramMap).getBytes("utf-8");
                // Only the parameter names are logged, so the token value stays out of the log.
                logger.d("publisher policy (game service policy) : %s, postData : %s", address,paramMap.keySet());
            } else {
                // The result has the form .../eula/7/game/<appId>?<params>, where params holds the
                // three base entries only.
                address += "/" + PPApp.getAppId();
                address += "?" + PPUriUtil.appendUrlParam(paramMap);
                logger.d("publisher policy (game service policy) : %s",  address);
            }
        } catch (UnsupportedEncodingException e) {
            // The only throwing call is getBytes, which runs before the assignment, so on failure
            // postData keeps its earlier value.
            e.printStackTrace();
        }
    }

    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Parameters are parsed for every URL, because the title is also read for links that are
        // not consent links.
        Map<String, String> params = PPUriUtil.parseUrlParams(url);
        // Only a brareno: link with link=agree counts as consent. It stores the three required
        // terms and the advertising choice with today's date, then returns RESULT_OK so the
        // registered callback succeeds.
        if (url.startsWith("brareno:") && "agree".equals(params.get("link"))) {
            PPEulaImpl eula = (PPEulaImpl) PPEula.Factory.getInstance();
            eula.setAgreeAllPolicy(true);
            eula.setAgreeAdvertise(true, "Y".equals(params.get("isNight")), PPDateUtil.getTodayDay());
            setResult(Activity.RESULT_OK, new Intent().putExtra("value", true));
            finish();
        } else {
            // A link without a title opens in the plain inner view, and one with a title opens in
            // the titled view.
            String title = params.get("title");
            if (TextUtils.isEmpty(title)) {
                PPWebUtil.openUrlInnerView(context, url);
            } else {
                PPWebUtil.openUrlInnerTitleView(context, title, url);
            }
        }
        // Returning true stops the web view from loading any link itself, so this page never
        // navigates away.
        return true;
    }

    @Override
    public boolean isBackPressed() {
        // Logged-in users get no dialog, and false is returned in both cases.
        if (!auth.isLogin()) {
            PPDialogUtil.makeConfirmWithCancelDialog(context, getString(R.string.pp_app_exit_message), R.string.pp_btn_exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (DialogInterface.BUTTON_POSITIVE == which) {
                        // Only the positive button reports failure, with a null exception; the
                        // other button just dismisses the dialog.
                        onFail(null);
                    }
                }
            });
        }
        return false;
    }
}
