package com.brareno.member;

import android.content.Context;
import android.text.TextUtils;

import com.brareno.R;
import com.brareno.base.exception.PPException;
import com.brareno.base.util.PPDialogUtil;
import com.brareno.network.exception.PPApiException;

public class PPMemberError {

    /**
     * Shows the server's detail for an API error, else the failure's message, else a general one.
     */
    public static void showErrorDialog(Context context, PPException e) {
        String message = e instanceof PPApiException ? ((PPApiException) e).getErrorMessageDetail() : e.getMessage();
        if (TextUtils.isEmpty(message)) {
            message = context.getString(R.string.pp_error_unknown);
        }
        PPDialogUtil.makeConfirmDialog(context, message);
    }
}
