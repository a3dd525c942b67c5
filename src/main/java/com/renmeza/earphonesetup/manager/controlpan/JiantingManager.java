/*
 * Holds, in one static field, the JSON configuration for the Jianting screen, which the app sets
 * with setJiantingObject and clears with cleanJson. The getters read names, image URLs, position,
 * info text, sub-items and a characteristic UUID from it. Most of them fall back to empty values
 * when nothing is set; the name falls back to a string resource, and the list and UUID fall back
 * to null.
 */
package com.renmeza.earphonesetup.manager.controlpan;

import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.R;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检耳/监听设置
 */
public class JiantingManager {
    private static JSONObject jiantingObject;
    public static void cleanJson() {
        jiantingObject = null;
    }

    public static boolean hasInEarChecker(){
        // Returns true as soon as any object is set, even one with none of the expected keys.
        return !(jiantingObject == null);
    }

    public static String getName(){
        if(jiantingObject != null){
            return jiantingObject.optString("name");
        }
        // When no configuration is loaded, the name comes from the app's string resources through
        // the application context.
        return MyApplication.getContext().getString(R.string.common_jianting);
    }

    public static String getLeftImage(){
        if(jiantingObject != null){
            return jiantingObject.optString("leftPic");
        }
        return "";
    }

    public static String getRightImage(){
        if(jiantingObject != null){
            return jiantingObject.optString("rightPic");
        }
        return "";
    }

    public static String getLeftOffImage(){
        if(jiantingObject != null){
            return jiantingObject.optString("leftOffPic");
        }
        return "";
    }

    public static String getRightOffImage(){
        if(jiantingObject != null){
            return jiantingObject.optString("rightOffPic");
        }
        return "";
    }

    public static String getBGImage(){
        if(jiantingObject != null){
            return jiantingObject.optString("bgPic");
        }
        return "";
    }

    public static int getPosition(){
        if(jiantingObject != null){
            // optInt returns 0 when "position" is missing, which matches the default used when no
            // configuration is loaded.
            return jiantingObject.optInt("position");
        }
        return 0;
    }

    public static String getInfoText(){
        if(jiantingObject != null){
            return jiantingObject.optString("info");
        }
        return "";
    }

    public static void setJiantingObject(JSONObject json){
        // Unlike the other managers' setters, this stores the argument as given, so passing null
        // has the same effect as cleanJson.
        jiantingObject = json;
    }

    public static JSONArray getValueList(){
        if(jiantingObject != null){
            return jiantingObject.optJSONArray("sub_items");
        }
        // Callers must handle null here: the fallback is null rather than an empty array, and
        // optJSONArray also returns null when "sub_items" is missing.
        return null;
    }

    public static UUID getCharacteristicUUID(){
        if(jiantingObject != null){
            // The "character" value must be a UUID string in standard form; otherwise
            // UUID.fromString throws IllegalArgumentException.
            return UUID.fromString(jiantingObject.optString("character"));
        }
        return null;
    }

}
