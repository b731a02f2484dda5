/*
 * Robolectric tests of PPProfilePhoneDialog. The dialog's phone-number step sends a code request
 * to the stub server, then switches to a code step with a countdown. A received SMS can fill the
 * code. A correct code returns the number and closes the dialog, while a wrong code, the title
 * bar's back button or expiry keeps or returns the user to the number step. Each test logs in and
 * shows a fresh dialog in setUp.
 */
package com.brareno;

import static com.brareno.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brareno.TestSupport.GameActivity;
import com.brareno.TestSupport.Result;
import com.brareno.member.dialog.PPProfilePhoneDialog;
import com.brareno.member.widget.PPEditItem;
import com.brareno.stub.ApiServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PhoneDialogTest {
    private static final String PHONE = "01012345678";
    /**
     * Receives the verified number when the dialog succeeds.
     */
    private final Result<String> result = new Result<>();
    private GameActivity game;
    private PPProfilePhoneDialog dialog;

    @Before
    public void setUp() throws Exception {
        game = TestSupport.game();
        TestSupport.login();
        dialog = new PPProfilePhoneDialog(game, result);
        dialog.show();
    }

    private <V extends View> V view(int id) {
        return dialog.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Idling runs UI updates posted by the click handlers.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void sendCode() {
        ((PPEditItem) view(R.id.pp_edit_phone)).getEdit().setText(PHONE);
        click(R.id.pp_btn_send);
        // The code step appears only after the server answers, so this polls for it.
        await(() -> view(R.id.pp_ll_code).getVisibility() == View.VISIBLE);
    }

    private String code() {
        return ((PPEditItem) view(R.id.pp_edit_code)).getEditValue();
    }

    @Test
    public void changesTheNumberWithTheTextedCode() throws Exception {
        ((PPEditItem) view(R.id.pp_edit_phone)).getEdit().setText("01");
        click(R.id.pp_btn_send);
        // The wait gives a rejected number time to show any change, so the assert below is not
        // passing early.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, view(R.id.pp_ll_phone).getVisibility());

        sendCode();
        assertEquals(game.getString(R.string.pp_phone_auth_code_guide, PHONE), ((TextView) view(R.id.pp_tv_code_guide)).getText().toString());
        // The confirm label counts down from 2:59 once the code is sent.
        await(() -> ((TextView) view(R.id.pp_btn_confirm)).getText().toString().equals("확인 (2:59)"));

        // An SMS broadcast built from the stub's last message to this number is expected to fill
        // the code field automatically.
        game.sendBroadcast(TestSupport.sms(ApiServerStub.start().lastSms(PHONE)));
        shadowOf(Looper.getMainLooper()).idle();
        // The filled code must be four characters and appear in the message text.
        assertEquals(4, code().length());
        assertTrue(ApiServerStub.start().lastSms(PHONE).contains(code()));

        click(R.id.pp_btn_confirm);
        await(result);
        assertEquals(PHONE, result.value);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void wrongCodeWarnsAndBackReturnsToTheNumber() {
        sendCode();
        ((PPEditItem) view(R.id.pp_edit_code)).getEdit().setText("0000");
        click(R.id.pp_btn_confirm);
        await(() -> view(R.id.pp_ll_code_warn).getVisibility() == View.VISIBLE);
        // A wrong code shows the warning but neither completes the result nor closes the dialog.
        assertTrue(dialog.isShowing() && !result.done);

        // The title bar's previous button.
        ((ViewGroup) ((ViewGroup) view(R.id.pp_ll_phone).getParent().getParent()).getChildAt(0)).getChildAt(0).performClick();
        assertEquals(View.VISIBLE, view(R.id.pp_ll_phone).getVisibility());
        assertEquals(View.GONE, view(R.id.pp_ll_code).getVisibility());
    }

    @Test
    public void expiryReturnsToTheNumber() throws Exception {
        sendCode();
        Field expireTime = PPProfilePhoneDialog.class.getDeclaredField("expireTime");
        expireTime.setAccessible(true);
        // Setting the private expireTime field to 1000 is expected to make the countdown return
        // the dialog to the number step.
        expireTime.setLong(dialog, 1000);
        await(() -> view(R.id.pp_ll_code).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, view(R.id.pp_ll_phone).getVisibility());
    }

    @Test
    public void serverErrorShowsTheErrorDialog() {
        ApiServerStub.stop();
        ((PPEditItem) view(R.id.pp_edit_phone)).getEdit().setText(PHONE);
        click(R.id.pp_btn_send);
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // After the error dialog appears, the number step is still the visible one.
        assertEquals(View.VISIBLE, view(R.id.pp_ll_phone).getVisibility());
    }
}
