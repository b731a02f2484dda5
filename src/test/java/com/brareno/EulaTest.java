/*
 * Robolectric tests of the policy (EULA) flow in PPEulaImpl. Each test starts from a fresh game
 * activity and then exercises one path: stored consent that needs no page, the policy web page and
 * its closeview links, back-button handling, version-driven reset, advertising consent registered
 * with the stub API server, IMEI consent dialogs, and the terms page. Several steps run on other
 * threads, so the tests poll with await before they assert.
 */
package com.brareno;

import static com.brareno.TestSupport.await;
import static com.brareno.TestSupport.finish;
import static com.brareno.TestSupport.next;
import static com.brareno.TestSupport.web;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.brareno.TestSupport.GameActivity;
import com.brareno.TestSupport.PostingWebView;
import com.brareno.TestSupport.Result;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.fragment.PPWebFragment;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.util.PPDateUtil;
import com.brareno.eula.PPEula;
import com.brareno.eula.PPEulaConfig;
import com.brareno.eula.fragment.PPPublishPolicyFragment;
import com.brareno.eula.internal.PPEulaImpl;
import com.brareno.member.api.PPLoginApi;
import com.brareno.stub.ApiServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

/**
 * The PostingWebView shadow records postUrl and postData, which the logged-in page tests read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PostingWebView.class)
public class EulaTest {
    /**
     * The cast gives access to setters and clearAllPolicy, which the public interface does not
     * offer.
     */
    private final PPEulaImpl eula = (PPEulaImpl) PPEula.Factory.getInstance();
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        game = TestSupport.game();
    }

    /**
     * The main looper is idled first, so a toast posted from a callback is shown before it is
     * read.
     */
    private static String toast() {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static void signup(boolean required) {
        // A random email gives each call a new account. The three required flags choose whether
        // those consents are sent as given at signup.
        await(new Result<LoginResult>() {{
            PPLoginApi.requestSignup(null, UUID.randomUUID() + "@example.com", "abcd1234", required, required, required, false, this);
        }});
    }

    private PPActivity page(Result<Void> result) {
        // The page is started for a result, so the helper polls until the start is recorded, then
        // runs that started activity.
        eula.checkPublisherPolicy(game, result);
        await(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        PPActivity page = next(game, PPActivity.class).get();
        assertTrue(page.getSupportFragmentManager().getFragments().get(0) instanceof PPPublishPolicyFragment);
        return page;
    }

    @Test
    public void storedConsentSucceedsWithoutAPage() {
        eula.setAgreeAllPolicy(true);
        eula.updateAdvertiseAgree(true, false);
        // The expected message begins with today's date from PPDateUtil.getTodayKor.
        assertEquals(PPDateUtil.getTodayKor() + " 광고성 정보 수신에 동의하셨습니다.", toast());
        Result<Void> result = new Result<>();
        // With every policy stored as agreed, the result completes synchronously and no activity
        // is started.
        eula.checkPublisherPolicy(game, result);
        assertTrue(result.done && !result.failed);
        assertNull(shadowOf(game).peekNextStartedActivityForResult());
    }

    @Test
    public void anonymousPageStoresTheAgreeLink() {
        PPEulaConfig.setUseMarketingNight(true);
        Result<Void> result = new Result<>();
        PPActivity page = page(result);
        PPWebFragment fragment = (PPWebFragment) page.getSupportFragmentManager().getFragments().get(0);
        // With marketing night enabled, the anonymous page is loaded by GET with use_ad_night=Y in
        // the query.
        assertTrue(web(page).getLastLoadedUrl().startsWith("https://127.0.0.1:18443/eula/7/game/1207?"));
        assertTrue(web(page).getLastLoadedUrl().contains("use_ad_night=Y"));

        // A non-closeview link opens a nested PPActivity with a PPWebFragment. Its percent-encoded
        // title is expected in the bundle, decoded. The policy page stays open.
        web(page).getWebViewClient().shouldOverrideUrlLoading(null, "https://127.0.0.1/terms?title=%EC%95%BD%EA%B4%80");
        Intent inner = shadowOf(page).getNextStartedActivity();
        assertEquals(PPWebFragment.class.getName(), inner.getStringExtra("content"));
        assertEquals("약관", inner.getBundleExtra("bundle").getString("title"));
        assertFalse(page.isFinishing());

        // The agree link, with isNight=Y, must set every policy flag, including night advertising,
        // before the page finishes successfully.
        web(page).getWebViewClient().shouldOverrideUrlLoading(null, "brareno://closeview?link=agree&isNight=Y");
        finish(game, page);
        assertTrue(result.done && !result.failed);
        assertTrue(eula.isPublisherPolicy() && eula.isPrivacyPolicy() && eula.isMobileServicePolicy());
        assertTrue(eula.isAdvertiseTerm() && eula.isAdvertiseNightTerm() && eula.isAgreeAllEula());
        assertEquals(PPDateUtil.getTodayKor() + " 광고성 정보 수신 허용, 야간 광고성 정보 수신 허용 처리되었습니다.", toast());
    }

    @Test
    public void anonymousBackAsksAndExitFails() {
        Result<Void> result = new Result<>();
        PPActivity page = page(result);
        // While logged out, back asks about leaving the app. Confirming fails the result instead
        // of succeeding.
        page.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.pp_app_exit_message), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        finish(game, page);
        assertTrue(result.failed);
    }

    @Test
    public void newVersionClearsConsentAndMissingTermsOpenThePostedPage() {
        eula.setAgreeAllPolicy(true);
        eula.setAgreeAdvertise(true, false, 1L);
        // A stored version older than the current one must clear the saved consents, so the page
        // opens again.
        PPDataCacheManager.putString("pp_eula_version", "0.9");
        String token = TestSupport.login().getAccessToken();

        PPActivity page = page(new Result<>());
        // The access token may travel in post data but must never appear in the log.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(token)));
        assertFalse(eula.isPublisherPolicy());
        assertEquals("https://127.0.0.1:18443/eula/7/game", web(page).postUrl);
        // When logged in, the page is sent as a POST carrying udid and access_token, not as query
        // parameters.
        assertTrue(web(page).postData.contains("udid=") && web(page).postData.contains("access_token="));

        // Logged in, back keeps the page.
        page.onBackPressed();
        assertFalse(page.isFinishing());
    }

    @Test
    public void unansweredAdvertisingOpensThePage() {
        // Signing up with the required terms but no advertising answer still leaves the page to be
        // shown.
        signup(true);
        page(new Result<>());
    }

    @Test
    public void serverFailureOpensThePage() {
        signup(true);
        // If the consent lookup cannot reach the server, the check falls back to showing the page.
        ApiServerStub.stop();
        page(new Result<>());
    }

    @Test
    public void loggedInAdvertisingIsRegisteredAndAllAnsweredNeedsNoPage() {
        PPEulaConfig.setUseMarketingNight(true);
        signup(true);
        // When logged in, the advertising choice is registered with the server first. The local
        // key is written only after that answer, so it is absent right after the call.
        eula.updateAdvertiseAgree(false, true);
        assertFalse(PPDataCacheManager.containsKey("isAgreeAdvertisePolicy"));
        await(() -> PPDataCacheManager.containsKey("isAgreeAdvertisePolicy"));
        assertEquals(PPDateUtil.getTodayKor() + " 광고성 정보 수신 거부, 야간 광고성 정보 수신 허용 처리되었습니다.", toast());

        // With local consent cleared, the check restores it from the server. Since all terms are
        // answered there, the result succeeds without starting a page.
        eula.clearAllPolicy();
        Result<Void> result = new Result<>();
        eula.checkPublisherPolicy(game, result);
        await(result);
        assertTrue(!result.failed && eula.isAgreeAllEula() && !eula.isAdvertiseTerm() && eula.isAdvertiseNightTerm());
        assertNull(shadowOf(game).peekNextStartedActivityForResult());
    }

    @Test
    public void imeiTerms() {
        Result<Void> refused = new Result<>();
        eula.checkImeiTerms(game, refused);
        // The dialog is shown asynchronously, so each step polls for it before pressing a button.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("IMEI"));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(await(refused).error instanceof PPCancelException);

        Result<Void> cancelled = new Result<>();
        eula.checkImeiTerms(game, cancelled);
        // The new dialog is waited for by identity, since the previous one is still the latest
        // until it is replaced.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        assertTrue(await(cancelled).error instanceof PPCancelException);

        Result<Void> allowed = new Result<>();
        eula.checkImeiTerms(game, allowed);
        await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(!await(allowed).failed);

        Result<Void> stored = new Result<>();
        // Once allowed, the stored answer resolves the next check synchronously, with no dialog.
        eula.checkImeiTerms(game, stored);
        assertTrue(stored.done && !stored.failed);
    }

    @Test
    public void closingTheTermsPageSucceeds() {
        Result<Void> result = new Result<>();
        eula.openTermsAndPolicy(game, result);
        PPActivity page = next(game, PPActivity.class).get();
        // The terms page is loaded by GET for app_id 1207. Back closes it and counts as success.
        assertEquals("https://127.0.0.1:18443/mobile/policies/terms?app_id=1207", web(page).getLastLoadedUrl());
        page.onBackPressed();
        finish(game, page);
        assertTrue(result.done && !result.failed);
    }
}
