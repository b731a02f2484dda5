package com.brareno.member.fragment.login;

import static com.brareno.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.widget.ListView;

import com.brareno.PPActivity;
import com.brareno.R;
import com.brareno.TestSupport;
import com.brareno.TestSupport.GameActivity;
import com.brareno.TestSupport.Result;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.AccountChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmartLockTest {

    /** A login screen, as the game's own would extend PPLoginSmartLockFragment. */
    public static class LoginScreen extends PPLoginSmartLockFragment {
        @Override
        public String getTitle() {
            return "login";
        }

        @Override
        protected int getContentLayout() {
            return R.layout.pp_frag_signup;
        }

        @Override
        protected AsyncTask<?, ?, ?> getTask() {
            return null;
        }
    }

    private GameActivity game;
    private PPActivity page;
    private LoginScreen screen;

    @Before
    public void setUp() throws Exception {
        game = TestSupport.game();
        AccountChooserActivity.setGrantedAccount(game, "player@example.com");
        page = TestSupport.open(game, LoginScreen.class, null, new Result<>());
        screen = (LoginScreen) page.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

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
    public void savesAndReadsBack() {
        save("player@example.com", "abcd1234");
        Credential credential = await(request()).value;
        assertEquals("player@example.com", credential.getId());
        assertEquals("abcd1234", credential.getPassword());
    }

    @Test
    public void severalSavedAskThePicker() {
        save("first@example.com", "one11111");
        save("second@example.com", "two22222");

        Result<Credential> chosen = request();
        AccountChooserActivity picker = TestSupport.next(page, AccountChooserActivity.class).get();
        shadowOf((ListView) TestSupport.content(picker)).performItemClick(1);
        TestSupport.finish(page, picker);
        assertEquals(chosen.value.getId().startsWith("first") ? "one11111" : "two22222", chosen.value.getPassword());

        Result<Credential> cancelled = request();
        picker = TestSupport.next(page, AccountChooserActivity.class).get();
        picker.onBackPressed();
        TestSupport.finish(page, picker);
        assertTrue(cancelled.failed);
    }

    @Test
    public void emptyStoreFailsAndNoClientGivesNull() {
        assertTrue(await(request()).failed);

        AccountChooserActivity.setGrantedAccount(game, null);
        page.setContent(new LoginScreen());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        screen = (LoginScreen) page.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Result<Credential> result = await(request());
        assertTrue(!result.failed);
        assertNull(result.value);
    }
}
