package com.renmeza.earphonesetup.ota.qcc3046.repository;

import android.support.annotation.Nullable;

/**
 * A value published by a repository: its data, its status and, for an error, the reason.
 */
public class Result<T, E> {
    private final T data;
    private final E reason;
    private final ResultStatus status;

    private Result(@Nullable T data, @Nullable E reason, ResultStatus status) {
        this.data = data;
        this.reason = reason;
        this.status = status;
    }

    public static <T, E> Result<T, E> success(@Nullable T data) {
        return new Result<>(data, null, ResultStatus.SUCCESS);
    }

    /**
     * The data is the last value known before the error, if any.
     */
    public static <T, E> Result<T, E> error(@Nullable T data, E reason) {
        return new Result<>(data, reason, ResultStatus.ERROR);
    }

    public static <T, E> Result<T, E> inProgress(@Nullable T data) {
        return new Result<>(data, null, ResultStatus.IN_PROGRESS);
    }

    public @Nullable T getData() {
        return data;
    }

    public @Nullable E getReason() {
        return reason;
    }

    public ResultStatus getStatus() {
        return status;
    }
}
