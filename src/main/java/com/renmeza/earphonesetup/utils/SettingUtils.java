package com.renmeza.earphonesetup.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.BackgroundSettingActivity;
import com.renmeza.earphonesetup.activity.WebviewActivity;

import java.io.File;
import java.util.Locale;

/**
 * 设置工具类
 */
public class SettingUtils {




    /**
     * Returns false when nothing exists at path. Otherwise it deletes a single file or a whole
     * directory tree.
     */
    public static boolean delete(String path) {
        File file = new File(path);
        if (!file.exists()) {
            System.out.println("删除文件失败:" + path + "不存在！");
            return false;
        }
        else {
            if (file.isFile())
                return deleteFile(path);
            else
                return deleteDirectory(path);
        }
    }

    /**
     * Returns false when the path is missing, is a directory, or the delete call fails.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            if (file.delete())  // Returns:true if and only if the file or directory is successfully deleted; false otherwise
                return true;

        }
        return false;
    }


    public static boolean deleteDirectory(String path) {
        // A trailing separator is added, for example "/a/b" becomes "/a/b/".
        if (!path.endsWith(File.separator)) {
            path = path + File.separator;
        }
        File dirFile = new File(path);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        // 删除文件夹中的所有文件包括子目录
        File[] files = dirFile.listFiles();  //Returns:An array of abstract pathnames denoting the files and directories in the directory denoted by this abstract pathname. The array will be empty if the directory is empty. Returns null if this abstract pathname does not denote a directory, or if an I/O error occurs.
        if (files == null) return false;
        // Children go first, because File.delete fails on a non-empty directory.
        for (int i = 0; i < files.length; i++) {
            // Returns:true if the file denoted by this abstract pathname exists and is a normal file; false otherwise
            if (files[i].isFile()) {
                flag = deleteFile(files[i].getAbsolutePath());
                // Stops at the first failure. Entries already removed stay removed, and this
                // directory is kept.
                if (!flag) break;
            }
            // Returns: true if the file denoted by this abstract pathname exists and is a directory; false otherwise
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        // 删除当前目录
        if (dirFile.delete()) {  //only if the file or directory is successfully deleted; false otherwise
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取文件目录
     */
    public static String getFilesPath(Context context) {
        String cachePath = null;
        // The app-specific external directory is used when external storage is mounted or built
        // in. Otherwise internal storage is used.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Environment.isExternalStorageRemovable()) {
            //外部存储可用
            File externalDir = context.getExternalFilesDir(null);
            cachePath = externalDir != null ? externalDir.getPath() : context.getFilesDir().getPath();
        } else {
            //外部存储不可用,内置存储
            cachePath = context.getFilesDir().getPath();
        }
        return cachePath;

    }

    /**
     * 用户隐私协议
     */
    public static void openUserPrivacy(Context context) {
        Intent privacy = new Intent(context, WebviewActivity.class);
        privacy.putExtra("Title",context.getResources().getString(R.string.register_info7));
        // Any language containing "zh" gets the Chinese page, and every other language gets the
        // English one.
        if (Locale.getDefault().getLanguage().contains("zh")) {
            privacy.putExtra("url","file:///android_asset/pp_zh.html");
        }else {
            privacy.putExtra("url","file:///android_asset/pp_en.html");
        }
        context.startActivity(privacy);
    }

    /**
     * 用户协议
     */
    public static void openUserArgument(Context context) {
        Intent argument = new Intent(context, WebviewActivity.class);
        argument.putExtra("Title",context.getResources().getString(R.string.register_info5));
        if (Locale.getDefault().getLanguage().contains("zh")) {
            argument.putExtra("url","file:///android_asset/slsa_zh.html");
        }else {
            argument.putExtra("url","file:///android_asset/slsa_en.html");

        }
        context.startActivity(argument);
    }


    //mob隐私条款
    public static void openMobUserPrivacy(Context context) {
        Intent argument = new Intent(context, WebviewActivity.class);
        argument.putExtra("Title",context.getResources().getString(R.string.user_privacy));
        argument.putExtra("url","http://www.mob.com/about/policy");
        context.startActivity(argument);
    }


    /**
     * Opens BackgroundSettingActivity with a remote page rather than a bundled asset.
     */
    public static void openHelpSetting(Context context) {
        Intent help = new Intent(context, BackgroundSettingActivity.class);
        Log.e("EarphoneFragment", "build.Manufacturer=" + Build.MANUFACTURER.toLowerCase());
        Log.e("EarphoneFragment", "build.Manufacturer=" + Build.VERSION.SDK_INT);
        help.putExtra("Title",context.getResources().getString(R.string.help_title));
        // The page is chosen by lowercased manufacturer and API level, for example
        // "...&syssdk=29".
        help.putExtra("url",HTTPApi.rootUrl + "help/settingexplain?manufacturer=" + Build.MANUFACTURER.toLowerCase() +"&syssdk=" + Build.VERSION.SDK_INT);
        context.startActivity(help);
    }

    public static void openAPPHelpSetting(Context context) {
        Intent help = new Intent(context, WebviewActivity.class);
        Log.e("EarphoneFragment", "build.Manufacturer=" + Build.MANUFACTURER.toLowerCase());
        Log.e("EarphoneFragment", "build.Manufacturer=" + Build.VERSION.SDK_INT);
        help.putExtra("Title",context.getResources().getString(R.string.apphelp_title));
        // Same language rule as the privacy page: "zh" selects the Chinese asset, and everything
        // else falls back to English.
        if (Locale.getDefault().getLanguage().contains("zh")) {
            help.putExtra("url","file:///android_asset/help/appQuestion.html");
        }else {
            help.putExtra("url","file:///android_asset/help/appQuestion_en.html");
        }
        context.startActivity(help);
    }

    // ---------------- media volume (STREAM_MUSIC) ----------------

    public static int getCurVolume(Context context) {
        return getAudioManager(context).getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public static int getMaxVolume(Context context) {
        return getAudioManager(context).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static void setVolume(Context context, int volume) {
        getAudioManager(context).setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    /**
     * Moves the volume by step steps (negative lowers it), kept within 0..max.
     */
    public static void adjustVolume(Context context, int step) {
        int volume = Math.max(0, Math.min(getMaxVolume(context), getCurVolume(context) + step));
        setVolume(context, volume);
    }

    private static AudioManager getAudioManager(Context context) {
        return (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }
}
