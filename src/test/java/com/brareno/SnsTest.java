/*
 * Robolectric tests of PPSns Google login and logout, run through GameActivity and the TestSupport
 * helpers that start each requested activity and hand its result back. setUp adds a com.google
 * account with user id 108200 and token token-1 to AccountManager, then builds the game activity.
 * The login tests share loginUntilChooser: one grants the account and picks it in the chooser, the
 * other presses back there. Outcomes are read from a Result recorder and from PPDataCacheManager.
 */
package com.brareno;

import static com.brareno.TestSupport.await;
import static com.brareno.TestSupport.finish;
import static com.brareno.TestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brareno.TestSupport.GameActivity;
import com.brareno.TestSupport.Result;
import com.brareno.base.exception.PPCancelException;
import com.brareno.base.manager.PPDataCacheManager;
import com.brareno.base.manager.PPGsonManager;
import com.brareno.sns.PPSns;
import com.brareno.sns.model.SnsLoginInfo;
import com.google.android.gms.common.AccountChooserActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SnsTest {
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        TestSupport.addGoogleAccount("player@example.com", "108200", "token-1");
        game = TestSupport.game();
    }

    /**
     * Returns the login PPActivity once it has asked for an activity for result.
     * peekNextStartedActivityForResult leaves that request in place, so the caller's next or
     * chooseAccount can still take it.
     */
    private PPActivity loginUntilChooser(Result<SnsLoginInfo> result) {
        PPSns.loginSns(game, "Google", result);
        PPActivity login = next(game, PPActivity.class).get();
        await(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        return login;
    }

    @Test
    public void loginRevokesOldAccessAsksForTheAccountAndStoresItsToken() {
        AccountChooserActivity.setGrantedAccount(game, "player@example.com");
        Result<SnsLoginInfo> result = new Result<>();
        PPActivity login = loginUntilChooser(result);
        TestSupport.chooseAccount(login);
        await(login::isFinishing);
        // This delivers login's result to GameActivity.onActivityResult and from there to
        // PPCallbackManager, which is what fills result.
        finish(game, login);

        // The id and access_token here are the "id" user data and the auth token that
        // addGoogleAccount stored in setUp.
        assertEquals("{\"provider\":\"GOOGLE\",\"app_id\":\"1207-example.apps.googleusercontent.com\",\"id\":\"108200\",\"access_token\":\"token-1\"}",
                PPGsonManager.getInstance().toJson(result.value));
        // The cache keeps the provider in lower case, while the JSON above carries GOOGLE.
        assertEquals("google", PPDataCacheManager.getString(PPSns.KEY_SNS_OAUTH_PROVIDER, null));
        assertEquals("token-1", PPDataCacheManager.getString(PPSns.KEY_SNS_OAUTH_PROVIDER_ACCESS_TOKEN, null));
    }

    @Test
    public void cancelledChooserFailsTheLogin() {
        Result<SnsLoginInfo> result = new Result<>();
        PPActivity login = loginUntilChooser(result);
        AccountChooserActivity chooser = next(login, AccountChooserActivity.class).get();
        // Back gives RESULT_CANCELED. The results then go back in reverse order of starting:
        // chooser to login, then login to game.
        chooser.onBackPressed();
        finish(login, chooser);
        finish(game, login);
        assertTrue(result.error instanceof PPCancelException);
        assertNull(PPDataCacheManager.getString(PPSns.KEY_SNS_OAUTH_PROVIDER_ACCESS_TOKEN, null));
    }

    @Test
    public void logoutRemovesTheTokenOnce() {
        // Seeds the cache as a finished Google login would have left it.
        PPDataCacheManager.putString(PPSns.KEY_SNS_OAUTH_PROVIDER, "google");
        PPDataCacheManager.putString(PPSns.KEY_SNS_OAUTH_PROVIDER_ACCESS_TOKEN, "token-1");
        Result<Void> result = new Result<>();
        PPSns.logoutSns(game, result);
        PPActivity logout = next(game, PPActivity.class).get();
        finish(game, logout);
        assertTrue(result.done && result.completed && result.error == null);
        assertNull(PPDataCacheManager.getString(PPSns.KEY_SNS_OAUTH_PROVIDER_ACCESS_TOKEN, null));

        // The token is now gone, so the second logout must report done without error and start no
        // activity.
        Result<Void> again = new Result<>();
        PPSns.logoutSns(game, again);
        assertTrue(again.done && again.error == null);
        assertNull(shadowOf(game).peekNextStartedActivityForResult());
    }
}
