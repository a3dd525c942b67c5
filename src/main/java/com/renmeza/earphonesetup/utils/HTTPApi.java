/*
 * Sends the app's requests to one backend as static, asynchronous OkHttp calls and turns each
 * reply into a JsonCallback result. Public methods collect form fields, a Gson-serialized object
 * or query parameters. Where needed they add userId and AccessToken headers built from the stored
 * "TOKEN" value, then hand everything to one of four private post overloads or to get. Those build
 * the URL from rootUrl plus a lang parameter, add the sys_ header and enqueue the call on the
 * shared client. Replies whose body has code 200 are reported as successes and all others as
 * failures. Every public method returns before the reply arrives, and callbacks run later on an
 * OkHttp background thread.
 */
package com.renmeza.earphonesetup.utils;

import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.renmeza.earphonesetup.BuildConfig;
import com.renmeza.earphonesetup.manager.JSONPathManager;
import com.renmeza.earphonesetup.manager.UserManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.UserInfo;
import com.renmeza.utils.LogToFile;
import com.renmeza.utils.SPManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HTTPApi {

    /**
     * Base URL for every request, read from the "vendor.server.url" system property with the
     * literal as fallback; relative paths such as "user/login" are concatenated directly onto it,
     * so they carry no leading slash.
     */
    public static final String rootUrl = System.getProperty("vendor.server.url", "https://app.earbuds.example/earphones/zh/");

    /**
     * Result contract shared by all calls: onResponse only gets replies whose "code" field is 200,
     * while onFailure gets either the server's code and "msg", or -1 with an exception message or
     * the raw body text.
     */
    public static interface JsonCallback {
        public void onFailure(Call call,int responseCode,String message);
        public void onResponse(Call call,JSONObject json) throws IOException;
    }



    /**
     * One client for the whole class, so all calls share its connection pool and dispatcher; a
     * connect taking over 10 seconds or a read gap over 20 seconds fails the call through
     * onFailure with -1.
     */
    private final static OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS).build();
    /**
     * Content type for the JSON-body overloads; the form overloads rely on FormBody's own
     * URL-encoded type instead.
     */
    private static final MediaType TYPE_JSON = MediaType.parse("application/json; charset=utf-8");


    // Http Post 封装, 使用表单数据
    private static void post(String url, Map<String, String> params, final JsonCallback callback) {
        // The language is appended after any query the caller already put in url, e.g.
        // "video/list" becomes rootUrl + "video/list?lang=en" while
        // "device/step_dev?appVersion=1.2.1" gets "&lang=en" added; every overload repeats this
        // step.
        String real_url = rootUrl + url;

        if (url.contains("?")) {
            real_url = real_url + "&lang=" + Locale.getDefault().getLanguage();
        }else {
            real_url = real_url + "?lang=" + Locale.getDefault().getLanguage();
        }


        // Each map entry becomes one URL-encoded form field; an empty map still yields an empty
        // form body sent as a POST.
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }
        FormBody formBody = builder.build();

        // 创建请求
        final Request request = new Request.Builder()
                .url(real_url)
                .addHeader("sys_","Android" + Build.VERSION.SDK_INT)
                .post(formBody)
                .build();

        // enqueue returns at once; the outcome arrives later in exactly one of the two methods
        // below.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network-level failure such as a timeout or refused connection: no HTTP reply
                // exists, so -1 stands in for the code and the exception message is passed on.
                LogToFile.log("HTTP_API",e.getMessage());
                if (callback != null) {
                    callback.onFailure(call,-1,e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and closes it, so it is read once here and the raw
                // text is kept for the failure path.
                String responseResult = response.body().string();

                LogToFile.log("HTTP_API",responseResult);

                JSONObject json = null;
                try {
                    // The HTTP status line is not consulted; the outcome comes only from the
                    // body's "code" field.
                    json = new JSONObject(responseResult);
                    // getInt throws JSONException when "code" is absent or not numeric, which
                    // lands in the catch below.
                    int code = json.getInt("code");
                    if (code == 200) {
                        if (callback != null) {
                            callback.onResponse(call,json);
                        }
                    } else {
                        if (callback != null) {
                            // A missing "msg" also throws JSONException here, so such a reply is
                            // reported as -1 with the raw body rather than with its own code.
                            callback.onFailure(call,code,json.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    // A body that is not a JSON object, e.g. an HTML error page, reaches onFailure
                    // as code -1 with the unparsed text as the message.
                    if (callback != null) {
                        callback.onFailure(call,-1,responseResult);
                    }
                }
            }
        });
    }

    // Http Post 封装, 使用Json数据
    private static void post(String url, String json,final JsonCallback callback) {
        // Same flow as the form overload, but the given JSON string is sent as-is with TYPE_JSON,
        // and the outgoing JSON is written to the log file first.
        LogToFile.log("HTTP_API","post->" + json);
        String real_url = rootUrl + url;

        if (url.contains("?")) {
            real_url = real_url + "&lang=" + Locale.getDefault().getLanguage();
        }else {
            real_url = real_url + "?lang=" + Locale.getDefault().getLanguage();
        }

        RequestBody body = RequestBody.create(TYPE_JSON, json);

        final Request request = new Request.Builder()
                .url(real_url)
                .addHeader("sys_","Android" + Build.VERSION.SDK_INT)
                .post(body)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogToFile.log("HTTP_API",e.getMessage());
                if (callback != null) {
                    callback.onFailure(call,-1,e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseResult = response.body().string();

                LogToFile.log("HTTP_API",responseResult);

                JSONObject json = null;
                try {
                    json = new JSONObject(responseResult);
                    int code = json.getInt("code");
                    if (code == 200) {
                        if (callback != null) {
                            callback.onResponse(call,json);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(call,code,json.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onFailure(call,-1,responseResult);
                    }
                }
            }

        });
    }



    // Http Post 封装, 使用Json数据
    private static void post(String url,Map<String,String> headerParams, String json,final JsonCallback callback) {
        // JSON body plus caller headers; unlike the other overloads, this one logs only to logcat
        // and does not write the response text to the log file.
        Log.e("HTTPApi","post -->" + json);
        String real_url = rootUrl + url;

        if (url.contains("?")) {
            real_url = real_url + "&lang=" + Locale.getDefault().getLanguage();
        }else {
            real_url = real_url + "?lang=" + Locale.getDefault().getLanguage();
        }

        RequestBody body = RequestBody.create(TYPE_JSON, json);

        // Caller headers are added first and sys_ last; Headers.Builder.add keeps duplicates, so a
        // caller-supplied sys_ would be sent alongside this one.
        Headers.Builder headerBuilder = new Headers.Builder();
        for (Map.Entry<String, String> entry : headerParams.entrySet()) {
            headerBuilder.add(entry.getKey(), entry.getValue());
        }
        headerBuilder.add("sys_","Android" + Build.VERSION.SDK_INT);

        Headers headers = headerBuilder.build();

        //创建请求
        final Request request = new Request.Builder()
                .url(real_url)
                .headers(headers)
                .post(body)
                .build();

        //发送请求
        client.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("HTTP_API",e.getMessage());
                if (callback != null) {
                    callback.onFailure(call,-1,e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseResult = response.body().string();

                JSONObject json = null;
                try {
                    json = new JSONObject(responseResult);
                    int code = json.getInt("code");
                    if (code == 200) {
                        if (callback != null) {
                            callback.onResponse(call,json);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(call,code,json.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onFailure(call,-1,responseResult);
                    }
                }
            }

        });
    }

    // Http Post 封装, 使用表单, 但有请求头
    private static void post(String url,Map<String,String> headerParams, Map<String,String> params,final JsonCallback callback) {
        // Form body plus caller headers, used by the calls that send userId and AccessToken
        // together with form fields.
        String real_url = rootUrl + url;

        if (url.contains("?")) {
            real_url = real_url + "&lang=" + Locale.getDefault().getLanguage();
        }else {
            real_url = real_url + "?lang=" + Locale.getDefault().getLanguage();
        }


        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.add(entry.getKey(), entry.getValue());
        }

        Headers.Builder headerBuilder = new Headers.Builder();
        for (Map.Entry<String, String> entry : headerParams.entrySet()) {
            headerBuilder.add(entry.getKey(), entry.getValue());
        }
        headerBuilder.add("sys_","Android" + Build.VERSION.SDK_INT);
        FormBody formBody = builder.build();

        Headers headers = headerBuilder.build();

        //创建请求
        final Request request = new Request.Builder()
                .url(real_url)
                .headers(headers)
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogToFile.log("HTTP_API",e.getMessage());
                if (callback != null) {
                    callback.onFailure(call,-1,e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseResult = response.body().string();

                LogToFile.log("HTTP_API",responseResult);

                JSONObject json = null;
                try {
                    json = new JSONObject(responseResult);
                    int code = json.getInt("code");
                    if (code == 200) {
                        if (callback != null) {
                            callback.onResponse(call,json);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(call,code,json.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onFailure(call,-1,responseResult);
                    }
                }
            }
        });
    }


    /**
     * GET variant: any parameters must already be in url as a query string, and lang is appended
     * the same way as in the post overloads.
     */
    private static void get(String url, final JsonCallback callback) {
        String real_url = rootUrl + url;

        if (url.contains("?")) {
            real_url = real_url + "&lang=" + Locale.getDefault().getLanguage();
        }else {
            real_url = real_url + "?lang=" + Locale.getDefault().getLanguage();
        }
        Log.e("HTTP_API",real_url);
        final Request request = new Request.Builder()
                .url(real_url)
                .addHeader("sys_","Android" + Build.VERSION.SDK_INT)
                .get()
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogToFile.log("HTTP_API",e.getMessage());
                if (callback != null) {
                    callback.onFailure(call,-1,e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseResult = response.body().string();

                LogToFile.log("HTTP_API",responseResult);

                JSONObject json = null;
                try {
                    json = new JSONObject(responseResult);
                    int code = json.getInt("code");
                    if (code == 200) {
                        if (callback != null) {
                            callback.onResponse(call,json);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(call,code,json.getString("msg"));
                        }
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        callback.onFailure(call,-1,responseResult);
                    }
                }
            }
        });
    }

    /**
     * 邮箱校验
     */
    public static void getEmailCheck(String email, JsonCallback callback) {

        Map<String,String> params = new HashMap<>();
        params.put("email_to", email);
        post("mm/sendmail", params, callback);
    }

    /**
     * 校验邮箱验证码
     * @param email 邮箱
     * @param code 验证码
     * @param callback 回调
     */
    public static void checkEmailVerifyCode(String email, String code, JsonCallback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("email_to", email);
        params.put("verCode", code);

        post("mm/codeverify", params, callback);
    }

    /**
     * 手机短信验证
     * @param code 地区码
     * @param phone 手机号
     * @param callback 回调
     */
    public static void getPhoneCheck(int code,String phone,String smsCode, JsonCallback callback) {
        Log.e("HTTP_API","getPhoneCheck");

        Map<String,String> params = new HashMap<>();
        params.put("phone",phone );
        // The region code is sent as its decimal text, e.g. 86 becomes the field value "86".
        params.put("zone","" + code);
        params.put("smsCode",smsCode);

        post("sms/smsverify", params, callback);
    }

    /**
     * 注册
     * @param user 用户信息
     * @param callback 回调
     */
    public static void register(UserInfo user,JsonCallback callback) {
        Log.e("HTTP_API","register");
        // Gson serializes the whole UserInfo object with its field names as JSON keys; the request
        // carries no auth headers.
        String json = new Gson().toJson(user);


        post("user/register", json, callback);
    }

    /**
     * 更新用户信息
     * @param user 用户信息
     * @param callback 回调
     */
    public static void changeUserInfo(UserInfo user, JsonCallback callback) {
        Log.e("HTTP_API","changeUserInfo");
        // With no user nothing is sent and the callback is not called, so callers waiting on it
        // get no result.
        if (user == null) {
            return;
        }

        // The token is read from SPManager on every call, so a token saved after login is used
        // without any copy being kept in this class.
        String token = SPManager.getInstance().getStringValueFromSP("TOKEN");
        Map<String,String> header = new HashMap<>();
        header.put("userId","" + user.getUserId());
        header.put("AccessToken",token);

        String json = new Gson().toJson(user);
        post("user/modifyUserInfo",header,json, callback);

    }


    /**
     * 保存耳机信息
     * @param earphone 耳机信息
     * @param callback 回调
     */
    public static void uploadEarphone(Devicebind earphone, JsonCallback callback) {
        // earphone.toString() runs before any check, so earphone must not be null.
        Log.e("HTTP_API","uploadEarphone " + earphone.toString());
        // The header user comes from UserManager's current user, not from a parameter; without a
        // logged-in user the call returns with no callback.
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (user == null) {
            return;
        }

        String token = SPManager.getInstance().getStringValueFromSP("TOKEN");

        Map<String,String> header = new HashMap<>();
        header.put("userId","" + user.getUserId());
        header.put("AccessToken",token);

        String json = new Gson().toJson(earphone);
        post("devicebind/earphone",header,json,callback);
    }

    /**
     * 删除已绑定的耳机
     * @param bleMac 蓝牙地址
     */
    public static void deleteEarphone(String bleMac,String account, JsonCallback callback) {
        Log.e("HTTP_API","deleteEarphone");
        UserInfo user = UserManager.getInstance().getUserInfo();
        if (user == null) {
            return;
        }

        String token = SPManager.getInstance().getStringValueFromSP("TOKEN");
        Map<String,String> header = new HashMap<>();
        header.put("userId","" + user.getUserId());
        header.put("AccessToken",token);

        // ble_mac and account travel as form fields, while the user id goes only in the header.
        Map<String,String> params = new HashMap<>();
        params.put("ble_mac",bleMac);
        params.put("account",account);

        post("devicebind/earphoneDel",header,params,callback);
    }


    /**
     * 更改密码
     */
    public static void changePwd(int code, String phone, String pwd, String smsCode,JsonCallback callback) {
        Log.e("HTTP_API","changePwd");

        Map<String,String> params = new HashMap<>();
        params.put("phone",phone);
        params.put("zone","" + code);
        params.put("password",pwd);
        params.put("smsCode",smsCode);
        // Phone-based reset with no auth headers; the code the user received is sent under
        // "smsCode".
        post("user/resetPassword",params, callback);
    }

    public static void changePwdEmail(String email,String pwd,String smsCode,JsonCallback callback) {
        Log.e("HTTP_API","changePwdEmail");

        Map<String,String> params = new HashMap<>();
        params.put("email_to",email);
        params.put("password",pwd);
        // For the mail-based reset the same code is sent under "mailCode", not "smsCode".
        params.put("mailCode",smsCode);
        post("user/resetPasswordBymail",params, callback);
    }

    /**
     * 登录
     * @param account 账号
     * @param password 密码
     * @param callback 回调
     */
    public static void login(String account,String password, JsonCallback callback) {
        Map<String,String> params = new HashMap<>();
        params.put("account",account);
        params.put("password",password);
        post("user/login",params, callback);
    }

    /**
     * 注销
     * @param userId 用户id
     * @param callback 回调
     */
    public static void logout(int userId, JsonCallback callback) {
        // The user id is sent twice, once as a header and once as a form field.
        String token = SPManager.getInstance().getStringValueFromSP("TOKEN");
        Map<String,String> header = new HashMap<>();
        header.put("userId","" + userId);
        header.put("AccessToken",token);

        Map<String,String> param = new HashMap<>();
        param.put("userId","" + userId);
        Log.e("HTTP_API","logout "  + userId);

        post("user/logout", header,param, callback);
    }

    /**
     * 获取用户信息
     * @param userId 用户id
     * @param callback 回调
     */
    public static void getUserInfo(int userId, JsonCallback callback) {
        Log.e("HTTP_API","getUserInfo");
        Map<String,String> params = new HashMap<>();
        params.put("userId","" + userId);

        String token = SPManager.getInstance().getStringValueFromSP("TOKEN");
        Map<String,String> header = new HashMap<>();
        header.put("userId","" + userId);
        header.put("AccessToken",token);

        post("user/getUserInfo", header,params, callback);
    }

    /**
     * 获取耳机描述文件json
     * @param callback 回调
     */
    public static void downEarphoneJson(final JsonCallback callback) {
        Log.e("HTTP_API","downEarphoneJson");

        get("device/step_dev?appVersion=1.2.1", new JsonCallback() {
            // Wraps the caller's callback: failures pass straight through after logging, while
            // successes are first saved to a file.
            @Override
            public void onFailure(Call call, int responseCode, String message) {
                LogToFile.log("HTTP_API","get fail download" + message);
                if (callback != null) {
                    callback.onFailure(call,responseCode,message);
                }
            }

            @Override
            public void onResponse(Call call, JSONObject json) throws IOException {
                try {
                    // The target path is this directory string joined to "json/..." with no
                    // separator inserted, so the directory string must end with one.
                    String jsonPath = JSONPathManager.getFilesDir();

                    String language = Locale.getDefault().getLanguage();

                    String lastPath = "json/qcy_earphone.json";
                    // Every supported code contained in the device language overwrites lastPath,
                    // so the last match in SUPPORT_LANGUAGE wins and no match keeps the unsuffixed
                    // name; e.g. device language "zh" with "zh" in the list gives the file name
                    // ending "_zh.json".
                    for (String lan : BuildConfig.SUPPORT_LANGUAGE) {
                        if (language.contains(lan)) {
                            lastPath = String.format("json/qcy_earphone_%s.json",lan);
                        }
                    }

                    jsonPath = jsonPath + lastPath;

                    LogToFile.log("HTTP_API","get success download " + jsonPath);

                    // The "data" field is read as text and parsed again, so it must hold a JSON
                    // object; getString also turns a nested object into its JSON text.
                    JSONObject data = new JSONObject(json.getString("data"));

                    String str = data.toString();

                    File file = new File(jsonPath);
                    // FileOutputStream replaces any earlier file content; str.getBytes() encodes
                    // with the platform default charset.
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(str.getBytes());
                    fos.close();

                    Log.e("HTTP_API","save EarphoneJson");

                    // The caller receives the full server reply, not just the saved data, and only
                    // after the file has been written.
                    if (callback != null) {
                        callback.onResponse(call,json);
                    }

                } catch (JSONException e) {
                    // A "data" field that is not a JSON object is only logged; neither callback
                    // method is invoked in this case.
                    Log.e("HTTP_API","save EarphoneJson error" + e.getLocalizedMessage());
                    e.printStackTrace();

                }

            }


        });
    }

    /**
     * 下载单个耳机的配置文件
     * @param id 耳机id
     * @param vendorId vendorId
     * @param appVersion app版本号
     * @param firmwareVersion 固件版本号
     * @param callback 回调
     */
    public static void downOneEarphone(int id,int vendorId,String appVersion,String firmwareVersion, JsonCallback callback) {
        String sys = "Android" + Build.VERSION.SDK_INT;

        // sys_ goes into the query as well as the header, and get then adds lang, e.g. id 3 and
        // vendorId 7 give
        // "device/func?flageId=3&vendorId=7&appVersion=...&firmwareVersion=...&sys_=Android33&lang=en".
        String path = String.format("device/func?flageId=%d&vendorId=%d&appVersion=%s&firmwareVersion=%s&sys_=%s",id,vendorId,appVersion,firmwareVersion,sys);

        Log.e("HTTP_API","downOneEarphone " + path);
        get(path,callback);
    }


    /**
     * 获取所有语言包
     * @param vendorId vendorId
     * @param firmwareVersion 固件版本
     * @param callback 回调
     */
    public static void getAllLanuage(int vendorId,String firmwareVersion,JsonCallback callback) {
        String sys = "Android" + Build.VERSION.SDK_INT;

        // Same query-building pattern as downOneEarphone, without a device id or app version.
        String path = String.format("prompt/list?vendorId=%d&firmwareVersion=%s&sys_=%s",vendorId,firmwareVersion,sys);

        Log.e("HTTP_API","downOneEarphone " + path);
        get(path,callback);

    }

    /**
     * 获取视频详情
     * @param videoId 视频id
     * @param callback 回调
     */
    public static void getVideoDiscribe(int videoId,JsonCallback callback) {
        Log.e("HTTP_API","getVideoDiscribe");
        get("video/videodetails?videosId=" + videoId,callback);
    }

    /**
     * 获取消息列表
     * @param callback 回调
     */
    public static void getNews(JsonCallback callback) {
        Log.e("HTTP_API","getNews");
        get("news/msg",callback);
    }

    /**
     * 获取视频列表
     * @param callback 回调
     */
    public static void getVideo(JsonCallback callback) {
        Log.e("HTTP_API","getVideo");
        get("video/list",callback);
    }

    /**
     * 检查新版本
     * @param flagId 耳机标识
     * @param vendorId vendorId
     * @param firmwareVersion 固件版本
     * @param callback 回调
     */
    public static void checkNewVersion(int flagId,int vendorId,String firmwareVersion, JsonCallback callback) {
        Log.e("HTTP_API","checkNewVersion");
        // Version parameters go into the query string; the server's reply is passed unchanged to
        // the callback.
        String path = String.format("ota/ota_qcy_dev2?flageId=%d&vendorId=%d&firmwareVersion=%s",flagId,vendorId,firmwareVersion);
        get(path,callback);
    }

    public static void getFaqJson(JsonCallback callback) {
        Log.e("HTTP_API","getFaqJson");
        get("faq/faqlist",callback);
    }

    public static void deletUser(JsonCallback callback){
        String token = SPManager.getInstance().getStringValueFromSP("TOKEN");
        Map<String,String> header = new HashMap<>();
        // The current user is read from UserManager twice, so this must only be called while a
        // user is logged in; the id goes in the header and the account in the form body.
        header.put("userId","" + UserManager.getInstance().getUserInfo().getUserId());
        header.put("AccessToken",token);

        Map<String,String> param = new HashMap<>();
        param.put("account",UserManager.getInstance().getUserInfo().getAccount());

        post("user/unsubscribe", header,param, callback);
    }

}
