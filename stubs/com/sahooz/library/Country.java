// Stand-in for the country picker library: a country with its dialing code, loaded from countries.json on the class path.
package com.sahooz.library;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class Country {
    /** Dialing code, e.g. 86. */
    public int code;
    public String name;
    /** ISO country code as returned by Locale.getCountry(), e.g. "CN". */
    public String locale;

    public Country(int code, String name, String locale) {
        this.code = code;
        this.name = name;
        this.locale = locale;
    }

    /** Reads the bundled list; errors go to the callback and yield an empty list. */
    public static ArrayList<Country> getAll(Context context, ExceptionCallback callback) {
        ArrayList<Country> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(readList());
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.getJSONObject(i)));
            }
        } catch (IOException e) {
            if (callback != null) {
                callback.onIOException(e);
            }
        } catch (JSONException e) {
            if (callback != null) {
                callback.onJSONException(e);
            }
        }
        return list;
    }

    private static String readList() throws IOException {
        InputStream in = Country.class.getResourceAsStream("countries.json");
        if (in == null) {
            throw new IOException("countries.json not found");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static Country fromJson(JSONObject o) throws JSONException {
        return new Country(o.getInt("code"), o.getString("name"), o.getString("locale"));
    }

    /** Parses the form written by toJson; returns null for null or malformed input. */
    public static Country fromJson(String json) {
        if (json == null) {
            return null;
        }
        try {
            return fromJson(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public String toJson() {
        try {
            return new JSONObject().put("code", code).put("name", name).put("locale", locale).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return name + "  +" + code;
    }
}
