/*
 * Runs a two-step phone number change inside a PPTaskDialog. The user enters a number and presses
 * Send, which requests an SMS auth code; on success the view switches to a code entry section with
 * a three-minute countdown on the Confirm button. Confirm posts the entered code: a result of 1
 * dismisses the dialog and passes the phone number to the caller's callback, and any other result
 * shows a warning. An SMS receiver registered in the constructor fills in the code while the code
 * section is visible. The countdown running out or the title bar's back image returns the dialog
 * to number entry, and dismiss unregisters the receiver and stops the timer.
 */
package com.brareno.member.dialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.telephony.SmsMessage;
import android.text.InputFilter;
import android.text.InputType;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brareno.R;
import com.brareno.auth.util.PPSmsUtil;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.dialog.PPCallbackDialog;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;
import com.brareno.member.PPMemberError;
import com.brareno.member.api.PPAuthApi;
import com.brareno.member.widget.PPEditItem;

import java.util.Timer;
import java.util.TimerTask;

public class PPProfilePhoneDialog extends PPTaskDialog<Boolean> {

  private static PPLogger logger = PPLoggerFactory.getLogger(PPProfilePhoneDialog.class);

  /**
   * Three minutes in milliseconds (180000), the starting value of expireTime each time a code is
   * sent.
   */
  private static final int EXPIRE_TIMER = 3 * 60 * 1000;
  /**
   * Remaining milliseconds. The countdown lowers it by 1000 per tick, only inside the Runnable
   * posted to the UI thread.
   */
  private long expireTime;  // TIMER TASK TIME

  private LinearLayout llPhone;
  private LinearLayout llCode;
  private LinearLayout llCodeWarn;
  private TextView tvCodeGuide;
  private PPEditItem editPhone;
  private PPEditItem editCode;

  private Button btnSend;
  private Button btnConfirm;

  /**
   * The caller's callback, kept here so a confirmed code can be reported as the phone number
   * String. The base class also receives it through super.
   */
  private final PPCallback<String> callback;

  /**
   * The timer and its task are created together in setExpireTime and cleared together in
   * stopTimer, so null means no countdown is running.
   */
  private Timer timer;
  private TimerTask timerTask;

