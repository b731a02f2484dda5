package com.brareno.base.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.brareno.R;

/**
 * A message with a positive button (confirm unless set) and, when its text is set, a negative one.
 * Both buttons report to the one click listener, with which = BUTTON_POSITIVE or BUTTON_NEGATIVE.
 */
public class PPConfirmDialog extends AlertDialog {
    private int positiveButtonText = R.string.pp_btn_confirm;
    private int negativeButtonText;
    private int positiveButtonBackground;
    private DialogInterface.OnClickListener onClickListener;

    public PPConfirmDialog(Context context) {
        super(context);
    }

    public void setPositiveButtonText(int textRes) {
        positiveButtonText = textRes;
    }

    public void setNegativeButtonText(int textRes) {
        negativeButtonText = textRes;
    }

    public void setPositiveButtonBackground(int drawableRes) {
        positiveButtonBackground = drawableRes;
    }

    public void setOnClickListener(DialogInterface.OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    public void show() {
        setButton(BUTTON_POSITIVE, getContext().getString(positiveButtonText), onClickListener);
        if (negativeButtonText != 0) {
            setButton(BUTTON_NEGATIVE, getContext().getString(negativeButtonText), onClickListener);
        }
        super.show();
        if (positiveButtonBackground != 0) {
            getButton(BUTTON_POSITIVE).setBackgroundResource(positiveButtonBackground);
        }
    }
}
