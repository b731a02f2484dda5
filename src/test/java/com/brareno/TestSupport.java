/*
 * Helpers shared by the Robolectric tests: a game activity that initialises the SDK and forwards
 * results to PPCallbackManager, a callback recorder, and steps that play the system's part. next
 * takes the activity that a given one asked for, builds it from that intent and remembers its
 * request code in requestCodes. finish removes that code and delivers the finished activity's
 * result to its starter, so each next must be matched by one finish. await turns the main looper
 * until a condition holds or ten seconds pass. Other helpers seed AccountManager, capture WebView
 * posts and build SMS intents.
 */
package com.brareno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.base.PPBase;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.manager.PPCallbackManager;
import com.brareno.eula.PPEulaConfig;
import com.brareno.member.api.PPLoginSnsApi;
import com.brareno.stub.ApiServerStub;
import com.google.android.gms.common.AccountChooserActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/** A game Activity as the README tells games to write it, and the steps that tests repeat. */
public class TestSupport {

    /**
     * onCreate initialises PPBase with this activity. onActivityResult passes every result to
     * PPCallbackManager without calling super, so a callback registered for a request code hears
     * of the activity started with that code.
     */
    public static class GameActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            PPBase.Factory.getInstance().init(this);
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            PPCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Records what a callback received. */
    public static class Result<T> extends PPCallback<T> {
        /**
         * onSuccess and onFail both set done, so await(Result) ends on either outcome. failed is
         * set only by onFail, and completed only by onComplete.
         */
        public boolean done, completed, failed;
        public T value;
        public PPException error;

        @Override
        public void onSuccess(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onFail(PPException e) {
            error = e;
            done = failed = true;
        }

        @Override
        public void onComplete() {
            completed = true;
        }
    }

    /**
     * The auth token is stored under this exact scope string, so a token lookup made with any
     * other scope finds nothing.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/userinfo.email";

    /** The device's Google account, as the host's AccountManager keeps it. */
    public static void addGoogleAccount(String name, String id, String token) {
        Account account = new Account(name, "com.google");
        AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        // The shadow adds the account directly. The "id" user data set next is what SnsTest
        // expects back as the SNS id.
        shadowOf(accountManager).addAccount(account);
        accountManager.setUserData(account, "id", id);
        accountManager.setAuthToken(account, SCOPE, token);
    }

    /** Chooses the first account in the chooser that from started. */
    public static void chooseAccount(Activity from) {
        AccountChooserActivity chooser = next(from, AccountChooserActivity.class).get();
        // Position 0 is the first name the chooser lists.
        shadowOf((ListView) TestSupport.content(chooser)).performItemClick(0);
        // finish asserts that the chooser is finishing, so the click must have called finish
        // before this line.
        finish(from, chooser);
    }

    /** Keeps what WebView.postUrl was given, which Robolectric's WebView drops. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        public String postUrl;
        public String postData;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            postUrl = url;
            // The posted bytes are decoded as UTF-8 so that tests can compare the form body as
            // text.
            postData = new String(data, StandardCharsets.UTF_8);
        }
    }

    public static PostingWebView web(Activity activity) {
        // The content view must be a WebView whose shadow is PostingWebView. Otherwise the cast
        // made at this return throws ClassCastException.
        return Shadow.extract(content(activity));
    }

    public static GameActivity game() throws Exception {
        // The server is started before the activity, so SDK init in onCreate can reach it. A login
        // result left in the PPAuthImpl singleton by an earlier test is cleared here.
        ApiServerStub.start();
        ((PPAuthImpl) PPAuth.Factory.getInstance()).setLoginResult(null);
        PPEulaConfig.setUseMarketingNight(false);
        // setup() runs create, start and resume, so PPBase init has already happened when the
        // activity is returned.
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Logs the SDK in with a new SNS account of the stand-in server. */
    public static LoginResult login() {
        // The instance initializer of this anonymous Result sends the request with the Result
        // itself as callback. await then waits for done. If the request fails, error is set and
        // the returned value is null.
        return await(new Result<LoginResult>() {{
            PPLoginSnsApi.requestRegister("google", "client", UUID.randomUUID().toString(), null, "N", false, this);
        }}).value;
    }

    /** Runs the main looper until condition holds, letting background work go on meanwhile. */
    public static void await(BooleanSupplier condition) {
        // The condition is tested before the first idle, so a condition that already holds returns
        // at once. Each pass runs the queued main-looper work, then sleeps 10 ms so background
        // threads can post more. After 10000 ms the next check fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static <T> Result<T> await(Result<T> result) {
        await(() -> result.done);
        return result;
    }

    /**
     * Keyed by activity instance: next fills an entry and finish removes it. Finishing an activity
     * that next never built gives null here, and unboxing that null to int throws
     * NullPointerException.
     */
    private static final Map<Activity, Integer> requestCodes = new HashMap<>();

    /** Starts the activity that from asked for last, as the system would. */
    public static <A extends Activity> ActivityController<A> next(Activity from, Class<A> type) {
        // getNextStartedActivityForResult takes the request away, so each started activity can be
        // built only once. If nothing was started, the request is null and the next line throws.
        ShadowActivity.IntentForResult request = shadowOf(from).getNextStartedActivityForResult();
        // A test that reached the wrong screen fails here instead of at a later step.
        assertEquals(type.getName(), request.intent.getComponent().getClassName());
        ActivityController<A> controller = Robolectric.buildActivity(type, request.intent).setup();
        requestCodes.put(controller.get(), request.requestCode);
        return controller;
    }

    /** Shows fragment in PPActivity for result, as the SDK's own calls do. */
    public static PPActivity open(Activity game, Class<?> fragment, Bundle arguments, PPCallback<?> callback) {
        Intent intent = new Intent(game, PPActivity.class).putExtra("content", fragment.getName()).putExtra("bundle", arguments);
        // The request code comes from registerCallback. When finish later returns this activity's
        // result to a GameActivity, it reaches callback through PPCallbackManager.
        game.startActivityForResult(intent, PPCallbackManager.registerCallback(callback));
        PPActivity activity = next(game, PPActivity.class).get();
        // Idling lets the fragment be attached, so callers can look it up right away, as
        // SmartLockTest does.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** An incoming SMS from 01099990000 with text, as the telephony broadcasts it. */
    public static Intent sms(String text) {
        // The encoding matches the UCS2 data coding in the header. The final header byte counts
        // octets, so "abc" gives 6.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // No SMSC, SMS-DELIVER, 11-digit national sender, UCS2, a fixed time stamp, then the text.
        pdu.writeBytes(new byte[] {0, 4, 11, (byte) 0x81, 0x10, (byte) 0x90, (byte) 0x99, (byte) 0x99, 0x00, (byte) 0xf0,
                0, 8, 0x62, 0x21, 0x71, 0x21, 0x43, 0x65, 0x00, (byte) body.length});
        pdu.writeBytes(body);
        // The "pdus" array holds one PDU and "format" names the 3gpp PDU format, the extras an
        // SMS_RECEIVED intent carries.
        return new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu.toByteArray()})
                .putExtra("format", "3gpp");
    }

    /** The view that activity shows. */
    public static View content(Activity activity) {
        // This is the root view passed to setContentView, the first child of android.R.id.content.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Hands the finished activity's result back to from, as the system would. */
    public static void finish(Activity from, Activity finished) {
        assertTrue(finished.isFinishing());
        // remove lets each result be delivered only once. Idling afterwards runs whatever the
        // starter posted in response.
        shadowOf(from).callOnActivityResult(requestCodes.remove(finished), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
