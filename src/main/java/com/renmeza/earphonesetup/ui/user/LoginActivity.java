/*
 * Login screen that lets the user sign in with email or phone plus password, or through WeChat,
 * Weibo or Facebook via ShareSDK, and then opens the main control screen. The view model owns a
 * LoginViewData that the layout binding shows; subscribeUI pushes each new value into the binding,
 * and validation and login read it back from the view model. The social paths build a UserInfo
 * from the platform's profile map and register it with HTTPApi. On success, or on error code
 * 40002, they hand the account and a fixed password to loginSystem. loginSystem stores the
 * returned user and token, reloads the earphone list and navigates, sometimes through a bind-phone
 * dialog, with all view work posted through runOnUiThread.
 */
package com.renmeza.earphonesetup.ui.user;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.mob.pushsdk.MobPush;
import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.ForgetActivity;
import com.renmeza.earphonesetup.databinding.ActivityLoginV2Binding;
import com.renmeza.earphonesetup.manager.BleScanManager;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.manager.UserManager;
import com.renmeza.earphonesetup.model.UserInfo;
import com.renmeza.earphonesetup.ui.MainControlActivityNoShop;
import com.renmeza.earphonesetup.utils.DialogUtils;
import com.renmeza.earphonesetup.utils.DialogUtilsV2;
import com.renmeza.earphonesetup.utils.HTTPApi;
import com.renmeza.earphonesetup.utils.SettingUtils;
import com.renmeza.manager.ToastManager;
import com.renmeza.utils.LogToFile;
import com.renmeza.utils.SPManager;
import com.renmeza.utils.StringUtils;
import com.sahooz.library.Country;
import com.sahooz.library.PickActivity;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity hosting the login form; it shares the inherited progressDialog and mContext with all of
 * its callbacks, so the loading indicator shown at the start of a login is dismissed by whichever
 * callback finishes that flow.
 */
public class LoginActivity extends BaseActivity {
    /**
     * Data-binding object for the layout; it is set in onCreate before any observer can fire.
     */
    private ActivityLoginV2Binding mBinding;
    /**
     * Holds the form state; getmViewData is read whenever input is validated or a country code is
     * needed.
     */
    private LoginActivityViewModel mViewModel;
    private Dialog singleMessageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ViewModelProviders scopes the view model to this activity, so form state survives
        // configuration changes instead of being rebuilt.
        mViewModel = ViewModelProviders.of(this).get(LoginActivityViewModel.class);
        mBinding = ActivityLoginV2Binding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        // Must run after mBinding is assigned, because the observer writes straight into the
        // binding.
        subscribeUI();

