/*
 * States a Result can carry: done, running, or failed.
 */
package com.renmeza.earphonesetup.ota.qcc3046.repository;

public enum ResultStatus {
    SUCCESS,
    IN_PROGRESS,
    ERROR
}
