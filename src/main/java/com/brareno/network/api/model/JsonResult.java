package com.brareno.network.api.model;

/**
 * The server's envelope: code 0 with data, or an error code with its message.
 */
public class JsonResult<T> {
    private int code;
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
