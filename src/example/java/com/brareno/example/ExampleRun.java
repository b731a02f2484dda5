/*
 * Plays the example under Robolectric: it adds a Google account, launches ExampleGameActivity,
 * agrees on the consent page, and then picks the account on the login screen. Each PPActivity is
 * finished back into the game before the next one is fetched.
 */
package com.brareno.example;

import static com.brareno.TestSupport.finish;
import static com.brareno.TestSupport.next;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.brareno.PPActivity;
import com.brareno.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Runs the example, playing the user: the consent page's agree link, then the account choice. */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() throws Exception {
        // The account must exist before the game starts, because the login follows right after
        // consent.
        TestSupport.addGoogleAccount("player@example.com", "108200", "ya29.example-token");
        TestSupport.game();
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();

        PPActivity consent = next(game, PPActivity.class).get();
        WebView web = (WebView) TestSupport.content(consent);
        // Feeds the agree link straight to the page's WebViewClient, as if the page had navigated
        // there.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "brareno://closeview?link=agree&isNight=N");
        finish(game, consent);

        PPActivity login = next(game, PPActivity.class).get();
        // The account can only be chosen once the login screen has started an activity for result.
        TestSupport.await(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        TestSupport.chooseAccount(login);
        TestSupport.await(() -> login.isFinishing());
        finish(game, login);
    }
}
