package com.brareno.base.exception;

/**
 * A library or setting that a call needs is missing.
 */
public class PPInitException extends PPException {

    public PPInitException(String message) {
        super(-1, message);
    }
}
