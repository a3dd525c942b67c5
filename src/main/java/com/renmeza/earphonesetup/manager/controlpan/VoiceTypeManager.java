/*
 * Holds, in one static field, the JSON configuration for the voice-assistant feature, which the
 * app sets with setVoiceJosn and clears with cleanJson. The getters read the name, background
 * picture and info text from it. Each returns a fixed default when nothing is stored, and the
 * picture and info getters also return "" when their key is missing.
 */
package com.renmeza.earphonesetup.manager.controlpan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能语音功能的管理类
 */
public class VoiceTypeManager {
    private static JSONObject voiceJson;

    public static void cleanJson() {
        voiceJson = null;
    }

    public static boolean hasVoiceFunc(){
        return !(voiceJson == null);
    }

    public static String getName(){
        // Returns "volume" when no JSON is set, when it has no "name" key, or when getString
        // throws.
        if(voiceJson == null || !voiceJson.has("name")){
            return "volume";
        }
        try {
            return voiceJson.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "volume";
    }

    /**
     * Passing null leaves the configuration cleared, the same as cleanJson.
     */
    public static void setVoiceJosn(JSONObject json) {
        voiceJson = null;
        if(json != null){
            voiceJson = json;
        }
    }

    public static String getBackgroundPic() {
        if (voiceJson != null) {
            // The background image is read from the "pic" key.
            return voiceJson.optString("pic");
        }
        return "";
    }

    public static String getInfoText() {
        if (voiceJson != null) {
            return voiceJson.optString("info");
        }
        return "";
    }
}
