// Plain stand-in for ShareSDK's Platform: signs in without a service; showUser answers the listener on the main looper with a stable user of this platform (id and name derived from the platform name).
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform {
    private static final int ACTION_USER_INFO = 8;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mName;
    private PlatformActionListener mListener;

    protected Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /** The user data as this platform names it. */
    protected abstract HashMap<String, Object> userInfo(String id, String name);

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    /** There is no client app to hand the sign-in to. */
    public void SSOSetting(boolean disabled) {
    }

    /** The stand-in keeps no account. */
    public void removeAccount(boolean removeCookie) {
    }

    public void showUser(String account) {
        final String id = "1" + (mName.hashCode() & 0x7fffffff);
        final HashMap<String, Object> info = userInfo(id, mName + " user");
        mHandler.post(() -> {
            PlatformActionListener listener = mListener;
            if (listener != null) {
                listener.onComplete(this, ACTION_USER_INFO, info);
            }
        });
    }
}
