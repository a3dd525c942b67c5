// Plain stand-in for MobPush: there is no push service; the alias is only logged.
package com.mob.pushsdk;

import android.util.Log;

public final class MobPush {
    public static void setAlias(String alias) {
        Log.i("MobPush", "alias " + alias);
    }
}
