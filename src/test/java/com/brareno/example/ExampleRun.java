package com.brareno.example;

import static com.brareno.TestSupport.finish;
import static com.brareno.TestSupport.next;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.brareno.PPActivity;
import com.brareno.TestSupport;
import com.google.android.gms.common.AccountChooserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the example, playing the user: the consent page's agree link, then the account choice. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    static final String SCOPE = "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/userinfo.email";

    /** The device's Google account, as the host's AccountManager keeps it. */
    public static void addGoogleAccount(String name, String id, String token) {
        Account account = new Account(name, "com.google");
        AccountManager accountManager = AccountManager.get(RuntimeEnvironment.getApplication());
        shadowOf(accountManager).addAccount(account);
        accountManager.setUserData(account, "id", id);
        accountManager.setAuthToken(account, SCOPE, token);
    }

    /** Chooses the first account in the chooser that from started. */
    public static void chooseAccount(Activity from) {
        AccountChooserActivity chooser = next(from, AccountChooserActivity.class).get();
        shadowOf((ListView) TestSupport.content(chooser)).performItemClick(0);
        finish(from, chooser);
    }

    @Test
    public void run() throws Exception {
        addGoogleAccount("player@example.com", "108200", "ya29.example-token");
        TestSupport.game();
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();

        PPActivity consent = next(game, PPActivity.class).get();
        WebView web = (WebView) TestSupport.content(consent);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "brareno://closeview?link=agree&isNight=N");
        finish(game, consent);

        PPActivity login = next(game, PPActivity.class).get();
        TestSupport.await(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        chooseAccount(login);
        TestSupport.await(() -> login.isFinishing());
        finish(game, login);
    }
}
