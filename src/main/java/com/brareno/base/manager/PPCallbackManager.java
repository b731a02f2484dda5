package com.brareno.base.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brareno.base.callback.PPCallback;
import com.brareno.base.exception.PPException;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the callbacks of the SDK's screens under the request codes they are started with. The game
 * forwards every onActivityResult of its Activity to onActivityResult here.
 */
public class PPCallbackManager {
    // Request codes stay within 16 bits, as a support FragmentActivity requires.
    private static final int FIRST_REQUEST_CODE = 0x5000;
    private static final int LAST_REQUEST_CODE = 0xffff;

    private static final Map<Integer, PPCallback<?>> callbacks = new HashMap<Integer, PPCallback<?>>();
    private static int nextRequestCode = FIRST_REQUEST_CODE;

    public static synchronized int registerCallback(PPCallback<?> callback) {
        int requestCode = nextRequestCode;
        nextRequestCode = requestCode == LAST_REQUEST_CODE ? FIRST_REQUEST_CODE : requestCode + 1;
        callbacks.put(requestCode, callback);
        return requestCode;
    }

    /**
     * RESULT_OK hands the "value" extra to onSuccess, any other result the "exception" extra to
     * onFail. Returns false when the request code is not the SDK's.
     */
    @SuppressWarnings({"unchecked", "deprecation"})
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        PPCallback<Object> callback;
        synchronized (PPCallbackManager.class) {
            callback = (PPCallback<Object>) callbacks.remove(requestCode);
        }
        if (callback == null) {
            return false;
        }

        Bundle extras = data == null ? null : data.getExtras();
        callback.onComplete();
        if (resultCode == Activity.RESULT_OK) {
            callback.onSuccess(extras == null ? null : extras.get("value"));
        } else {
            callback.onFail(extras == null ? null : (PPException) extras.getSerializable("exception"));
        }
        return true;
    }
}
