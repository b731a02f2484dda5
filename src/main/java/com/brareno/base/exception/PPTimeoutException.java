package com.brareno.base.exception;

/**
 * The server did not answer in time.
 */
public class PPTimeoutException extends PPException {

    public PPTimeoutException() {
        super(-1, "timeout");
    }
}
