package com.brareno.base.manager;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;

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
     * isForce and rationale are accepted for the callers' sake; the system's dialog is shown as it
     * is.
     */
    public static void grantPermissions(Activity activity, String[] permissions, boolean isForce, String rationale,
                                        PPCallback<Void> callback) {
        List<String> missing = new ArrayList<String>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }

        if (missing.isEmpty()) {
            callback.onSuccess(null);
        } else {
            pendingCallback = callback;
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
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
