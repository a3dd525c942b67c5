/*
 * Drives the registration screen: it binds RegisterViewData from RegisterActivityViewModel into
 * the data-binding layout, requests a verification code by email or SMS, and chains network calls
 * to register and then log in. Click handlers such as onRegisterAction and getVerifyAction choose
 * the email or phone path by reading isRegisterWithEmail from the view model's shared data object
 * at click time. Each register path validates input, verifies the code with the server, registers
 * a UserInfo, shows a success dialog and, if the user confirms, logs in, saves the login through
 * UserManager and opens MainControlActivityNoShop. A countdown on the verify button is driven by
 * handler message 1 through handlerManager.
 */
package com.renmeza.earphonesetup.ui.user;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.databinding.ActivityRegisterV2Binding;
import com.renmeza.earphonesetup.manager.UserManager;
import com.renmeza.earphonesetup.model.UserInfo;
import com.renmeza.earphonesetup.ui.MainControlActivityNoShop;
import com.renmeza.earphonesetup.utils.DialogUtils;
import com.renmeza.earphonesetup.utils.HTTPApi;
import com.renmeza.earphonesetup.utils.SettingUtils;
import com.renmeza.manager.ToastManager;
import com.renmeza.utils.StringUtils;
import com.sahooz.library.Country;
import com.sahooz.library.PickActivity;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONObject;

public class RegisterActivityV2 extends  BaseActivity{