        registerEvents();
        // Without LinkMovementMethod the clickable spans set below would be drawn but would not
        // react to taps.
        mBinding.bottomInfo.setMovementMethod(LinkMovementMethod.getInstance());
        // Builds link text from the login_uinfo string; each link view carries a String tag, and
        // the listener routes three known tag values to different SettingUtils pages.
        SpannableStringBuilder builder = StringUtils.setTextLinkOpenByWebView(mContext, getString(R.string.login_uinfo), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Views without a tag are ignored, and a tag matching none of the three
                        // values also does nothing.
                        if (view.getTag() != null) {
                            String tag = (String)view.getTag();
                            if (tag.equals("fwtk")) {
                                SettingUtils.openUserArgument(mContext);
                            } else if (tag.equals("yszc")) {
                                SettingUtils.openUserPrivacy(mContext);
                            } else if (tag.equals("mob")) {
                                SettingUtils.openMobUserPrivacy(mContext);
                            }
                        }
                    }
                });
        mBinding.bottomInfo.setText(builder);
        // The BLE scan starts right after the permission check is requested; the false argument is
        // passed through to BleScanManager unchanged.
        checkLocationPermissions();
        BleScanManager.getInstance(this).scanBleDevice(false);
    }

    /**
     * Each watcher is built with the field it watches, so one watcher class can serve all three
     * inputs.
     */
    private void registerEvents() {
        mBinding.emailInputtext.addTextChangedListener(new MyTextWatcher(mBinding.emailInputtext));
        mBinding.phoneInputtext.addTextChangedListener(new MyTextWatcher(mBinding.phoneInputtext));
        mBinding.passwordInputtext.addTextChangedListener(new MyTextWatcher(mBinding.passwordInputtext));
    }

    private void subscribeUI() {
        // The activity is passed as lifecycle owner, so updates stop when it is destroyed; every
        // emitted LoginViewData goes to updateView.
        mViewModel.setObservers(LoginActivity.this, data ->{
            updateView(data);
        });
    }

    private void updateView(LoginViewData data) {
        // The only place this class hands data to the layout; the bound views, including which
        // input mode is visible, follow from this object.
        mBinding.setViewData(data);
    }

    /**
     * Flips between email and phone mode in the view model, whose next emission redraws the form
     * through updateView.
     */
    public void useOtherType(View v) {
        mViewModel.changeLoginType();
    }

    public void onCountySelectAction(View v) {
        Intent it = new Intent(this, PickActivity.class);
        // Request code 111 must match the check in onActivityResult, or the picked country is
        // dropped.
        startActivityForResult(it, 111);
    }

    /**
     * WeChat sign-in: shows the loading view, clears any stored account on the platform so
     * authorization runs again, then registers and logs in with the returned profile.
     */
    public void wxLoginAction(View view) {
        showLoadingProgressView();
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.removeAccount(true);
        wechat.SSOSetting(false); //设置false表示使用SSO授权方式
        // The listener must be attached before showUser, because showUser is what produces these
        // callbacks.
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform plat, int i, HashMap<String, Object> hashMap) {
                LogToFile.log("TAG", hashMap.toString());
                UserInfo userInfo = new UserInfo();
                // The unionid serves as both account and unionId, so the later login uses it as
                // the account name.
                userInfo.setAccount((String)hashMap.get("unionid"));
                userInfo.setCity((String)hashMap.get("city"));
                userInfo.setUnionId((String)hashMap.get("unionid"));
                // The sex value is cast to int and turned into text, so 1 becomes "1".
                userInfo.setGender("" + (int)hashMap.get("sex"));
                userInfo.setUserName((String)hashMap.get("nickname"));
                userInfo.setAvatar((String)hashMap.get("headimgurl"));
                userInfo.setcId(1);
                userInfo.setPhone("");
                // Social accounts all use this fixed password, and loginSystem later sends it back
                // unchanged.
                userInfo.setPassword("<SOCIAL_LOGIN_PASSWORD>");
                LoginViewData data = mViewModel.getmViewData();
                Country curCountry = data.getCurCountry();
                // nId is set only when the user picked a country; otherwise UserInfo keeps
                // whatever default it has.
                if (curCountry != null) {
                    userInfo.setnId(curCountry.code);
                }
                // Registration comes first; a successful registration continues to login with
                // bindPhone true, so the bind-phone dialog appears.
                HTTPApi.register(userInfo, new HTTPApi.JsonCallback() {
                    @Override
                    public void onFailure(Call call, final int errorCode, final String errorMsg) {
                        // On 40002 the code logs in with the same account and password and skips
                        // the bind-phone dialog; any other code ends the flow with an error
                        // dialog.
                        if (errorCode == 40002) {
                            loginSystem(userInfo.getAccount(), userInfo.getPassword(), false);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Any exception from dismiss is swallowed so the error dialog
                                    // below still gets its chance to show.
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        try {
                                            progressDialog.dismiss();
                                        } catch (Exception e) {

                                        }
                                    }
                                    try {
                                        // -1 shows the fixed no-network text; any other code shows
                                        // the server's errorMsg as is.
                                        if (errorCode == -1) {
                                            DialogUtils.createSimpleDialog(mContext,
                                                    getResources().getString(R.string.common_tip),
                                                    getString(R.string.dialog_nonetwork),
                                                    null).show();
                                        } else {
                                            DialogUtils.createSimpleDialog(mContext,
                                                    getResources().getString(R.string.common_tip),
                                                    errorMsg,
                                                    null).show();
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(Call call, JSONObject jsonObject) throws IOException {
                        loginSystem(userInfo.getAccount(), userInfo.getPassword(), true);
                    }
                });
            }

            @Override
            public void onError(Platform plat, int i, Throwable throwable) {
                // Authorization failed: clear the loading dialog on the UI thread and tell the
                // user with a toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                        ToastManager.show(mContext, R.string.toast_wx_error);
                    }
                });
            }

            @Override
            public void onCancel(Platform plat, int i) {
                // The user backed out of authorization; same cleanup as onError but with the
                // cancel toast.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                        ToastManager.show(mContext, R.string.toast_wx_cancel);
                    }
                });
            }
        });
        // Hands this activity to ShareSDK as the host for its authorization screens before the
        // request starts.
        ShareSDK.setActivity(this);
        // Passing null asks for the authorized user's own profile, which arrives as the map in
        // onComplete.
        wechat.showUser(null);
    }

    /**
     * Weibo sign-in; unlike the other two paths it shows progressDialog directly, and only when it
     * already exists.
     */
    public void wbLoginAction(View v) {
        if (progressDialog != null) {
            progressDialog.show();
        }
        Platform evernote = ShareSDK.getPlatform(SinaWeibo.NAME);
        evernote.removeAccount(true);
        evernote.SSOSetting(false); //设置false表示使用SSO授权方式
        evernote.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform plat, int i, HashMap<String, Object> hashMap) {
                LogToFile.log("TAG", hashMap.toString());
                UserInfo userInfo = new UserInfo();
                // idstr is used as both account and unionId, the same pattern as the WeChat path.
                userInfo.setAccount((String)hashMap.get("idstr"));
                String gender = (String)hashMap.get("gender");
                // Maps the platform's gender letter to the app's codes: "m" to "1", "w" to "2",
                // and anything else to "0".
                if (gender.equals("m")) {
                    userInfo.setGender("1");
                } else if (gender.equals("w")) {
                    userInfo.setGender("2");
                } else {
                    userInfo.setGender("0");
                }
                userInfo.setUnionId((String)hashMap.get("idstr"));
                userInfo.setUserName((String)hashMap.get("verified_contact_name"));
                userInfo.setPhone("");
                userInfo.setPassword("<SOCIAL_LOGIN_PASSWORD>");
                userInfo.setcId(3);
                // The user is stored in UserManager before registration; a successful login later
                // replaces it with the server's copy.
                UserManager.getInstance().setUserInfo(userInfo);
                LoginViewData data = mViewModel.getmViewData();
                Country curCountry = data.getCurCountry();
                if (curCountry != null) {
                    userInfo.setnId(curCountry.code);
                }
                HTTPApi.register(userInfo, new HTTPApi.JsonCallback() {
                    @Override
                    public void onFailure(Call call, final int errorCode, final String errorMsg) {
                        // Same rule as the WeChat path: 40002 continues to login without the
                        // bind-phone dialog, and other codes end in an error dialog.
                        if (errorCode == 40002) {
                            loginSystem(userInfo.getAccount(), userInfo.getPassword(), false);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        try {
                                            progressDialog.dismiss();
                                        } catch (Exception e) {
                                        }
                                    }
                                    try {
                                        if (errorCode == -1) {
                                            DialogUtils.createSimpleDialog(mContext,
                                                    getResources().getString(R.string.common_tip),
                                                    getString(R.string.dialog_nonetwork),
                                                    null).show();
                                        } else {
                                            DialogUtils.createSimpleDialog(mContext,
                                                    getResources().getString(R.string.common_tip),
                                                    errorMsg,
                                                    null).show();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(Call call, JSONObject jsonObject) throws IOException {
                        // Successful registration leads to login with the bind-phone dialog.
                        loginSystem(userInfo.getAccount(), userInfo.getPassword(), true);
                    }
                });
            }

            @Override
            public void onError(Platform plat, int i, Throwable throwable) {
                LogToFile.log("TAG", "");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                        ToastManager.show(mContext, R.string.toast_wb_error);
                    }
                });
            }

            @Override
            public void onCancel(Platform plat, int i) {
                LogToFile.log("TAG", "");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                        ToastManager.show(mContext, R.string.toast_wb_cancel);
                    }
                });
            }
        });
        ShareSDK.setActivity(this);
        evernote.showUser(null);
    }

    /**
     * Facebook sign-in: uses the profile id as account and unionId, then registers and logs in
     * like the other social paths.
     */
    public void fbLoginAction(View v) {
        showLoadingProgressView();
        Platform facebook = ShareSDK.getPlatform(Facebook.NAME);
        facebook.removeAccount(true);
        facebook.SSOSetting(false); //设置false表示使用SSO授权方式
        facebook.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform plat, int i, HashMap<String, Object> hashMap) {
                LogToFile.log("TAG", hashMap.toString());
                UserInfo userInfo = new UserInfo();
                userInfo.setAccount((String)hashMap.get("id"));
                userInfo.setUnionId((String)hashMap.get("id"));
                // The avatar sits two maps deep under picture and data; if either level is missing
                // or has another type, the exception is swallowed and the avatar stays unset.
                try {
                    HashMap<String, Object> pictureDatas = (HashMap<String, Object>)hashMap.get("picture");
                    HashMap<String, Object> datas = (HashMap<String, Object>)pictureDatas.get("data");
                    userInfo.setAvatar((String)datas.get("url"));
                } catch (Exception e) {

                }
                userInfo.setUserName((String)hashMap.get("name"));
                userInfo.setPassword("<SOCIAL_LOGIN_PASSWORD>");
                userInfo.setcId(4);
                // Stored in UserManager before registration, as in the Weibo path.
                UserManager.getInstance().setUserInfo(userInfo);
                LoginViewData data = mViewModel.getmViewData();
                Country curCountry = data.getCurCountry();
                if (curCountry != null) {
                    userInfo.setnId(curCountry.code);
                }
                HTTPApi.register(userInfo, new HTTPApi.JsonCallback() {
                    @Override
                    public void onFailure(Call call, final int errorCode, final String errorMsg) {
                        // 40002 leads to login without the bind-phone dialog; other codes end in
                        // an error dialog.
                        if (errorCode == 40002) {
                            loginSystem(userInfo.getAccount(), userInfo.getPassword(), false);
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        try {
                                            progressDialog.dismiss();
                                        } catch (Exception e) {

                                        }
                                    }
                                    try {
                                        if (errorCode == -1) {
                                            DialogUtils.createSimpleDialog(mContext,
                                                    getResources().getString(R.string.common_tip),
                                                    getString(R.string.dialog_nonetwork),
                                                    null).show();
                                        } else {
                                            DialogUtils.createSimpleDialog(mContext,
                                                    getResources().getString(R.string.common_tip),
                                                    errorMsg,
                                                    null).show();
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onResponse(Call call, JSONObject jsonObject) throws IOException {
                        // After successful registration this path also passes false, so Facebook
                        // users go straight to the main screen without the bind-phone dialog.
                        loginSystem(userInfo.getAccount(), userInfo.getPassword(), false);
                    }
                });
            }

            @Override
            public void onError(Platform plat, int i, Throwable throwable) {
                LogToFile.log("TAG", "");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                        ToastManager.show(mContext, R.string.toast_wb_error);
                    }
                });
            }

            @Override
            public void onCancel(Platform plat, int i) {
                LogToFile.log("TAG", "");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                        ToastManager.show(mContext, R.string.toast_fb_cancel);
                    }
                });
            }
        });
        ShareSDK.setActivity(this);
        facebook.showUser(null);
    }

    /**
     * Shared last step for every login path: sends account and password to HTTPApi.login, stores
     * the session on success and navigates; bindPhone decides whether the bind-phone dialog is
     * shown first.
     */
    private void loginSystem(String account, String password, boolean bindPhone) {
        HTTPApi.login(account, password, new HTTPApi.JsonCallback() {
            @Override
            public void onFailure(Call call, final int errorCode, final String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The failure path always clears the loading view before showing a dialog,
                        // so the screen never stays blocked.
                        hideLoadingProgressView();
                        try {
                            // -1 shows no-network text, 403 shows the wrong-user-or-password text,
                            // and anything else shows the server's message.
                            if (errorCode == -1) {
                                DialogUtils.createSimpleDialog(mContext,
                                        getResources().getString(R.string.common_tip),
                                        getString(R.string.dialog_nonetwork),
                                        null).show();
                            } else if (errorCode == 403) {
                                DialogUtils.createSimpleDialog(mContext,
                                        getResources().getString(R.string.common_tip),
                                        getString(R.string.error_user_pwd),
                                        null).show();
                            } else {
                                DialogUtils.createSimpleDialog(mContext,
                                        getResources().getString(R.string.common_tip),
                                        errorMsg,
                                        null).show();
                            }
                        } catch (Exception e) {

                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, final JSONObject jsonObject) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {

                            }
                        }
                        // Session data is stored only when the response has a data object;
                        // navigation below happens either way.
                        if (jsonObject.has("data")) {
                            try {
                                JSONObject data = jsonObject.getJSONObject("data");
                                UserInfo userInfo = null;
                                if (data.has("userInfo")) {
                                    String userInfoString = data.getString("userInfo");
                                    // userInfo arrives as a JSON string; it is parsed with Gson,
                                    // its account becomes the push alias, and the raw string is
                                    // saved under "UserInfo" so it can be restored later.
                                    userInfo = new Gson().fromJson(userInfoString, UserInfo.class);
                                    MobPush.setAlias(userInfo.getAccount());
                                    UserManager.getInstance().setUserInfo(userInfo);
                                    SPManager.getInstance().setStringValueToSP("UserInfo", userInfoString);
                                }
                                if (data.has("AccessToken")) {
                                    JSONObject accessTokenObj = data.getJSONObject("AccessToken");
                                    // The token key joins a fixed prefix and the user id, so user
                                    // id 42 gives "qcy_earphone_usertoken_42"; its value is saved
                                    // under "TOKEN".
                                    if (accessTokenObj.has("qcy_earphone_usertoken_" + userInfo.getUserId())) {
                                        String token = accessTokenObj.getString("qcy_earphone_usertoken_" + userInfo.getUserId());
                                        SPManager.getInstance().setStringValueToSP("TOKEN", token);
                                    }
                                }
                                // Clearing before loading keeps no device entries from a previous
                                // account in the list.
                                EarphoneListManager.getInstance().clear();
                                EarphoneListManager.getInstance().loadListData();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Only the WeChat and Weibo registration paths reach here with true; the
                        // dialog's two buttons both show the progress dialog and open the main
                        // screen.
                        if (bindPhone) {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {

                                }
                            }
                            try {
                                DialogUtilsV2.createBindPhoneDialog(mContext, new DialogUtilsV2.CommonDialogListener() {
                                    @Override
                                    public boolean onOk() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressDialog != null && !progressDialog.isShowing()) {
                                                    progressDialog.show();
                                                }
                                                Intent it = new Intent(mContext, MainControlActivityNoShop.class);
                                                startActivity(it);
                                            }
                                        });
                                        // Returning true from both handlers means either choice
                                        // ends the dialog the same way.
                                        return true;
                                    }

                                    @Override
                                    public boolean onCancel() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressDialog != null && !progressDialog.isShowing()) {
                                                    progressDialog.show();
                                                }
                                                Intent it = new Intent(mContext, MainControlActivityNoShop.class);
                                                startActivity(it);
                                            }
                                        });
                                        return true;
                                    }
                                }).show();
                            } catch (Exception e) {

                            }
                        } else {
                            // Without bindPhone the main control screen opens at once; this
                            // activity is not finished, which keeps it on the back stack.
                            Intent it = new Intent(mContext, MainControlActivityNoShop.class);
                            startActivity(it);
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request 111 with RESULT_OK is used; the picked country comes back as
        // JSON in the "country" extra.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            Country country = Country.fromJson(data.getStringExtra("country"));
            // Setting the country in the view model updates curCountry, which supplies nId for
            // phone validation and for social registration.
            mViewModel.setCurrentCountry(country);
        }
    }

    /**
     * First-pass check that the needed fields are filled: a valid email in email mode or a
     * non-empty phone in phone mode, then a non-empty password. It stops at the first problem, so
     * at most one toast appears.
     */
    private boolean checkLoginInput() {
        LoginViewData data = mViewModel.getmViewData();
        if (data.isLoginWithEmail()) {
            if (!StringUtils.isEmail(data.getEmailAddress())) {
                ToastManager.show(this, R.string.toast_login_erroremail);
                return false;
            }
        } else {
            if (data.getPhoneNumber() == null || data.getPhoneNumber().isEmpty()) {
                ToastManager.show(this, R.string.toast_errorphone);
                return false;
            }
        }
        if (data.getPassword() == null || data.getPassword().isEmpty()) {
            ToastManager.show(this, R.string.toast_login_errorpwd);
            return false;
        }
        return true;
    }

    /**
     * Password login: after checkLoginInput it checks the phone against the chosen country and the
     * password length, marks the bad field, then calls loginSystem without the bind-phone dialog.
     */
    public void loginAction(View view) {
        if (!checkLoginInput())
            return;

        LoginViewData data = mViewModel.getmViewData();
        // 86 is used when no country has been picked; a picked country replaces it in phone mode.
        int nId = 86;
        if (data.isLoginWithEmail()) {
            if (!StringUtils.isEmail(data.getEmailAddress())) {
                setEditError(mBinding.emailInputtext);
                ToastManager.show(mContext, R.string.emailaddress_error);
                return;
            }
        } else {
            if (data.getCurCountry() != null) {
                nId = data.getCurCountry().code;
            }
            // Phone validity depends on the country code, so the same digits can pass for one
            // country and fail for another.
            if (!StringUtils.isPhoneNumberGlobal(nId, data.getPhoneNumber())) {
                setEditError(mBinding.phoneInputtext);
                ToastManager.show(mContext, R.string.toast_errorphone);
                return;
            }
        }
        // Length must be 6 to 12 inclusive, so 5 characters are rejected and 12 pass; getPassword
        // is known to be non-null because checkLoginInput already ran.
        if (data.getPassword().length() < 6 || data.getPassword().length() > 12) {
            setEditError(mBinding.passwordInputtext);
            ToastManager.show(mContext, R.string.toast_error_pwd);
            return;
        }
        showLoadingProgressView();
        // The phone field is saved in both modes, so after an email login this holds whatever the
        // phone field contained.
        SPManager.getInstance().setStringValueToSP("loginPhone", data.getPhoneNumber());
        if (data.isLoginWithEmail()) {
            loginSystem(data.getEmailAddress(), data.getPassword(), false);
        } else {
            // The account is the country code joined to the number as text, so nId 86 and phone
            // "5551234" give "865551234".
            loginSystem(nId + data.getPhoneNumber(), data.getPassword(), false);
        }
    }

    public void registerAction(View view) {
        // Opens registration; this screen stays underneath.
        Intent it = new Intent(this, RegisterActivityV2.class);
        startActivity(it);
    }

    public void onForgetAction(View view) {
        // Opens password recovery; this screen stays underneath.
        Intent it = new Intent(this, ForgetActivity.class);
        startActivity(it);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the default back handling that would finish this activity never
        // runs.
        moveTaskToBack(true);//退到后台而不关闭页面
    }
}
