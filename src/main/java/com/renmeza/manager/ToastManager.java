/*
 * A call from a background thread is posted to the main looper and run again there. On the main
 * thread, the previous toast is cancelled before a new short one is built and shown.
 */
package com.renmeza.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Shows short toasts from any thread; a new toast replaces the one still showing.
 */
public class ToastManager {
    private static Toast mToast;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(final Context context, final String msg) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    show(context, msg);
                }
            });
            return;
        }
        if (mToast != null) {
            mToast.cancel();
        }
        // The application context keeps the static toast from holding on to an activity after it
        // is destroyed.
        mToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        mToast.show();
    }
}
