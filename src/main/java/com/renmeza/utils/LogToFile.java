/*
 * Mirrors log messages into a per-day text file under the app's files directory while debugging is
 * on. init sets the directory and has to run before any write. log always writes to logcat and
 * adds an error-level file entry only while isDebug is true. The level methods go straight to
 * writeToFile, which returns at once unless isDebug is true. Each write opens the file in append
 * mode, writes one line and closes it.
 */
package com.renmeza.utils;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogToFile {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.US);
    private static SimpleDateFormat dateFormat2 = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Created once when the class loads and used for the file name. Every entry in a process
     * therefore goes to the file dated at class load, even past midnight.
     */
    private static Date date = new Date();

    private static String TAG="LogToFile";
    private static String logPath;
    /**
     * While false, log writes to logcat only and the level methods write nothing.
     */
    private static boolean isDebug=false;

    private static final char VERBOSE = 'v';
    private static final char DEBUG = 'd';
    private static final char INFO = 'i';
    private static final char WARN = 'w';
    private static final char ERROR = 'e';

    public static void init(Context context){
        // Log files go to the Logs folder inside the app's files directory; writeToFile creates
        // the folder on first use.
        logPath=context.getFilesDir()+"/Logs";
    }

    public static void log(String tag,String log){
        Log.e(tag,log);
        if(isDebug){
            e(tag,log);
        }
    }

    public static void v(String tag, String msg) {
        writeToFile(VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        writeToFile(DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        writeToFile(INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        writeToFile(WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        writeToFile(ERROR, tag, msg);
    }

    private static void writeToFile(char type, String tag, String msg) {
        if (!isDebug) {
            return;
        }
        if (null == logPath) {
            Log.e(TAG, "logPath == null ，未初始化LogToFile");
            return;
        }
        String fileName = logPath + "/log_" + dateFormat.format(date) + ".log";
        // Each line holds the time, the level letter, the tag and the message, as in "yyyy-MM-dd
        // HH:mm:ss e Tag text", followed by a newline.
        String log = dateFormat2.format(new Date()) + " " + type + " " + tag + " " + msg + "\n";
            File dirPath = new File(logPath);
            if (!dirPath.exists()) {
                dirPath.mkdirs();
            }

            BufferedWriter bw = null;
            try {
                FileOutputStream fos = new FileOutputStream(fileName, true);// 这里的第二个参数代表追加还是覆盖，true为追加，false为覆盖
                bw = new BufferedWriter(new OutputStreamWriter(fos));
                bw.write(log);
            } catch (FileNotFoundException fnfe) {
                fnfe.printStackTrace();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            } finally {
                if (bw != null) {
                    try {
                        // Closing the writer flushes the buffered line and closes the wrapped file
                        // stream.
                        bw.close();
                    } catch (IOException ioe2) {
                        ioe2.printStackTrace();
                    }
                }
            }
    }

    // 返回固定的日志目录
    private static String getFilePath(Context context) {
        // Returns a fixed path and ignores its argument.
        return "/sdcard/qcyEarphone";
    }
}
