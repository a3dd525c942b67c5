// Plain stand-in for ShareSDK's Facebook platform: its user data keys.
package cn.sharesdk.facebook;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;

/**
 * Facebook's picture URL is empty here, where a real sign-in gives the profile image address.
 */
public class Facebook extends Platform {
    public static final String NAME = "Facebook";

    public Facebook() {
        super(NAME);
    }

    @Override
    protected HashMap<String, Object> userInfo(String id, String name) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("url", "");
        HashMap<String, Object> picture = new HashMap<>();
        picture.put("data", data);
        HashMap<String, Object> info = new HashMap<>();
        info.put("id", id);
        info.put("name", name);
        info.put("picture", picture);
        return info;
    }
}
