/*
 * Robolectric tests of the signup screen (PPSignupFragment). The screen is opened in a PPActivity
 * and filled with an email, a password and the consent boxes. Submitting it must log the SDK in
 * and store the consents. An existing login on the device leads to the merge confirmation screen
 * instead. Field checks and the all-agree checkbox are also tested. Each test gets a fresh email,
 * so every signup creates a new account on the stub server.
 */
package com.brareno;

import static com.brareno.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brareno.TestSupport.GameActivity;
import com.brareno.TestSupport.Result;
import com.brareno.auth.PPAuth;
import com.brareno.auth.internal.PPAuthImpl;
import com.brareno.auth.request.api.model.LoginResult;
import com.brareno.eula.PPEula;
import com.brareno.eula.PPEulaConfig;
import com.brareno.member.fragment.PPMergeConfirmFragment;
import com.brareno.member.fragment.login.PPSignupFragment;
import com.brareno.member.widget.PPEditItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class SignupTest {
    private final String email = UUID.randomUUID() + "@example.com";
    /**
     * Receives the login result when the page finishes.
     */
    private final Result<LoginResult> result = new Result<>();
    private GameActivity game;
    private PPActivity page;

    @Before
    public void setUp() throws Exception {
        game = TestSupport.game();
    }

    private void open() {
        // Each call opens a new page and replaces the one held in page.
        page = TestSupport.open(game, PPSignupFragment.class, null, result);
    }

    private <V extends View> V view(int id) {
        return page.findViewById(id);
    }

    private void type(int id, String text) {
        ((PPEditItem) view(id)).getEdit().setText(text);
        // Idling lets text watchers run their checks before views are read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void submit() {
        view(R.id.pp_btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void fill() {
        open();
        type(R.id.pp_edit_id, email);
        type(R.id.pp_edit_pw, "abcd1234");
        ((CheckBox) view(R.id.pp_cb_all)).setChecked(true);
    }

    @Test
    public void signupStoresTheConsentsAndLogsIn() {
        fill();
        submit();
        TestSupport.await(page::isFinishing);
        TestSupport.finish(game, page);
        // The returned token must equal the SDK's own, so signup logged in.
        assertEquals(((PPAuthImpl) PPAuth.Factory.getInstance()).getAccessToken(), result.value.getAccessToken());
        // The consent boxes must be saved as the mobile service and advertising policy answers.
        assertTrue(PPEula.Factory.getInstance().isMobileServicePolicy() && PPEula.Factory.getInstance().isAdvertiseTerm());
    }

    @Test
    public void anAccountWithAppsOnTheDeviceShowsTheMergeScreen() {
        // Being logged in first puts an account on the device, which turns the new signup into a
        // merge question.
        TestSupport.login();
        fill();
        submit();
        await(() -> page.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof PPMergeConfirmFragment);
        TextView message = (TextView) ((android.view.ViewGroup) TestSupport.content(page)).getChildAt(0);
        // The merge message must name the new email and app 1207. Clicking the second child
        // accepts the merge.
        assertTrue(message.getText().toString().contains(email) && message.getText().toString().contains("1207"));
        ((android.view.ViewGroup) TestSupport.content(page)).getChildAt(1).performClick();
        TestSupport.finish(game, page);
        assertEquals(((PPAuthImpl) PPAuth.Factory.getInstance()).getAccessToken(), result.value.getAccessToken());
    }

    @Test
    public void fieldChecks() {
        open();
        type(R.id.pp_edit_id, "not-an-email");
        assertEquals(View.VISIBLE, view(R.id.pp_ll_signup_email_warn).getVisibility());
        type(R.id.pp_edit_id, email);
        assertEquals(View.GONE, view(R.id.pp_ll_signup_email_warn).getVisibility());
        type(R.id.pp_edit_pw, "short");
        assertEquals(View.VISIBLE, view(R.id.pp_ll_signup_pass_warn).getVisibility());
        submit();
        // While a field warning shows, submit does nothing and no dialog appears.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        type(R.id.pp_edit_pw, "abcd1234");
        assertEquals(View.GONE, view(R.id.pp_ll_signup_pass_warn).getVisibility());
        submit();
        // Valid fields with no consents give a dialog naming the mobile service term, and the page
        // stays open.
        assertEquals(page.getString(R.string.pp_pmang_eula_not_check_msg, page.getString(R.string.pp_eula_mobile_service)),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(page.isFinishing());

        // The account exists now: the email check shows the server's answer.
        fill();
        submit();
        type(R.id.pp_edit_id, email);
        await(() -> view(R.id.pp_ll_signup_email_warn).getVisibility() == View.VISIBLE);
        assertEquals("이미 사용 중인 이메일입니다.", ((TextView) view(R.id.pp_tv_email_warn)).getText().toString());
    }

    @Test
    public void agreeAllFollowsTheBoxes() {
        open();
        CheckBox all = view(R.id.pp_cb_all);
        CheckBox pmang = view(R.id.pp_cb_pmang);
        all.setChecked(true);
        // All checks the required boxes but not marketing night, which stays hidden while the
        // night option is off.
        assertTrue(pmang.isChecked() && ((CheckBox) view(R.id.pp_cb_privacy)).isChecked());
        assertFalse(((CheckBox) view(R.id.pp_cb_marketing_night)).isChecked());
        assertEquals(View.GONE, view(R.id.pp_ll_marketing_night).getVisibility());
        pmang.setChecked(false);
        // Clearing any required box clears all, and checking it again restores all.
        assertFalse(all.isChecked());
        pmang.setChecked(true);
        assertTrue(all.isChecked());

        PPEulaConfig.setUseMarketingNight(true);
        // The page is reopened so it reads the changed night option.
        open();
        ((CheckBox) view(R.id.pp_cb_mobile_service)).setChecked(true);
        ((CheckBox) view(R.id.pp_cb_pmang)).setChecked(true);
        ((CheckBox) view(R.id.pp_cb_privacy)).setChecked(true);
        // With the night option on, all stays unchecked until the night box is checked as well.
        assertFalse(((CheckBox) view(R.id.pp_cb_all)).isChecked());
        ((CheckBox) view(R.id.pp_cb_marketing_night)).setChecked(true);
        assertTrue(((CheckBox) view(R.id.pp_cb_all)).isChecked());
    }
}
