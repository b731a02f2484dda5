/*
 * Wraps SMS reading and sending. getMessagesFromIntent decodes an incoming-SMS broadcast into
 * SmsMessage objects. sendMessage sends one text and reports the outcome through a receiver
 * registered before sending; that receiver is removed on the first sent-status broadcast or when
 * sending throws.
 */
package com.brareno.auth.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.logger.PPLogger;
import com.brareno.base.logger.PPLoggerFactory;

import java.util.Locale;

public class PPSmsUtil {
    /**
     * This is the action the certification fragment filters on and checks again inside its
     * receiver.
     */
    public static final String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    /**
     * Private action carried by the sent-status PendingIntent, so only this class's receiver
     * reacts to it.
     */
    private static final String SMS_INVITATION_SENT_ACTION = "ACTION_SMS_INVITATION";

    private static PPLogger logger = PPLoggerFactory.getLogger(PPSmsUtil.class);

    public static SmsMessage[] getMessagesFromIntent(Intent intent) {
        SmsMessage[] msgs;

        // API 23 and above use the platform helper, and older versions decode each byte array in
        // the "pdus" extra one by one, which needs that extra to be present.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        } else {
            Object[] messages = (Object[]) intent.getSerializableExtra("pdus");
            int pduCount = messages.length;

            msgs = new SmsMessage[pduCount];

            for (int i = 0; i < pduCount; i++) {
                byte[] pdu = (byte[]) messages[i];
                msgs[i] = SmsMessage.createFromPdu(pdu);
            }
        }
        return msgs;
    }

    public static void sendMessage(final Activity activity, final String phoneNumber, final String message, final PPCallback<Void> callback) {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Unregistering first means the receiver handles exactly one sent-status broadcast
                // per send.
                activity.unregisterReceiver(this);
                logger.d("SmsManager result : %d", getResultCode());

                switch (getResultCode()) {
                    // RESULT_OK records the text in the sent-messages provider with its address
                    // and body before reporting success, and any other code fails with -1 and the
                    // numeric result in the message.
                    case Activity.RESULT_OK:
                        ContentValues values = new ContentValues();
                        values.put("address", phoneNumber);
                        values.put("body", message);
                        activity.getContentResolver().insert(Uri.parse("content://sms/sent"), values);
                        callback.onSuccess(null);
                        break;
                    default:
                        callback.onFail(new PPException(-1, String.format(Locale.getDefault(), "send sms fail, resultCode : %d", getResultCode())));
                        break;
                }
            }
        };

        activity.registerReceiver(broadcastReceiver, new IntentFilter(SMS_INVITATION_SENT_ACTION));

        try {
            // FLAG_ONE_SHOT with request code 0 lets the sent-status intent fire only once.
            PendingIntent sentIntent = PendingIntent.getBroadcast(activity, 0, new Intent(SMS_INVITATION_SENT_ACTION), PendingIntent.FLAG_ONE_SHOT);
            SmsManager.getDefault().sendTextMessage(phoneNumber, null, message, sentIntent, null);

        } catch (Exception e) {
            // A thrown send produces no status broadcast, so the receiver is removed here before
            // the failure is reported.
            activity.unregisterReceiver(broadcastReceiver);
            callback.onFail(new PPException(-1, e));
        }
    }
}
