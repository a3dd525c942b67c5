// Plain stand-in for ShareSDK's Wechat platform: its user data keys.
package cn.sharesdk.wechat.friends;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    public Wechat() {
        super(NAME);
    }

    @Override
    protected HashMap<String, Object> userInfo(String id, String name) {
        // WeChat's sex, city and headimgurl are fixed placeholders here, not the account's
        // profile.
        HashMap<String, Object> info = new HashMap<>();
        info.put("unionid", id);
        info.put("nickname", name);
        info.put("sex", 0);
        info.put("city", "");
        info.put("headimgurl", "");
        return info;
    }
}
