/*
 * Holds, in one static field, the JSON configuration for the ANC control, which the app sets with
 * setAncModeJson and clears with cleanJson. Every getter reads from it and falls back to a fixed
 * default when nothing is set.
 */
package com.renmeza.earphonesetup.manager.controlpan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ANCModeManager {

    private static JSONObject ancModeJson;

    public static void cleanJson() {
        ancModeJson = null;
    }

    public static boolean hasAncFunc(){
        // Reports true whenever a configuration is stored, whatever keys it contains.
        return !(ancModeJson == null);
    }

    public static String getBackgroundUrl(){
        if(ancModeJson != null){
            return ancModeJson.optString("background");
        }
        return "";
    }

    public static String getName(){
        if(ancModeJson == null || !ancModeJson.has("name")){
            // Returns "volume" when no JSON is set or it has no "name" key, and also when
            // getString fails.
            return "volume";
        }
        try {
            return ancModeJson.getString("name");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "volume";
    }

    /**
     * Passing null clears the stored configuration, just as cleanJson does.
     */
    public static void setAncModeJson(JSONObject json){
        ancModeJson = null;
        if(json != null){
            ancModeJson = json;
        }
    }

    public static String getInfoText(){
        if(ancModeJson != null){
            return ancModeJson.optString("info");
        }
        return "";
    }

    public static JSONArray getAllANCMode(){
        if(ancModeJson != null){
            // optJSONArray yields null when "modes" is absent or is not an array, so the result
            // can be null even though a configuration is set.
            return ancModeJson.optJSONArray("modes");
        }
        return new JSONArray();
    }
}
