/*
 * Error codes the SDK reports itself, each carrying its number.
 */
package com.brareno.network.exception.model;

public enum ErrorCode {
    API_ERR_UNKNOWN(9999);

    public final int code;

    ErrorCode(int code) {
        this.code = code;
    }
}
