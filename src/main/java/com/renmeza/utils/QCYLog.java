package com.renmeza.utils;

import android.util.Log;

/**
 * A per-class logger: when enabled, messages go to logcat and to LogToFile; when disabled they
 * are dropped.
 */
public class QCYLog {
    private final String tag;
    private final boolean enabled;

    public QCYLog(String tag, boolean enabled) {
        this.tag = tag;
        this.enabled = enabled;
    }

    public void e(String msg) {
        e(tag, msg);
    }

    public void e(String tag, String msg) {
        if (!enabled) {
            return;
        }
        Log.e(tag, msg);
        LogToFile.e(tag, msg);
    }
}