  private BroadcastReceiver smsBroadcastReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {

      if (null == intent.getAction())
        return;

      // Ignores other actions and any SMS that arrives before a code has been requested, that is
      // while the code section is hidden or the views are not yet created.
      if (!intent.getAction().equals(PPSmsUtil.SMS_RECEIVED_ACTION) || llCode == null
          || llCode.getVisibility() != View.VISIBLE) {
        return;
      }

      SmsMessage[] smsMessage = PPSmsUtil.getMessagesFromIntent(intent);

      for (SmsMessage smsMsg : smsMessage) {
        String message = smsMsg.getMessageBody();
        logger.d("sms receive message : " + message);
        try {
          // The four characters right after the fixed marker are taken as the code. For a body
          // with the marker followed by "1234 ...", the field receives "1234".
          String searchWord = "인증번호: ";
          int searchIndex = message.indexOf(searchWord);
          if (-1 != searchIndex) {
            searchIndex += searchWord.length();
            // substring throws if fewer than four characters follow the marker; the catch logs
            // this and the loop moves on to the next message part. The break stops at the first
            // match.
            editCode.getEdit().setText(message.substring(searchIndex, searchIndex + 4));
            break;
          }
        } catch (Exception e) {
          logger.e("smsBroadcastReceiver Exception", e);
        }
      }
    }
  };

  public PPProfilePhoneDialog(Context context, PPCallback<String> callback) {
    super(context, callback);
    // The receiver is registered here and unregistered in dismiss, so its lifetime matches the
    // dialog's.
    context.registerReceiver(smsBroadcastReceiver, new IntentFilter(PPSmsUtil.SMS_RECEIVED_ACTION));
    this.callback = callback;
  }

  @Override
  protected String getTitle() {
    return getContext().getString(R.string.pp_phone_change);
  }

  @Override
  protected int getContentLayout() {
    return R.layout.pp_dialog_phone;
  }

  @Override
  protected AsyncTask<?, ?, ?> getTask() {
    // This is the request sent when Send is pressed, built from the current number; its result is
    // reported to the inherited ppCallback.
    return PPAuthApi.requestPhoneAuthCode(editPhone.getEditValue(), ppCallback);
  }

  @Override
  protected void onCreateView() {
    llPhone = (LinearLayout) findViewById(R.id.pp_ll_phone);
    llCode = (LinearLayout) findViewById(R.id.pp_ll_code);
    llCodeWarn = (LinearLayout) findViewById(R.id.pp_ll_code_warn);
    tvCodeGuide = (TextView) findViewById(R.id.pp_tv_code_guide);
    editPhone = (PPEditItem) findViewById(R.id.pp_edit_phone);
    editCode = (PPEditItem) findViewById(R.id.pp_edit_code);

    editPhone.getEdit().setInputType(InputType.TYPE_CLASS_PHONE);
    editCode.getEdit().setInputType(InputType.TYPE_CLASS_NUMBER);
    editCode.getEdit().setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });

    // This listener and the next one read btnSend and btnConfirm, which are assigned only further
    // down. That works because the listeners run later, on an IME Done action.
    editPhone.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          btnSend.performClick();
          handled = true;
        }
        return handled;
      }
    });

    editCode.getEdit().setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          btnConfirm.performClick();
          handled = true;
        }
        return handled;
      }
    });

    btnSend = (Button) findViewById(R.id.pp_btn_send);
    btnConfirm = (Button) findViewById(R.id.pp_btn_confirm);

    btnSend.setOnClickListener(this);
    btnConfirm.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.pp_btn_send) {
      // A number shorter than three characters is ignored without feedback, and the same minimum
      // applies to the code below.
      if (editPhone.getEditValue().length() >= 3) {
        onTaskLoad();
      }
    } else if (v.getId() == R.id.pp_btn_confirm) {
      if (editCode.getEditValue().length() >= 3) {
        // The local name shadows the callback field, which is why the qualified
        // PPProfilePhoneDialog.this.callback is used inside.
        PPCallbackDialog<Integer> callback = new PPCallbackDialog<Integer>(getContext(), null) {
          @Override
          public void onSuccess(Integer value) {
            // Only 1 counts as a matching code; any other value, for example 0, keeps the dialog
            // open and reveals the warning row.
            if (value != 1) {
              llCodeWarn.setVisibility(View.VISIBLE);
            } else {
              PPProfilePhoneDialog.this.dismiss();
              PPProfilePhoneDialog.this.callback.onSuccess(editPhone.getEditValue());
            }
          }

          @Override
          public void onFail(PPException e) {
            PPMemberError.showErrorDialog(PPProfilePhoneDialog.this.getContext(), e);
          }
        };

        // The confirm request is started here, and the task it returns is attached to the callback
        // dialog with setTask.
        callback.setTask(PPAuthApi.requestPhoneAuthCodeConfirm(editCode.getEditValue(), callback));
      }
    } else {
      // Any other view falls back to the base class's click handling.
      super.onClick(v);
    }
  }

  /**
   * Restores number entry: it resets the title, removes the back image listener, hides the code
   * section and stops the countdown.
   */
  private void backPhoneNumber() {
    mBarTitle.setTitle(getContext().getString(R.string.pp_phone_change));
    mBarTitle.setPrevImageListener(null);
    llPhone.setVisibility(View.VISIBLE);
    llCode.setVisibility(View.GONE);
    stopTimer();
  }

  /**
   * 일정 타임예 업데이트 되며 "인증하기" UIX를 갱신한다.
   */
  private void setExpireTime() {
    // Cancels any previous countdown first, so sending a code again does not leave two timers
    // ticking.
    stopTimer();

    expireTime = EXPIRE_TIMER;
    timerTask = new TimerTask() {

      @Override
      public void run() {
        // A TimerTask runs on the Timer's background thread, so view updates are posted to the UI
        // thread. Without an Activity there is no way to post them, so the countdown is stopped
        // instead.
        if (mContext instanceof Activity) {
          ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {

              // The first tick, at delay 0, gives 179000, shown as "2:59". Tick 180 gives 0, shown
              // as "0:00", and tick 181 gives -1000 and returns to number entry.
              expireTime -= DateUtils.SECOND_IN_MILLIS;

              // 시간이 만료 되면 다시 휴대 전화 번호 입력 화면으로 돌아간다.
              if (expireTime < 0L) {
                backPhoneNumber();
              } else {
                String strDate = mContext.getString(R.string.pp_btn_confirm) + " ("
                    + DateFormat.format("m:ss", expireTime) + ")";
                btnConfirm.setText(strDate);
              }
            }
          });
        } else {
          stopTimer();
        }
      }
    };

    timer = new Timer();
    // The task runs at once and then every 1000 ms at a fixed rate.
    timer.scheduleAtFixedRate(timerTask, 0, DateUtils.SECOND_IN_MILLIS);
  }

  private void stopTimer() {
    if (timerTask != null) {
      timerTask.cancel();
      timerTask = null;
    }

    if (timer != null) {
      timer.cancel();
      // purge drops cancelled tasks from the queue. The fields are then nulled, so a later
      // stopTimer call does nothing.
      timer.purge();
      timer = null;
    }
  }

  @Override
  protected void onSuccess(Boolean value) {
    llPhone.setVisibility(View.GONE);
    mBarTitle.setTitle(getContext().getString(R.string.pp_phone_auth_code_insert));
    mBarTitle.setPrevImageListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        backPhoneNumber();
      }
    });
    tvCodeGuide.setText(mContext.getString(R.string.pp_phone_auth_code_guide, editPhone.getEditValue()));
    editCode.getEdit().setText("");
    llCodeWarn.setVisibility(View.GONE);
    llCode.setVisibility(View.VISIBLE);

    editCode.getEdit().requestFocus();
    btnConfirm.setText(R.string.pp_btn_confirm);

    setExpireTime();
  }

  @Override
  protected void onFail(PPException e) {
    PPMemberError.showErrorDialog(getContext(), e);
  }

  @Override
  public void dismiss() {
    mContext.unregisterReceiver(smsBroadcastReceiver);
    stopTimer();
    super.dismiss();
  }

}
