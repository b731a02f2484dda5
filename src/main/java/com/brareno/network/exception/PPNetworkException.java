package com.brareno.network.exception;

import com.brareno.base.exception.PPException;

/**
 * The server could not be reached or read.
 */
public class PPNetworkException extends PPException {

    public PPNetworkException(Throwable cause) {
        super(-1, cause);
    }
}
