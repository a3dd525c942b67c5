package com.renmeza.earphonesetup.manager;

import com.google.gson.Gson;
import com.renmeza.earphonesetup.model.UserInfo;
import com.renmeza.utils.SPManager;

import org.json.JSONObject;

/**
 * The signed-in user. The stored copy is the user JSON under SPManager.SPKEY_USERINFO and the
 * token under SPManager.SPKEY_LOGINTOKEN: the login screens write them after a successful login,
 * and logout or account deletion empties them. setUserInfo only sets the copy in memory.
 */
public class UserManager {
    private static volatile UserManager instance;

    private UserInfo userInfo;

    public static UserManager getInstance() {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager();
                }
            }
        }
        return instance;
    }

    private UserManager() {
    }

    /**
     * Returns null when no user is stored. Otherwise the user in memory, read from the stored JSON
     * on first use.
     */
    public synchronized UserInfo getUserInfo() {
        String json = SPManager.getInstance().getStringValueFromSP(SPManager.SPKEY_USERINFO);
        if (json == null || json.isEmpty()) {
            // Logged out: the stored user was emptied, so the one in memory goes as well.
            userInfo = null;
        } else if (userInfo == null) {
            userInfo = new Gson().fromJson(json, UserInfo.class);
        }
        return userInfo;
    }

    public synchronized void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Keeps the user and token of a user/login answer under the keys they are read back from,
     * as LoginActivity does.
     */
    public void saveLogin(JSONObject answer) {
        JSONObject data = answer.optJSONObject("data");
        JSONObject user = data == null ? null : data.optJSONObject("userInfo");
        if (user == null) {
            return;
        }
        UserInfo info = new Gson().fromJson(user.toString(), UserInfo.class);
        setUserInfo(info);
        SPManager.getInstance().setStringValueToSP(SPManager.SPKEY_USERINFO, user.toString());
        JSONObject tokens = data.optJSONObject("AccessToken");
        if (tokens != null) {
            SPManager.getInstance().setStringValueToSP(SPManager.SPKEY_LOGINTOKEN,
                    tokens.optString("qcy_earphone_usertoken_" + info.getUserId()));
        }
    }

    /**
     * Logged in means a stored user and a stored token.
     */
    public boolean isLogin() {
        String token = SPManager.getInstance().getStringValueFromSP(SPManager.SPKEY_LOGINTOKEN);
        return getUserInfo() != null && token != null && !token.isEmpty();
    }
}
