// Plain stand-in for ShareSDK's SinaWeibo platform: its user data keys.
package cn.sharesdk.sina.weibo;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }

    @Override
    protected HashMap<String, Object> userInfo(String id, String name) {
        // SinaWeibo's profile fields are fixed here instead of the account's own values.
        HashMap<String, Object> info = new HashMap<>();
        info.put("idstr", id);
        info.put("verified_contact_name", name);
        info.put("gender", "n");
        return info;
    }
}
