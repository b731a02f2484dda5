package com.brareno.base.exception;

/**
 * SDK failure with a code. It is Serializable, so it travels in an Intent's "exception" extra.
 */
public class PPException extends Exception {

    private final int code;

    public PPException(int code) {
        this.code = code;
    }

    public PPException(int code, String message) {
        super(message);
        this.code = code;
    }

    public PPException(int code, Throwable cause) {
        super(cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
