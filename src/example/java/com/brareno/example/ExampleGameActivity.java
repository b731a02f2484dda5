/*
 * Starts the SDK, asks for the publisher-policy consent, and only after that succeeds logs in with
 * the "google" SNS, printing each outcome. PPBase.init runs first because it stores the
 * application context that the SDK's preferences and app-id lookups read later. onActivityResult
 * passes every result on to PPCallbackManager, which delivers it to the callback registered under
 * that request code.
 */
package com.brareno.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.eula.PPEula;
import com.brareno.sns.PPSns;
import com.brareno.sns.model.SnsLoginInfo;

/** The README's example: a game's Activity that asks for the terms consent, then logs in with Google. */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PPBase.Factory.getInstance().init(this);

        PPEula.Factory.getInstance().checkPublisherPolicy(this, new PPCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                System.out.println("checkPublisherPolicy: success, publisher policy agreed = "
                        + PPEula.Factory.getInstance().isPublisherPolicy());
                // The login is reached only through consent success; a failed consent stops the
                // flow after printing.
                loginGoogle();
            }

            @Override
            public void onFail(PPException e) {
                System.out.println("checkPublisherPolicy: fail " + e);
            }
        });
    }

    private void loginGoogle() {
        PPSns.loginSns(this, "google", new PPCallback<SnsLoginInfo>() {
            @Override
            public void onSuccess(SnsLoginInfo info) {
                // The shared Gson writes the fields in snake_case, e.g. access_token.
                System.out.println("loginSns: success " + PPGsonManager.getInstance().toJson(info));
            }

            @Override
            public void onFail(PPException e) {
                System.out.println("loginSns: fail " + e);
            }
        });
    }

    // Every result of the SDK's screens goes back to the SDK.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A request code that the SDK did not register is ignored there; it returns false.
        PPCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
