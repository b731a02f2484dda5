/*
 * Robolectric tests of the person-certification web page (PPPersonCertFragment) and of PPSmsUtil.
 * Each test opens the fragment in a PPActivity, with arguments for the certification URL, state
 * and event code. It then drives the page's WebViewClient with URLs and page-finished events, and
 * checks the POST sent, the closeview handling, SMS auto-fill, back-button rules and the stored
 * results in PPAuthImpl. setUp logs in first, so the page can send an access token.
 */
package com.brareno;

import static com.brareno.TestSupport.await;
import static com.brareno.TestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebViewClient;

import com.brareno.TestSupport.GameActivity;
import com.brareno.TestSupport.PostingWebView;
import com.brareno.TestSupport.Result;
import com.brareno.auth.PPAuth;
import com.brareno.auth.fragment.PPPersonCertFragment;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.auth.util.PPSmsUtil;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.base.model.PPArguBundle;
import com.brareno.network.exception.PPApiException;
import com.brareno.network.exception.model.ErrorCode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class PersonCertTest {
    private final PPAuthImpl auth = (PPAuthImpl) PPAuth.Factory.getInstance();
    /**
     * One result is shared by every page opened in a test, so a later finish overwrites what an
     * earlier page reported.
     */
    private final Result<Object> result = new Result<>();
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        game = TestSupport.game();
        TestSupport.login();
    }

    private PPActivity open(String certUrl, String state) {
        // event_code is fixed at "E1". A null certUrl or state is passed through for the fragment
        // to choose its defaults.
        Bundle arguments = new PPArguBundle().putString("certUrl", certUrl).putString("state", state).putString("event_code", "E1").getBundle();
        return TestSupport.open(game, PPPersonCertFragment.class, arguments, result);
    }

    private static void link(Activity page, String url) {
        // Idling lets work posted by the client run before the caller asserts.
        web(page).getWebViewClient().shouldOverrideUrlLoading(null, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void certificationStoresTheInfoAndMarksTheLogin() {
        PPActivity page = open("/auth/adult_auth_step1", "cert");
        // certUrl is a path, so the page posts to the API server address plus that path.
        assertEquals("https://127.0.0.1:18443/auth/adult_auth_step1", web(page).postUrl);
        assertTrue(web(page).postData.contains("access_token=" + auth.getAccessToken()));
        // The state argument is sent as "when". result_scheme_ver=2 is always expected in the post
        // data.
        assertTrue(web(page).postData.contains("when=cert") && web(page).postData.contains("result_scheme_ver=2") && web(page).postData.contains("event_code=E1"));

        // A closeview with close=true and result=OK finishes the page successfully and stores
        // certinfo.
        link(page, "brareno://closeview?close=true&result=OK&certinfo=CERT-1");
        TestSupport.finish(game, page);
        assertTrue(result.done && !result.failed);
        assertEquals("CERT-1", auth.getCertificationInfo());
        String login = PPGsonManager.getInstance().toJson(auth.getLoginResult());
        // Success must update the stored login result: adult authentication no longer required,
        // adult_auth_yn and ci_yn set to Y.
        assertTrue(login, login.contains("\"require_adult_auth\":false") && login.contains("\"adult_auth_yn\":\"Y\"")
                && login.contains("\"reg_yn\":\"N\",\"ci_yn\":\"Y\""));

        // The next page sends the stored info, to the first step when no address is given.
        PPActivity next = open(null, null);
        assertEquals("https://127.0.0.1:18443/auth/adult_auth_step0", web(next).postUrl);
        assertTrue(web(next).postData.contains("crypt_cert=CERT-1") && web(next).postData.contains("when=reg"));
    }

    @Test
    public void linksAndErrors() {
        PPActivity page = open(null, "reg");
        // A link outside the app's scheme is handed to another app as an ACTION_VIEW intent.
        link(page, "https://www.kmcert.com/kmcis/web/start.jsp");
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());

        link(page, "brareno://closeview?link=eula1");
        // link=eula1 loads the member policy inside the same web view. Back then returns to the
        // certification page.
        assertEquals("https://127.0.0.1:18443/mobile/policies/member?app_id=1207", web(page).getLastLoadedUrl());
        page.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // An ERR result with error=dismiss clears the web history but keeps the page open.
        link(page, "brareno://closeview?close=true&result=ERR&error=dismiss");
        assertTrue(web(page).wasClearHistoryCalled());
        assertFalse(page.isFinishing());

        // Any other error finishes the page with a PPApiException carrying API_ERR_UNKNOWN and the
        // error text as its detail.
        link(page, "brareno://closeview?close=true&result=ERR&error=expired");
        TestSupport.finish(game, page);
        assertEquals(ErrorCode.API_ERR_UNKNOWN.code, ((PPApiException) result.error).getCode());
        assertEquals("expired", ((PPApiException) result.error).getErrorMessageDetail());
    }

    @Test
    public void stepThreeAsksForSmsAutoFill() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        // Telephony and phone-state permission must both be present, or step3 is expected to offer
        // no phone data.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PPActivity page = open(null, "reg");
        WebViewClient client = web(page).getWebViewClient();

        client.onPageFinished(null, "https://127.0.0.1:18443/auth/adult_auth_step3");
        // With no line number, finishing step3 only turns SMS auto-fill off in the page script.
        assertEquals("javascript:setSmsAuto('N')", web(page).getLastLoadedUrl());

        shadowOf(page.getSystemService(TelephonyManager.class)).setLine1Number("01012345678");
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS, true);
        client.onPageFinished(null, "https://127.0.0.1:18443/auth/adult_auth_step3");
        // Once a line number exists, it is passed to the page. Asking for RECEIVE_SMS shows a
        // rationale dialog first.
        assertEquals("javascript:setPhoneNumber('01012345678')", web(page).getLastLoadedUrl());
        assertEquals(page.getString(R.string.pp_permission_receive_sms), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Granting the permission is expected to switch auto-fill on in the page.
        page.onRequestPermissionsResult(shadowOf(page).getLastRequestedPermission().requestCode,
                new String[] {Manifest.permission.RECEIVE_SMS}, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("javascript:setSmsAuto('Y')", web(page).getLastLoadedUrl());
    }

    @Test
    public void backIsBlockedOnStepSixAndDelaysInCert() {
        PPActivity blocked = open("/auth/adult_auth_step6", "cert");
        // On step6, back is ignored entirely: the page stays and no dialog appears.
        blocked.onBackPressed();
        assertFalse(blocked.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);

        PPActivity page = open(null, "cert");
        page.onBackPressed();
        // In cert state, back asks first. Confirming finishes the page with success, not failure.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.finish(game, page);
        assertTrue(result.done && !result.failed);
    }

    @Test
    public void sendMessageRecordsTheSentMessage() {
        Result<Void> sent = new Result<>();
        PPSmsUtil.sendMessage(game, "01055556666", "hello", sent);
        ShadowSmsManager.TextSmsParams params = shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("hello", params.getText());
        // The ordered broadcast stands for the sent-status report. RESULT_OK must complete
        // successfully and record the message in the SMS content provider with its address.
        game.sendOrderedBroadcast(new Intent("ACTION_SMS_INVITATION"), null, null, null, Activity.RESULT_OK, null, null);
        await(sent);
        assertTrue(!sent.failed);
        assertEquals("01055556666", shadowOf(game.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsString("address"));

        Result<Void> failed = new Result<>();
        PPSmsUtil.sendMessage(game, "01055556666", "hello", failed);
        // Any other result code, here 1, fails with a PPException.
        game.sendOrderedBroadcast(new Intent("ACTION_SMS_INVITATION"), null, null, null, 1, null, null);
        assertTrue(await(failed).error instanceof PPException);
    }
}
