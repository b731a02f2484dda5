package com.brareno.base.exception;

/**
 * The user closed or refused a step.
 */
public class PPCancelException extends PPException {

    public PPCancelException() {
        super(-1);
    }

    public PPCancelException(String message) {
        super(-1, message);
    }
}
