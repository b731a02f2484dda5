package com.brareno.member.fragment.login;

import static com.brareno.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.brareno.PPActivity;
import com.brareno.TestSupport;
import com.brareno.TestSupport.GameActivity;
import com.brareno.TestSupport.Result;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.member.api.PPLoginApi;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.AccountChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartLockTest {

    private GameActivity game;
    private PPActivity page;
    private PPLoginFragment screen;
    /**
     * JUnit creates a new test instance for each test, so every test gets a fresh recorder.
     */
    private final Result<Object> login = new Result<>();

    @Before
    public void setUp() throws Exception {
        game = TestSupport.game();
        AccountChooserActivity.setGrantedAccount(game, "player@example.com");
        page = TestSupport.open(game, PPLoginFragment.class, null, login);
        screen = (PPLoginFragment) page.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * saveSmartLock reads the values typed here. Only the absence of a failure is checked.
     */
    private void save(String id, String password) {
        screen.editId.getEdit().setText(id);
        screen.editPw.getEdit().setText(password);
        Result<Void> saved = new Result<>();
        screen.saveSmartLock(saved);
        assertTrue(!await(saved).failed);
    }

    private Result<Credential> request() {
        Result<Credential> result = new Result<>();
        screen.requestSmartLock(result);
        return result;
    }

    @Test
    public void logsInSavesAndSignsInAgainFromTheSavedCredential() {
        // Signing up first makes the login below, with the same id and password, succeed.
        await(new Result<LoginResult>() {{
            PPLoginApi.requestSignup(game, "saved@example.com", "abcd1234", true, true, true, false, this);
        }});
        screen.editId.getEdit().setText("saved@example.com");
        screen.editPw.getEdit().setText("abcd1234");
        screen.btnLogin.performClick();
        await(page::isFinishing);
        TestSupport.finish(game, page);
        // The token handed to the callback must match the token PPAuthImpl now holds.
        assertEquals(((PPAuthImpl) PPAuth.Factory.getInstance()).getAccessToken(), ((LoginResult) login.value).getAccessToken());

        Result<Object> again = new Result<>();
        // Nothing is typed into the reopened page. Its finishing with a login result shows that it
        // signed in from what the earlier login left behind.
        PPActivity reopened = TestSupport.open(game, PPLoginFragment.class, null, again);
        await(reopened::isFinishing);
        TestSupport.finish(game, reopened);
        assertEquals(((PPAuthImpl) PPAuth.Factory.getInstance()).getAccessToken(), ((LoginResult) again.value).getAccessToken());
    }

    @Test
    public void severalSavedAskThePicker() {
        // Saving two distinct ids gives the store two entries. request then answers
        // RESOLUTION_REQUIRED with a chooser intent that lists both credentials.
        save("first@example.com", "one11111");
        save("second@example.com", "two22222");

        Result<Credential> chosen = request();
        AccountChooserActivity picker = TestSupport.next(page, AccountChooserActivity.class).get();
        // The page stops behind the picker and starts again: no request is repeated.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnStop(page);
        host.callActivityOnRestart(page);
        host.callActivityOnStart(page);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After the restart, no new activity request may be pending. That means onStart must not
        // send the credential request again.
        assertNull(shadowOf(page).peekNextStartedActivityForResult());
        // The list follows SharedPreferences.getAll(), whose order is not fixed. Item 1 may
        // therefore be either credential, so the assertion below only checks that the password
        // matches the chosen id.
        shadowOf((ListView) TestSupport.content(picker)).performItemClick(1);
        TestSupport.finish(page, picker);
        assertEquals(chosen.value.getId().startsWith("first") ? "one11111" : "two22222", chosen.value.getPassword());

        Result<Credential> cancelled = request();
        picker = TestSupport.next(page, AccountChooserActivity.class).get();
        // Back gives RESULT_CANCELED, which the request must report as a failure.
        picker.onBackPressed();
        TestSupport.finish(page, picker);
        assertTrue(cancelled.failed);
    }

    @Test
    public void emptyStoreFailsAndNoClientGivesNull() {
        // No credentials are saved yet, so the request ends with SIGN_IN_REQUIRED and must fail.
        assertTrue(await(request()).failed);

        // With no granted account and a new fragment, the request must succeed with a null
        // credential. screen is looked up again because setContent replaced the fragment.
        AccountChooserActivity.setGrantedAccount(game, null);
        page.setContent(new PPLoginFragment());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen = (PPLoginFragment) page.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Result<Credential> result = await(request());
        assertTrue(!result.failed);
        assertNull(result.value);
    }
}
