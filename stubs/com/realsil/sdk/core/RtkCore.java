// Plain stand-in for the Realsil SDK's RtkCore: there is no Realtek stack to start; only logs when asked to.
package com.realsil.sdk.core;

import android.content.Context;
import android.util.Log;

public final class RtkCore {
    public static void initialize(Context context, RtkConfigure configure) {
        if (configure.isPrintLog()) {
            Log.i(configure.getLogTag(), "RtkCore initialized");
        }
    }
}
