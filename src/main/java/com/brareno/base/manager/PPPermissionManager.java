package com.brareno.base.manager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.brareno.R;
import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;
import com.brareno.base.util.PPDialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. The answer reaches onRequestPermissionsResult through PPActivity.
 */
public class PPPermissionManager {
    private static final int REQUEST_CODE = 0x7070;

    private static PPCallback<Void> pendingCallback;

    /**
     * Succeeds at once when every permission is held, else asks the user for the missing ones.
     * Where Android says that one of them needs explaining, rationale is shown first: confirming
     * asks the system, cancelling is a refusal. isForce is accepted for the callers' sake.
     */
    public static void grantPermissions(final Activity activity, String[] permissions, boolean isForce, String rationale,
                                        PPCallback<Void> callback) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }

        if (missing.isEmpty()) {
            callback.onSuccess(null);
            return;
        }
        pendingCallback = callback;
        final String[] request = missing.toArray(new String[0]);
        boolean explain = false;
        for (String permission : request) {
            explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
        }

        if (explain) {
            PPDialogUtil.makeConfirmWithCancelDialog(activity, rationale, R.string.pp_btn_confirm,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                ActivityCompat.requestPermissions(activity, request, REQUEST_CODE);
                            } else {
                                onRequestPermissionsResult(REQUEST_CODE, request, new int[0]);
                            }
                        }
                    }).setCancelable(false);
        } else {
            ActivityCompat.requestPermissions(activity, request, REQUEST_CODE);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CODE || pendingCallback == null) {
            return;
        }
        PPCallback<Void> callback = pendingCallback;
        pendingCallback = null;

        // An empty answer means the request was interrupted, which is no grant either.
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            granted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }

        if (granted) {
            callback.onSuccess(null);
        } else {
            callback.onFail(new PPException(-1, "permission denied"));
        }
    }
}
