/*
 * Lets a user reset a forgotten password through either a phone number or an email address.
 * onCreate wires up the input fields and chooses which input layout is visible from the device
 * locale's country, then looks that country up in the bundled list to preset the dialing code.
 * getverifyAction sends a verification code, by email through HTTPApi or by SMS through SMSSDK,
 * and starts a 60-second resend countdown that handlerManager drives with message 1.
 * registerAction validates the form and calls HTTPApi.changePwdEmail or HTTPApi.changePwd, with
 * every result handled on the UI thread. Whichever layout is visible decides the branch both
 * actions take, and the country picker and layout toggles change that shared state.
 */
package com.renmeza.earphonesetup.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.utils.DialogUtils;
import com.renmeza.earphonesetup.utils.HTTPApi;
import com.renmeza.manager.ToastManager;
import com.renmeza.utils.StringUtils;
import com.sahooz.library.Country;
import com.sahooz.library.ExceptionCallback;
import com.sahooz.library.PickActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetActivity extends BaseActivity{

    private EditText phoneEditText;
    private EditText checkCode;
    private EditText pwdEditText;
    private CheckBox lookCheck;

    private TextView verifyText;

    /**
     * Selected dialing country. It stays null until either the locale lookup finds a match or the
     * picker returns one; while it is null, code 86 is used instead.
     */
    private Country curCountry;
    private TextView countryInfoText;
    private Dialog progressDialog;

    /**
     * Seconds left on the resend countdown. handlerManager decrements it and puts it back to 60
     * once it reaches zero, so each new countdown starts from 60.
     */
    private int verifyTime=60;

    private EditText emailEditText;
    private LinearLayout phoneLayout;
    private LinearLayout emailLayout;

    @Override
    public int getLayoutID() {
        return R.layout.activity_forget;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        phoneEditText=(EditText)findViewById(R.id.phone_edit);
        phoneEditText.addTextChangedListener(new MyTextWatcher(phoneEditText));
        emailEditText=(EditText)findViewById(R.id.email_username_edit);
        emailEditText.addTextChangedListener(new MyTextWatcher(emailEditText));
        verifyText=(TextView)findViewById(R.id.getverify_text);
        pwdEditText=(EditText)findViewById(R.id.userpwd_edit);
        pwdEditText.addTextChangedListener(new MyTextWatcher(pwdEditText));
        checkCode=(EditText)findViewById(R.id.usercheck_edit);
        checkCode.addTextChangedListener(new MyTextWatcher(checkCode));
        lookCheck=(CheckBox)findViewById(R.id.pwdlook_check);
        // Checked shows the password as plain text; unchecked masks it again.
        lookCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    pwdEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }else {
                    pwdEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        // One progress dialog is created here and reused by both reset branches in registerAction.
        progressDialog= DialogUtils.createProgressDialog(mContext,getResources().getString(R.string.login_registering));
        countryInfoText=(TextView)findViewById(R.id.country_infotext);

        // Both error callbacks are empty, so a failed load is ignored. The list may then be null
        // or empty, which skips the lookup below and leaves curCountry null.
        ArrayList<Country> allCountries = Country.getAll(this, new ExceptionCallback() {
            @Override
            public void onJSONException(JSONException e) {
            }
            @Override
            public void onIOException(IOException e) {
            }
        });
        phoneLayout=(LinearLayout)findViewById(R.id.phone_layout);
        emailLayout=(LinearLayout)findViewById(R.id.email_layout);
        // The test uses contains on the locale's country code: "CN" shows the phone form and hides
        // email, and any other country shows the email form.
        String country= Locale.getDefault().getCountry();
        if(country.contains("CN")){
            phoneLayout.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.GONE);
        }else {
            emailLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);
        }
        // Linear scan for the entry whose locale equals the device country exactly; the first
        // match sets curCountry and shows "+" followed by its numeric code. If nothing matches,
        // the label keeps its layout text and curCountry stays null.
        if(allCountries!=null&&allCountries.size()>0){
            for(Country ci:allCountries){
                if(ci.locale.equals(country)){
                    curCountry=ci;
                    countryInfoText.setText("+"+curCountry.code);
                    break;
                }
            }
            Log.e("RegisterActivity","country = "+country);
        }
    }

    /**
     * Asks the server to email a code to the address. The response body is ignored, so any
     * response counts as success, and both outcomes only show a toast, posted through
     * runOnUiThread.
     */
    public void getEmailVerify(String email){
        HTTPApi.getEmailCheck(email, new HTTPApi.JsonCallback() {
            @Override
            public void onFailure(Call call, int error, String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastManager.show(mContext, R.string.register_code_fail);
                    }
                });
            }

            @Override
            public void onResponse(Call call, JSONObject jsonObject) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastManager.show(mContext, R.string.register_code_success);
                    }
                });
            }
        });
    }

    /**
     * The branch follows the visible layout. Invalid input returns early, before the countdown
     * code at the end, so the button stays enabled for another try.
     */
    public void getverifyAction(View view){
        String phone=phoneEditText.getText().toString();
        String email=emailEditText.getText().toString();
        if(emailLayout.getVisibility()==View.VISIBLE){
            if(!StringUtils.isEmail(email)){
                ToastManager.show(this,R.string.emailaddress_error);
                setEditError(emailEditText);
                return;
            }
            getEmailVerify(email);
        }else {
            // 86 is the fallback dialing code when no country has been resolved; registerAction
            // uses the same default.
            int countryCode=86;
            if(curCountry!=null){
                countryCode=curCountry.code;
            }

            if(!StringUtils.isPhoneNumberGlobal(countryCode,phone)){
                ToastManager.show(this,R.string.toast_errorphone);
                setEditError(phoneEditText);
                return;
            }

            // The handler unregisters itself on the first verification-code event, whatever its
            // result. Only a complete result gives a toast, so an SMS failure passes silently.
            EventHandler eventHandler=new EventHandler(){
                @Override
                public void afterEvent(int event, int result, Object data) {
                    if(event==SMSSDK.EVENT_GET_VERIFICATION_CODE){
                        SMSSDK.unregisterEventHandler(this);
                        if(result== SMSSDK.RESULT_COMPLETE){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastManager.show(mContext, R.string.register_code_success);
                                }
                            });
                        }
                    }

                }
            };
            SMSSDK.registerEventHandler(eventHandler);
            // The dialing code goes in as a string, e.g. 86 becomes "86".
            SMSSDK.getVerificationCode(""+countryCode,phone);
        }
        // The countdown starts as soon as a request is sent, not when it succeeds, and the button
        // is disabled until handlerManager re-enables it.
        verifyText.setText(verifyTime+"s");
        verifyText.setEnabled(false);
        mHandler.sendEmptyMessageDelayed(1,1000);
    }

    /**
     * Each message 1 is one tick. From "60s" set in getverifyAction, the first tick makes
     * verifyTime 59, shows "59s" and schedules the next. The tick that reaches 0 restores the
     * label, re-enables the button and resets the counter, so the countdown lasts about 60
     * seconds.
     */
    @Override
    public void handlerManager(Message message) {
        super.handlerManager(message);
        if(message.what==1){
            verifyTime--;
            if(verifyTime>0){
                verifyText.setText(verifyTime+"s");
                mHandler.sendEmptyMessageDelayed(1,1000);
            }else {
                verifyTime=60;
                verifyText.setText(R.string.register_info3);
                verifyText.setEnabled(true);
            }
        }
    }

    /**
     * Checks run in a fixed order: the address (email or phone), then a non-empty code, then a
     * password of 6 to 12 characters inclusive. The first failure marks its field and stops, so a
     * 5-character password is rejected and a 12-character one passes.
     */
    public void registerAction(View view){
        String phone=phoneEditText.getText().toString();
        String verifycode=checkCode.getText().toString();
        String email=emailEditText.getText().toString();
        String password=pwdEditText.getText().toString();

        if(emailLayout.getVisibility()==View.VISIBLE){
            if(!StringUtils.isEmail(email)){
                ToastManager.show(this,R.string.emailaddress_error);
                setEditError(emailEditText);
                return;
            }
            if(verifycode.isEmpty()){
                ToastManager.show(this,R.string.toast_error_verify);
                setEditError(checkCode);
                return;
            }
            if(password.length()<6||password.length()>12){
                ToastManager.show(this,R.string.toast_error_pwd);
                setEditError(pwdEditText);
                return;
            }

            // The progress dialog appears only after validation passes, and every callback path
            // below dismisses it before reporting.
            if(progressDialog!=null){
                progressDialog.show();
            }
            HTTPApi.changePwdEmail(email,password,verifycode, new HTTPApi.JsonCallback() {
                @Override
                public void onFailure(Call call, int error, String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception from dismiss is swallowed so the result handling after
                            // it still runs.
                            if(progressDialog!=null&&progressDialog.isShowing()){
                                try {
                                    progressDialog.dismiss();
                                }catch (Exception e){}
                            }
                            // Error 1 is treated as a bad verification code and marks the code
                            // field. Error -1 opens the no-network dialog. Any other value shows a
                            // generic reset-failed toast.
                            if(error==1){
                                setEditError(checkCode);
                                ToastManager.show(mContext,R.string.toast_error_verify);
                            }else if(error==-1){
                                try {
                                    Dialog alert = DialogUtils.createSimpleDialog(mContext,getResources().getString(R.string.common_tip), getString(R.string.dialog_nonetwork),null);
                                    alert.show();
                                } catch (Exception e) {}
                            }else {
                                ToastManager.show(mContext,R.string.toast_resetpwd_fail);
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, JSONObject jsonObject) throws IOException {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(progressDialog!=null&&progressDialog.isShowing()) {
                                try {
                                    progressDialog.dismiss();
                                } catch (Exception e) {
                                }
                            }
                            try {
                                // On success, a dialog appears whose OK closes this screen. Cancel
                                // leaves the user here with the form as it was.
                                Dialog alert = DialogUtils.createSimpleDialog(mContext,getResources().getString(R.string.forget_set_succect), "",new DialogUtils.CommonDialogListener() {
                                    @Override
                                    public void onOk() {
                                        finish();
                                    }
                                    public void onCancel() {
                                    }
                                });
                                alert.show();
                            } catch (Exception e) {}
                        }
                    });
                }
            });
        }else {
            // Phone numbers are checked against the selected dialing code, or 86 when none is set,
            // matching the check in getverifyAction.
            if(!StringUtils.isPhoneNumberGlobal(curCountry!=null?curCountry.code:86,phone)){
                ToastManager.show(this,R.string.toast_errorphone);
                setEditError(phoneEditText);
                return;
            }

            if(verifycode.isEmpty()){
                ToastManager.show(this,R.string.toast_error_verify);
                setEditError(checkCode);
                return;
            }
            if(password.length()<6||password.length()>12){
                ToastManager.show(this,R.string.toast_error_pwd);
                setEditError(pwdEditText);
                return;
            }

            if(progressDialog!=null){
                progressDialog.show();
            }
            // The dialing code is resolved again the same way so the request uses the code the
            // number was validated against.
            int countryCode=86;
            if(curCountry!=null){
                countryCode=curCountry.code;
            }
            // The callbacks mirror the email branch exactly: the same error-code mapping and the
            // same success dialog that finishes the activity on OK.
            HTTPApi.changePwd(countryCode,phone,password,verifycode, new HTTPApi.JsonCallback() {
                @Override
                public void onFailure(Call call, int error, String message) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(progressDialog!=null&&progressDialog.isShowing()){
                                try {
                                    progressDialog.dismiss();
                                }catch (Exception e){}
                            }
                            // Same mapping as the email branch: 1 points to the code field, -1
                            // reports no network, and anything else reports a failed reset.
                            if(error==1){
                                setEditError(checkCode);
                                ToastManager.show(mContext,R.string.toast_error_verify);
                            }else if(error==-1){
                                try {
                                    Dialog alert = DialogUtils.createSimpleDialog(mContext,getResources().getString(R.string.common_tip), getString(R.string.dialog_nonetwork),null);
                                    alert.show();
                                } catch (Exception e) {}
                            }else {
                                ToastManager.show(mContext,R.string.toast_resetpwd_fail);
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, JSONObject jsonObject) throws IOException {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(progressDialog!=null&&progressDialog.isShowing()){
                                try {
                                    progressDialog.dismiss();
                                }catch (Exception e){}
                            }
                            try {
                                // The title is the success string with an empty message; only onOk
                                // does anything, finishing the activity.
                                Dialog alert = DialogUtils.createSimpleDialog(mContext,getResources().getString(R.string.forget_set_succect), "",new DialogUtils.CommonDialogListener() {
                                    @Override
                                    public void onOk() {
                                        finish();
                                    }

                                    public void onCancel() {
                                    }
                                });
                                alert.show();
                            } catch (Exception e) {}
                        }
                    });
                }
            });
        }
    }

    public void backClick(View view){
        onBackPressed();
    }

    /**
     * Request code 111 ties the picker's result to the check in onActivityResult.
     */
    public void countyAction(View view){
        Intent intent=new Intent(this, PickActivity.class);
        startActivityForResult(intent,111);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from request 111 replaces the country; a cancelled pick keeps the
        // previous selection. The returned intent is read for a JSON "country" extra.
        if (requestCode == 111 && resultCode == RESULT_OK) {
            curCountry = Country.fromJson(data.getStringExtra("country"));
            countryInfoText.setText("+"+curCountry.code);
        }
    }

    /**
     * Switching layouts changes which branch getverifyAction and registerAction take. Text already
     * typed in the hidden fields stays as it was.
     */
    public void usePhoneAction(View v){
        emailLayout.setVisibility(View.GONE);
        phoneLayout.setVisibility(View.VISIBLE);
    }
    /**
     * Showing the email form makes both actions validate and send by email from then on.
     */
    public void useEmailAction(View v){
        phoneLayout.setVisibility(View.GONE);
        emailLayout.setVisibility(View.VISIBLE);
    }
}
