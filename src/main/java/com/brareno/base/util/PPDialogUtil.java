package com.brareno.base.util;

import android.content.Context;
import android.content.DialogInterface;

import com.brareno.R;
import com.brareno.base.dialog.PPConfirmDialog;

public class PPDialogUtil {

    /**
     * A message with one confirm button.
     */
    public static PPConfirmDialog makeConfirmDialog(Context context, String message) {
        PPConfirmDialog dialog = new PPConfirmDialog(context);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    /**
     * A message with the given positive button and a cancel button; both report to listener.
     */
    public static PPConfirmDialog makeConfirmWithCancelDialog(Context context, String message, int positiveText,
                                                              DialogInterface.OnClickListener listener) {
        PPConfirmDialog dialog = new PPConfirmDialog(context);
        dialog.setMessage(message);
        dialog.setPositiveButtonText(positiveText);
        dialog.setNegativeButtonText(R.string.pp_btn_cancel);
        dialog.setOnClickListener(listener);
        dialog.show();
        return dialog;
    }
}
