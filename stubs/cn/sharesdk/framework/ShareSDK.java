// Plain stand-in for ShareSDK's entry point: gives the stand-in platforms by name; shows no sign-in page, so it needs no activity.
package cn.sharesdk.framework;

import android.app.Activity;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

public final class ShareSDK {
    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        }
        if (SinaWeibo.NAME.equals(name)) {
            return new SinaWeibo();
        }
        if (Facebook.NAME.equals(name)) {
            return new Facebook();
        }
        return null;
    }

    public static void setActivity(Activity activity) {
    }
}
