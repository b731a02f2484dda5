package com.brareno.base.callback;

import com.brareno.base.exception.PPException;

/**
 * Result of an SDK call. Only onSuccess must be implemented; the other steps do nothing by default.
 */
public abstract class PPCallback<T> {

    public abstract void onSuccess(T result);

    public void onFail(PPException e) {
    }

    public void onPrepare() {
    }

    public void onComplete() {
    }
}
