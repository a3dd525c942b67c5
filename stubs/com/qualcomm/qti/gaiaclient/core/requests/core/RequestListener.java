// Plain stand-in for the Qualcomm GAIA client's RequestListener: the outcome of a request.
package com.qualcomm.qti.gaiaclient.core.requests.core;

public interface RequestListener<P, R, E> {
    void onProgress(P progress);

    void onComplete(R result);

    void onError(E error);
}
