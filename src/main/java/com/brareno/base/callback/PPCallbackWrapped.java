package com.brareno.base.callback;

import com.brareno.base.exception.PPException;

/**
 * Wraps an original callback that expects T while this one receives R. Failure, prepare and
 * complete pass through to the original.
 */
public class PPCallbackWrapped<T, R> extends PPCallback<R> {

    protected final PPCallback<T> mOriginal;

    public PPCallbackWrapped(PPCallback<T> original) {
        mOriginal = original;
    }

    /**
     * An R is not a T, so by default the original only learns that the call succeeded.
     */
    @Override
    public void onSuccess(R result) {
        onOriginalSuccess(null);
    }

    public void onOriginalSuccess(T result) {
        mOriginal.onSuccess(result);
    }

    @Override
    public void onFail(PPException e) {
        mOriginal.onFail(e);
    }

    @Override
    public void onPrepare() {
        mOriginal.onPrepare();
    }

    @Override
    public void onComplete() {
        mOriginal.onComplete();
    }
}
