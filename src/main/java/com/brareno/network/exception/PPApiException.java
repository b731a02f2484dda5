package com.brareno.network.exception;

import com.brareno.base.exception.PPException;

/**
 * The server answered with an error code and its detail message.
 */
public class PPApiException extends PPException {
    private final String errorMessageDetail;

    public PPApiException(int code, String errorMessageDetail) {
        super(code, errorMessageDetail);
        this.errorMessageDetail = errorMessageDetail;
    }

    public String getErrorMessageDetail() {
        return errorMessageDetail;
    }
}
