// Plain stand-in for the Qualcomm GAIA client's requests: a request for RequestManager, with the listener told of its outcome (may be null).
package com.qualcomm.qti.gaiaclient.core.requests.core;

public abstract class Request {
    private final RequestListener<Void, Void, Void> listener;

    protected Request(RequestListener<Void, Void, Void> listener) {
        this.listener = listener;
    }

    public RequestListener<Void, Void, Void> getListener() {
        return listener;
    }
}
