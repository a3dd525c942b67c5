package com.renmeza.utils;

import android.util.Log;

import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.utils.HTTPApi;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * JSON and file helpers, used through INSTANCE. The read methods return null when the source is
 * missing or is not a JSON object.
 */
public class FileUtils {
    public static final FileUtils INSTANCE = new FileUtils();
    private static final String TAG = "FileUtils";
    /** The vendor server's address as the bundled data names it; the server setting replaces it. */
    private static final String DATA_ROOT = "https://app.earbuds.example/earphones/zh/";

    private FileUtils() {
    }

    /**
     * Reads the whole stream as UTF-8 JSON and closes it. Addresses on the vendor server follow the
     * server setting (HTTPApi.rootUrl), so bundled data reaches the same server as the app.
     */
    public JSONObject readJsonFromInputStream(InputStream inputStream) {
        try {
            return new JSONObject(new String(readBytes(inputStream), "UTF-8").replace(DATA_ROOT, HTTPApi.rootUrl));
        } catch (IOException | JSONException e) {
            Log.e(TAG, "readJsonFromInputStream " + e);
            return null;
        }
    }

    /**
     * Reads an asset of the application, such as "json/earphone_qcy.json".
     */
    public JSONObject readJsonFromAsset(String assetPath) {
        try {
            return readJsonFromInputStream(MyApplication.getContext().getAssets().open(assetPath));
        } catch (IOException e) {
            Log.e(TAG, "readJsonFromAsset " + assetPath + " " + e);
            return null;
        }
    }

    public JSONObject readJsonFromFile(String filePath) {
        try {
            return readJsonFromInputStream(new FileInputStream(filePath));
        } catch (IOException e) {
            Log.e(TAG, "readJsonFromFile " + filePath + " " + e);
            return null;
        }
    }

    /**
     * True when both files exist and hold the same bytes.
     */
    public boolean isFileSame(String path1, String path2) {
        File file1 = new File(path1);
        File file2 = new File(path2);
        if (!file1.isFile() || !file2.isFile() || file1.length() != file2.length()) {
            return false;
        }
        try {
            return Arrays.equals(readBytes(new FileInputStream(file1)), readBytes(new FileInputStream(file2)));
        } catch (IOException e) {
            return false;
        }
    }

    private static byte[] readBytes(InputStream inputStream) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            inputStream.close();
        }
    }
}
