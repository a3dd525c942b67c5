/*
 * Wraps one private SharedPreferences file for typed reads and writes of app settings, keyed by
 * the string constants declared here. A lazily created singleton holds the context passed to
 * initManager. Until that call, every getter returns its default and every setter does nothing.
 * Writes use apply, so they update memory at once and reach disk in the background.
 */
package com.renmeza.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class SPManager {
    public static final String SPKEY_TIPSHOW="tipShow";
    public static final String SPKEY_LASTUSEDEVICE="lastUseDevice";
    public static final String SPKEY_LASTTIME="lastTime";
    public static final String SPKEY_EQUALIZER="equalizerSetting";
    public static final String SPKEY_BUTTON="buttonSetting";
    public static final String SPKEY_FLAGE="flage";
    public static final String SPKEY_FIRSTEQSETTING="firstEQSetting";
    public static final String SPKEY_RUN ="run";
    public static final String SPKEY_SECONDRUN ="secondRun";
    public static final String SPKEY_PERMISSION="hasPermission";
    public static final String SPKEY_FILENAME="fileName";
    public static final String LANGUAGE="UserSettingLanuage";
    public static final String SPKEY_MAP_TYPE = "mapType";
    public static final String SPKEY_HASNEW = "hasNew";//是否有大版本升级
    public static final String SPKEY_LAST_NEW="lasNew";
    public static final String SPKEY_SECOND_BGSETTING = "second_bgsetting";//第二次背景设置
    public static final String SPKEY_INFO_SHOWINDEX="info_showindex";
    public static final String SPKEY_LOGINT_EMAIL="loginEmail";//已登陆过的邮箱
    public static final String SPKEY_LOGINT_PHONE="loginPhone";//已登陆过的手机号码
    public static final String SPKEY_LOGINTOKEN="TOKEN";
    public static final String SPKEY_USERINFO="UserInfo";
    public static final String SPKEY_USERID="userID";
    public static final String SPKEY_HELPTOOLHIDE="closeHelpTool";

    public static final String SPKEY_SHOEWIND_TIME = "showWindowTime";
    public static final String SPKEY_SAVE_PATH = "save_path";//用户选择的存储路径
    public static final String SPKEY_SAVE_SHOW = "isShowWindow";//是否弹出窗口选择存储路径

    /**
     * Every read and write goes to this one preferences file in private mode.
     */
    public static final String SP_NAME = "earphone_sp";
    /**
     * volatile so that a thread passing the unlocked null check in getInstance sees a fully
     * constructed object.
     */
    private static volatile SPManager instance;

    private Context mContext;

    public static SPManager getInstance(){
        // Double-checked: the lock is taken only while no instance exists, and the inner check
        // keeps two racing threads from each creating one.
        if (instance == null){
            synchronized (SPManager.class){
                if (instance == null) {
                    instance = new SPManager();
                }
            }
        }
        return instance;
    }

    private SPManager(){

    }

    public static void initManager(Context context){
        // Creates the singleton if needed and replaces any earlier context. The singleton keeps
        // the passed context referenced for as long as it lives.
        getInstance().mContext = context;
    }

    /**
     * def is returned both when no context is set and when the key is absent.
     */
    public boolean getBooleanValueFromSP(String key, boolean def) {
        if (mContext==null){return def;}
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getBoolean(key, def);
    }

    public void setBooleanValueToSP(String key, boolean val) {
        if (mContext==null){return;}
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putBoolean(key, val).apply();
    }

    /**
     * After removal, the getters return their defaults for this key.
     */
    public void removeKey(String key){
        if (mContext==null){return;}
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    /**
     * 0 is both the missing-key and the no-context result, so a stored 0 cannot be told apart from
     * an absent key.
     */
    public int getIntValueFromSP(String key){
        if (mContext==null){return 0;}
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }

    public void setIntValueToSP(String key, int val) {
        if (mContext==null){return;}
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putInt(key, val).apply();
    }

    /**
     * As with ints, 0 stands for a missing key, no context, or a stored 0.
     */
    public long getLongValueFromSP(String key){
        if (mContext==null){return 0;}
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return sp.getLong(key, 0);
    }

    public void setLongValueToSP(String key, long val) {
        if (mContext==null){return;}
        // Logs the key and the value; the string methods log only the key.
        Log.e("SPManager", "key="+key+"; value="+val);
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putLong(key, val).apply();
    }

    /**
     * An empty string comes back for no context, a missing key, or a stored empty string.
     */
    public String getStringValueFromSP(String key){
        if (mContext==null){return "";}
        Log.e("SPManager", "key="+key);
        SharedPreferences sp = mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String val = sp.getString(key, "");
        Log.e("SPManager", "get key="+key);
        return val;
    }

    public void setStringValueToSP(String key, String val) {
        if (mContext==null){return;}
        Log.e("SPManager", "key="+key);
        mContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, val).apply();
    }
}
