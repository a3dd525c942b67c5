/*
 * Holds, in one static field, the JSON configuration for touch-gesture settings, which the app
 * sets with setTouchJson and clears with cleanJson. The getters return a title, GIF URLs, info
 * text and a command id, each with an empty or -1 default. getSupportFunc turns a comma-separated
 * list into ints.
 */
package com.renmeza.earphonesetup.manager.controlpan;

import android.util.Log;

import org.json.JSONObject;

public class TouchCheckManager {

    private static JSONObject touchJson;

    public static void cleanJson() {
        touchJson = null;
    }

    public static boolean hasTouchCheck(){
        return !(touchJson == null);
    }

    public static void setTouchJson(JSONObject json){
        // json must not be null, because toString is called on it before it is stored. To clear
        // the configuration, use cleanJson instead.
        Log.e("ButtonManager","setButtonJson = "+json.toString());
        touchJson = json;
    }

    public static String getTitle(){
        if(touchJson != null){
            return touchJson.optString("title");
        }
        return "";
    }

    public static String getLeftGIFURL(){
        if(touchJson != null){
            return touchJson.optString("leftGIF");
        }
        return "";
    }

    public static String getRightGIFURL(){
        if(touchJson != null){
            return touchJson.optString("rightGIF");
        }
        return "";
    }

    public static String getInfoContent(){
        if(touchJson != null){
            return touchJson.optString("info");
        }
        return "";
    }

    public static int getCmdID(){
        if(touchJson != null){
            // Returns -1 only when no configuration is loaded; a loaded JSON without "cmdID" gives
            // 0 from optInt.
            return touchJson.optInt("cmdID");
        }
        return -1;
    }

    /**
     * This parses the keystr argument, not the stored JSON, which only decides between parsing and
     * returning an empty array. Any piece that is not a plain integer becomes -1. For example,
     * "1,2,x" gives {1, 2, -1}, "1, 2" gives {1, -1} because " 2" has a leading space, and ""
     * gives {-1}.
     */
    public static int[] getSupportFunc(String keystr){
        if(touchJson != null) {
            String[] support_array = keystr.split(",");
            int[] support_array_int = new int[support_array.length];
            for (int j = 0; j < support_array.length; j++) {
                try {
                    support_array_int[j] = Integer.parseInt(support_array[j]);
                }catch (Exception e){
                    //这里为了做修正，避免崩溃，如果出现格式问题则返回一个无效值
                    support_array_int[j] = -1;
                }

            }
            return support_array_int;
        }else {
            return new int[0];
        }
    }

}
