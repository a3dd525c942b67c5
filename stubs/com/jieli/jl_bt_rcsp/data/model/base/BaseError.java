// Plain stand-in for the JieLi RCSP SDK's BaseError: an error code and message.
package com.jieli.jl_bt_rcsp.data.model.base;

public class BaseError {
    private final int code;
    private final String message;

    public BaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
