/*
 * Builds paths to earphone JSON files under the app's files directory, preferring a file in the
 * current locale's language. initManager caches the directory in a static field and also stores it
 * in SPManager under "fileName", so getFilesDir can restore it when the field is empty.
 * getFunJsonPath reads the field directly, so initManager must run first.
 */
package com.renmeza.earphonesetup.manager;

import android.content.Context;

import com.renmeza.earphonesetup.BuildConfig;
import com.renmeza.utils.SPManager;

import java.io.File;
import java.util.Locale;

public class JSONPathManager {
    private static String filesDir = "";

    public static String getFilesDir() {
        // Falls back to the stored value after the static field was lost or never set.
        if (filesDir == null || filesDir.isEmpty()) {
            filesDir = SPManager.getInstance().getStringValueFromSP("fileName");
        }
        return filesDir;
    }

    public static void initManager(Context context) {
        filesDir = context.getFilesDir() + "/";
        if (!filesDir.isEmpty()) {
            SPManager.getInstance().setStringValueToSP("fileName", filesDir);
        }
    }

    /**
     * For "Noise Cancel" with locale "en" listed in SUPPORT_LANGUAGE, it checks
     * json/earphone_noisecancel_en.json, then json/earphone_noisecancel.json. If neither exists
     * for any matching language, the generic path is returned even when that file is missing.
     */
    public static String getFunJsonPath(String function){
        String language = Locale.getDefault().getLanguage();
        for(String l : BuildConfig.SUPPORT_LANGUAGE){
            if(language.contains(l)){
                String jsonName = String.format("earphone_%s_%s.json",function.replace(" ","").toLowerCase(),l);
                String path = String.format("%s/json/%s",filesDir,jsonName);

                File file = new File(path);
                if(file.exists()){
                    return path;
                }

                jsonName = String.format("earphone_%s.json",function.replace(" ","").toLowerCase());
                path = String.format("%s/json/%s",filesDir,jsonName);

                file = new File(path);
                if(file.exists()){
                    return path;
                }
            }
        }

        String jsonName = String.format("earphone_%s.json",function.replace(" ","").toLowerCase());
        return String.format("%s/json/%s",filesDir,jsonName);
    }
}