    /**
     * Scoped to this activity by ViewModelProviders, so it survives configuration changes; every
     * action reads its input from this view model's data object.
     */
    private RegisterActivityViewModel mViewModel;
    private ActivityRegisterV2Binding mBinding;
    /**
     * Seconds left on the verify-code countdown; handlerManager decrements it once per message 1
     * and resets it to 60 when it reaches zero.
     */
    private int verifyTime = 60;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(RegisterActivityViewModel.class);
        mBinding = ActivityRegisterV2Binding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());
        mBinding.emailcheckEdit.addTextChangedListener(new MyTextWatcher(mBinding.emailcheckEdit));
        mBinding.emailInputtext.addTextChangedListener(new MyTextWatcher(mBinding.emailInputtext));
        mBinding.phoneInputtext.addTextChangedListener(new MyTextWatcher(mBinding.phoneInputtext));
        mBinding.emailpwdEdit.addTextChangedListener(new MyTextWatcher(mBinding.emailpwdEdit));
        mBinding.emailpwdlookCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text; unchecked masks it again.
                if (isChecked){
                    mBinding.emailpwdEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mBinding.emailpwdEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

            }
        });
        subscribeUI();
        // LinkMovementMethod is needed for clickable spans in bottomInfo to react to taps.
        mBinding.bottomInfo.setMovementMethod(LinkMovementMethod.getInstance());
        SpannableStringBuilder ssb = StringUtils.setTextLinkOpenByWebView(mContext, getString(R.string.login_uinfo), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view's tag selects the page: "fwtk" opens the user agreement, "yszc"
                // the privacy policy, "mob" openMobUserPrivacy; a missing tag or any other value
                // does nothing.
                if (v.getTag()!=null){
                    String tag = (String) v.getTag();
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
        mBinding.bottomInfo.setText(ssb);
    }

    private void subscribeUI(){

        // With this activity as the lifecycle owner, values reach updateView only while it is at
        // least started, and the observer is removed when the activity is destroyed.
        mViewModel.setObservers(this,viewData ->{
            RegisterActivityV2.this.updateView(viewData);
        });
    }

    private void updateView(RegisterViewData viewData){
        // Passes the emitted data to the generated binding, which the layout reads its values
        // from.
        mBinding.setViewData(viewData);
    }

    /**
     * 获取邮箱验证码
     */
    private boolean getEmailVerifyCode(){
        // Returns false only when the address fails StringUtils.isEmail, which also flags the
        // field; otherwise it sends the request and returns true at once, before the server
        // answers, so the caller starts the countdown whatever the outcome.
        RegisterViewData registerViewData = mViewModel.getmViewData();
        if (!StringUtils.isEmail(registerViewData.getEmailAddress())) {
            ToastManager.show(this, R.string.emailaddress_error);
            setEditError(mBinding.emailInputtext);
            return false;
        }
        // Both callbacks switch to the main thread through runOnUiThread before showing a toast.
        HTTPApi.getEmailCheck(registerViewData.getEmailAddress(), new HTTPApi.JsonCallback() {
            @Override
            public void onFailure(Call call, int errCode, String errMsg) {
                RegisterActivityV2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastManager.show(mContext, R.string.register_code_fail);
                    }
                });
            }

            @Override
            public void onResponse(Call call, JSONObject jsonObject) throws IOException {
                RegisterActivityV2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastManager.show(mContext, R.string.register_code_success);
                    }
                });
            }
        });
        return true;
    }


    @Override
    public void handlerManager(Message msg) {
        // The base handling runs for every message; this method adds its own handling only for
        // message 1.
        super.handlerManager(msg);
        if (msg.what == 1){
            // Trace: getVerifyAction shows "60s" and sends message 1 after a second; here
            // verifyTime becomes 59 and "59s" is shown. This repeats each second until the
            // decrement reaches 0, when the button text is restored, the button is re-enabled and
            // verifyTime is reset to 60 for the next request.
            verifyTime--;
            if (verifyTime>0){
                mBinding.getemailverifyText.setText(verifyTime+"s");
                mHandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                verifyTime = 60;
                mBinding.getemailverifyText.setText(R.string.register_info3);
                mBinding.getemailverifyText.setEnabled(true);
            }

        }
    }

    /**
     * The countdown starts only after the chosen code request returns true; a validation failure
     * leaves the button enabled and the timer untouched.
     */
    public void getVerifyAction(View v){
        RegisterViewData registerViewData = mViewModel.getmViewData();
        if (registerViewData.isRegisterWithEmail()){
            if (!getEmailVerifyCode()){
                return;
            }
        } else {
            if (!getPhoneVerifyCode()){
                return;
            }
        }
        mBinding.getemailverifyText.setText(verifyTime+"s");
        // Disabling the button blocks a second request, and with it a second chain of handler
        // messages, until the countdown ends.
        mBinding.getemailverifyText.setEnabled(false);
        mHandler.sendEmptyMessageDelayed(1,1000);
    }

    public boolean getPhoneVerifyCode() {
        RegisterViewData registerViewData = mViewModel.getmViewData();

        // The code defaults to 86 when no country has been picked; otherwise the picked Country's
        // code is used for both validation and the SMS request.
        int countryCode = 86;
        if (registerViewData.getCurCountry() != null) {
            countryCode = registerViewData.getCurCountry().code;
        }
        if (!StringUtils.isPhoneNumberGlobal(countryCode, registerViewData.getPhoneNumber())) {
            ToastManager.show(RegisterActivityV2.this, R.string.toast_errorphone);
            setEditError(mBinding.phoneInputtext);
            return false;
        }
        // 注册一个事件回调，用于处理发送验证码操作的结果
        SMSSDK.registerEventHandler(new EventHandler() {
            // Each call registers a new handler. It unregisters itself on the first
            // EVENT_GET_VERIFICATION_CODE event, whatever the result, while events of other types
            // leave it registered. Only RESULT_COMPLETE shows a toast.
            public void afterEvent(int event, int result, Object data) {
                Log.e("VersionCode", "event==" + event + ", result=" + result + ", data = " + data);
                // 回调不在UI线程，更新界面需使用runOnUiThread()
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    SMSSDK.unregisterEventHandler(this); // 取消事件监听
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        RegisterActivityV2.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastManager.show(mContext, R.string.register_code_success);
                            }
                        });
                    }
                }
            }
        });
        // The country code is sent as a decimal string, e.g. 86 becomes "86". The handler is
        // registered before this call, so a listener is already in place when the result event
        // arrives.
        SMSSDK.getVerificationCode(""+countryCode, registerViewData.getPhoneNumber());
        return true;
    }




    /**
     * Checks run in order: phone number, a non-empty code, then password length. The first failure
     * stops with a toast and a flagged field. Then getPhoneCheck, register and, after the user
     * confirms, login are chained.
     */
    public void phoneRegisterAction(){
        RegisterViewData registerViewData = mViewModel.getmViewData();
        int countryCode = 86;
        if (registerViewData.getCurCountry()!=null){
            countryCode = registerViewData.getCurCountry().code;
        }

        if (!StringUtils.isPhoneNumberGlobal(countryCode, registerViewData.getPhoneNumber())) {
            ToastManager.show(RegisterActivityV2.this, R.string.toast_errorphone);
            setEditError(mBinding.phoneInputtext);
            return;
        }
        // getVerifyCode and getPassword are dereferenced directly, so the view data must hold
        // non-null strings for them.
        if (registerViewData.getVerifyCode().isEmpty()) {
            ToastManager.show(RegisterActivityV2.this, R.string.toast_error_verify);
            setEditError(mBinding.emailcheckEdit);
            return;
        }
        // Bounds are inclusive: a password of 6 or 12 characters passes, while 5 or 13 fails.
        if (registerViewData.getPassword().length() < 6 || registerViewData.getPassword().length() > 12) {
            ToastManager.show(this, R.string.toast_error_pwd);
            setEditError(mBinding.emailpwdEdit);
            return;
        }


        // Shows progressDialog directly, where the email path calls showLoadingProgressView; the
        // later callbacks close it when it is still showing.
        if (progressDialog != null) {
            progressDialog.show();
        }
        // An effectively final copy lets the anonymous callbacks use the resolved code, since
        // countryCode itself is reassigned above.
        int finalCountryCode = countryCode;
        HTTPApi.getPhoneCheck(countryCode, registerViewData.getPhoneNumber(), registerViewData.getVerifyCode(),new HTTPApi.JsonCallback() {
            @Override
            public void onFailure(Call call, int errCode, String errMsg) {
                RegisterActivityV2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Any exception from dismiss is swallowed, so the field flag and toast
                        // below still run.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                        setEditError(mBinding.emailcheckEdit);
                        ToastManager.show(mContext, R.string.toast_error_verify);
                    }
                });

            }

            @Override
            public void onResponse(Call call, JSONObject jsonObject) throws IOException {
                // Account and phone are the country code followed directly by the number, e.g.
                // code 44 and number 12345 give "4412345"; the same string is later used as the
                // login account.
                UserInfo userInfo= new UserInfo();
                userInfo.setAccount(finalCountryCode +registerViewData.getPhoneNumber());
                userInfo.setPhone(finalCountryCode +registerViewData.getPhoneNumber());
                userInfo.setPassword(registerViewData.getPassword());
                // cId is always 0. nId is set only when a country was picked, so with the default
                // code of 86 it is not set.
                userInfo.setcId(0);
                if (registerViewData.getCurCountry()!=null){
                    userInfo.setnId(registerViewData.getCurCountry().code);
                }
                // register runs inside getPhoneCheck's success callback, so it starts only after
                // the server accepts the code.
                HTTPApi.register(userInfo, new HTTPApi.JsonCallback() {
                    @Override
                    public void onFailure(Call call, int errCode, String errMsg) {
                        RegisterActivityV2.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    try {
                                        progressDialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                }
                                try {
                                    // Shows the server's errMsg. The positive button, labelled
                                    // with the login title, finishes this activity, and cancel
                                    // leaves the screen open.
                                    DialogUtils.createMessageDialog(mContext, getResources().getString(R.string.common_tip), errMsg, mContext.getResources().getString(R.string.login_logintitle), mContext.getResources().getString(R.string.dialog_cancel), new DialogUtils.CommonDialogListener() {
                                        @Override
                                        public void onOk() {
                                            RegisterActivityV2.this.finish();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }).show();
                                } catch (Exception e) {

                                }
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, JSONObject jsonObject) throws IOException {
                        RegisterActivityV2.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    try {
                                        progressDialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                }
                                try {
                                    // On success a dialog offers to log in. Its positive button
                                    // starts login with the same account and password, while
                                    // cancel does nothing further.
                                    DialogUtils.createMessageDialog(mContext, getResources().getString(R.string.toast_register_success), getResources().getString(R.string.register_success_login), mContext.getResources().getString(R.string.login_logintitle), mContext.getResources().getString(R.string.dialog_cancel), new DialogUtils.CommonDialogListener() {
                                        @Override
                                        public void onOk() {
                                            showLoadingProgressView();
                                            // The login account is the same code-plus-number
                                            // string sent to register.
                                            HTTPApi.login(finalCountryCode +registerViewData.getPhoneNumber(), registerViewData.getPassword(), new HTTPApi.JsonCallback() {
                                                @Override
                                                public void onFailure(Call call, int errCode, String errMsg) {
                                                    RegisterActivityV2.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                                try {
                                                                    progressDialog.dismiss();
                                                                } catch (Exception e) {
                                                                }
                                                            }
                                                            try {
                                                                DialogUtils.createSimpleDialog(mContext, getResources().getString(R.string.common_tip), errMsg, null).show();
                                                            } catch (Exception e) {

                                                            }

                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onResponse(Call call, JSONObject jsonObject) throws IOException {
                                                    // The login is saved in the callback before the work
                                                    // on the main thread, so it is stored before
                                                    // MainControlActivityNoShop starts.
                                                    UserManager.getInstance().saveLogin(jsonObject);
                                                    RegisterActivityV2.this.runOnUiThread(new Runnable() {
                                                        @Override

                                                        public void run() {
                                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                                try {
                                                                    progressDialog.dismiss();
                                                                } catch (Exception e) {
                                                                }
                                                            }
                                                            // This activity finishes after starting the main
                                                            // screen, so back does not return to registration.
                                                            Intent intent = new Intent(mContext, MainControlActivityNoShop.class);
                                                            startActivity(intent);
                                                            RegisterActivityV2.this.finish();
                                                        }
                                                    });

                                                }
                                            });
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }).show();
                                    // The toast appears together with the dialog, right after show
                                    // is called.
                                    ToastManager.show(mContext, R.string.toast_register_success);
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Opens the same user agreement page as the "fwtk" span, through SettingUtils.
     */
    public void onAgreementClick(View v) {
        SettingUtils.openUserArgument(this);
    }

    /**
     * Opens the same privacy page as the "yszc" span.
     */
    public void onPrivateClick(View v) {
        SettingUtils.openUserPrivacy(this);
    }

    /**
     * Both countyAction and onCountySelectAction start PickActivity with request code 111, which
     * onActivityResult matches.
     */
    public void countyAction(View v){
        Intent intent = new Intent(this, PickActivity.class);
        startActivityForResult(intent, 111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to request 111 is used. The picked country arrives as a JSON
        // string in the "country" extra and is parsed with Country.fromJson before the view model
        // updates the data.
        if (requestCode == 111&&resultCode == RESULT_OK){
            String jsonObj = data.getStringExtra("country");
            Country country = Country.fromJson(jsonObj);
            mViewModel.setCurrentCountry(country);
        }
    }

    public void onRegisterAction(View view) {
        // The mode flag is read at click time, so switching with onChangeRegisterAction changes
        // which path runs.
        if (mViewModel.getmViewData().isRegisterWithEmail()){
            emailRegisterAction();
        } else {
            phoneRegisterAction();
        }
    }

    /**
     * Mirrors the phone path with the email address as the account: the same three checks, then
     * checkEmailVerifyCode, register and, after the user confirms, login.
     */
    public void emailRegisterAction() {
        RegisterViewData registerViewData = mViewModel.getmViewData();
        if (!StringUtils.isEmail(registerViewData.getEmailAddress())) {
            ToastManager.show(RegisterActivityV2.this, R.string.emailaddress_error);
            setEditError(mBinding.emailInputtext);
            return;
        }
        if (registerViewData.getVerifyCode().isEmpty()) {
            ToastManager.show(RegisterActivityV2.this, R.string.toast_error_verify);
            setEditError(mBinding.emailcheckEdit);
            return;
        }
        if (registerViewData.getPassword().length() < 6 || registerViewData.getPassword().length() > 12) {
            ToastManager.show(this, R.string.toast_error_pwd);
            setEditError(mBinding.emailpwdEdit);
            return;
        }

        // Shows the loading view before the first request. Later callbacks close progressDialog
        // directly, except the register success callback, which calls hideLoadingProgressView.
        showLoadingProgressView();

        // A failed code check flags the code field and shows the verify-error toast; register is
        // sent only from the success callback.
        HTTPApi.checkEmailVerifyCode(registerViewData.getEmailAddress(), registerViewData.getVerifyCode(), new HTTPApi.JsonCallback() {
            @Override
            public void onFailure(Call call, int errCode, String errMsg) {
                RegisterActivityV2.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            try {
                                progressDialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                        setEditError(mBinding.emailcheckEdit);
                        ToastManager.show(mContext, R.string.toast_error_verify);
                    }
                });

            }

            @Override
            public void onResponse(Call call, JSONObject jsonObject) throws IOException {
                // Account and email are both the address and no phone is set. nId follows the
                // picked country when there is one, and cId is 0 as in the phone path.
                UserInfo userInfo = new UserInfo();
                userInfo.setAccount(registerViewData.getEmailAddress());
                userInfo.setEmail(registerViewData.getEmailAddress());
                if (registerViewData.getCurCountry()!=null){
                    userInfo.setnId(registerViewData.getCurCountry().code);
                }
                userInfo.setPassword(registerViewData.getPassword());
                userInfo.setcId(0);
                // Register failure shows errMsg in a dialog whose positive button finishes this
                // activity, the same as in the phone path.
                HTTPApi.register(userInfo, new HTTPApi.JsonCallback() {
                    @Override
                    public void onFailure(Call call, int errCode, String errMsg) {
                        RegisterActivityV2.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    try {
                                        progressDialog.dismiss();
                                    } catch (Exception e) {
                                    }
                                }
                                try {
                                    DialogUtils.createMessageDialog(mContext, getResources().getString(R.string.common_tip), errMsg, mContext.getResources().getString(R.string.login_logintitle), mContext.getResources().getString(R.string.dialog_cancel), new DialogUtils.CommonDialogListener() {
                                        @Override
                                        public void onOk() {
                                            RegisterActivityV2.this.finish();
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }).show();
                                } catch (Exception e) {

                                }
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, JSONObject jsonObject) throws IOException {
                        RegisterActivityV2.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // hideLoadingProgressView runs before the dialog so the loading
                                // view is gone while the user chooses.
                                hideLoadingProgressView();
                                try {
                                    DialogUtils.createMessageDialog(mContext, getResources().getString(R.string.toast_register_success), getResources().getString(R.string.register_success_login), mContext.getResources().getString(R.string.login_logintitle), mContext.getResources().getString(R.string.dialog_cancel), new DialogUtils.CommonDialogListener() {
                                        @Override
                                        public void onOk() {
                                            showLoadingProgressView();
                                            // Login uses the plain email address as the account,
                                            // the same value sent to register.
                                            HTTPApi.login(registerViewData.getEmailAddress(), registerViewData.getPassword(), new HTTPApi.JsonCallback() {
                                                @Override
                                                public void onFailure(Call call, int errCode, String errMsg) {
                                                    RegisterActivityV2.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                                try {
                                                                    progressDialog.dismiss();
                                                                } catch (Exception e) {
                                                                }
                                                            }
                                                            try {
                                                                DialogUtils.createSimpleDialog(mContext, getResources().getString(R.string.common_tip), errMsg, null).show();
                                                            } catch (Exception e) {

                                                            }

                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onResponse(Call call, JSONObject jsonObject) throws IOException {
                                                    // As in the phone path, the login is stored before
                                                    // the main screen starts and this activity finishes.
                                                    UserManager.getInstance().saveLogin(jsonObject);
                                                    RegisterActivityV2.this.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (progressDialog != null && progressDialog.isShowing()) {
                                                                try {
                                                                    progressDialog.dismiss();
                                                                } catch (Exception e) {
                                                                }
                                                            }
                                                            Intent intent = new Intent(mContext, MainControlActivityNoShop.class);
                                                            startActivity(intent);
                                                            RegisterActivityV2.this.finish();
                                                        }
                                                    });

                                                }
                                            });
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }).show();
                                    ToastManager.show(mContext, R.string.toast_register_success);
                                } catch (Exception e) {

                                }
                            }
                        });
                    }
                });
            }
        });
    }

    public void onCountySelectAction(View view) {
        Intent intent = new Intent(this, PickActivity.class);
        startActivityForResult(intent, 111);
    }

    public void onChangeRegisterAction(View view) {
        // Asks the view model to switch registration mode; onRegisterAction and getVerifyAction
        // read the mode each time they run.
        mViewModel.changeRegisterType();
    }

    public void backClick(View v){
        onBackPressed();
    }
}
