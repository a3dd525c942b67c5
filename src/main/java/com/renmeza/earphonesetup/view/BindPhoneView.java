/*
 * Drives the two steps of binding a phone number: requesting an SMS code, then submitting it.
 * getVerifyCode validates the number and asks SMSSDK to send a code, showing a toast on success.
 * bindPhoneAction checks the typed code with HTTPApi.getPhoneCheck, writes the number into the
 * shared UserInfo from UserManager, pushes it with changeUserInfo and only then stores the JSON
 * through SPManager. Every toast and listener call from a callback goes through post so it runs on
 * the UI thread.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.google.gson.Gson;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.UserManager;
import com.renmeza.earphonesetup.model.UserInfo;
import com.renmeza.earphonesetup.utils.HTTPApi;
import com.renmeza.manager.ToastManager;
import com.renmeza.utils.SPManager;
import com.renmeza.utils.StringUtils;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONObject;

/**
 * Phone number and SMS code form of the bind-phone dialog. bindPhoneAction checks the code with
 * the server and stores the number on the logged-in user, as registration does (country code 86
 * followed by the number).
 */
public class BindPhoneView extends LinearLayout {
    /**
     * All three steps use this one code, so the form accepts only numbers valid for it.
     */
    private static final int COUNTRY_CODE = 86;
    private EditText phoneEdit;
    private EditText codeEdit;

    public interface BindPhoneListener {
        void bindSuccess();

        void verifyCodeError();
    }

    public BindPhoneView(Context context) {
        super(context);
        initView(context);
    }

    public BindPhoneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BindPhoneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_bindphone, this);
        phoneEdit = findViewById(R.id.bindphone_phone);
        codeEdit = findViewById(R.id.bindphone_code);
        TextView getCodeText = findViewById(R.id.bindphone_getcode);
        getCodeText.setOnClickListener(v -> getVerifyCode());
    }

    private String getPhone() {
        return phoneEdit.getText().toString().trim();
    }

    private void getVerifyCode() {
        if (!StringUtils.isPhoneNumberGlobal(COUNTRY_CODE, getPhone())) {
            ToastManager.show(getContext(), R.string.toast_errorphone);
            return;
        }
        // Each tap registers a fresh handler that unregisters itself when a get-code event
        // arrives, whether it succeeded or not; only RESULT_COMPLETE shows a toast.
        SMSSDK.registerEventHandler(new EventHandler() {
            public void afterEvent(int event, int result, Object data) {
                if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                    SMSSDK.unregisterEventHandler(this);
                    if (result == SMSSDK.RESULT_COMPLETE) {
                        // post runs the toast on the UI thread, whatever thread afterEvent arrives
                        // on.
                        post(() -> ToastManager.show(getContext(), R.string.register_code_success));
                    }
                }
            }
        });
        SMSSDK.getVerificationCode("" + COUNTRY_CODE, getPhone());
    }

    /**
     * Verifies the code, then saves the number on the user (server and local copy). The listener
     * is called on the UI thread.
     */
    public void bindPhoneAction(final BindPhoneListener listener) {
        final String phone = getPhone();
        String code = codeEdit.getText().toString().trim();
        // An invalid number returns with only a toast and the listener is not called, unlike the
        // empty-code case below.
        if (!StringUtils.isPhoneNumberGlobal(COUNTRY_CODE, phone)) {
            ToastManager.show(getContext(), R.string.toast_errorphone);
            return;
        }
        if (code.isEmpty()) {
            ToastManager.show(getContext(), R.string.toast_error_verify);
            listener.verifyCodeError();
            return;
        }
        HTTPApi.getPhoneCheck(COUNTRY_CODE, phone, code, new HTTPApi.JsonCallback() {
            @Override
            public void onFailure(Call call, int responseCode, String message) {
                post(() -> {
                    ToastManager.show(getContext(), R.string.toast_error_verify);
                    listener.verifyCodeError();
                });
            }

            @Override
            public void onResponse(Call call, JSONObject json) throws IOException {
                final UserInfo userInfo = UserManager.getInstance().getUserInfo();
                // The code and number are joined with no separator: 86 and 13800000000 give
                // 8613800000000.
                userInfo.setPhone(COUNTRY_CODE + phone);
                HTTPApi.changeUserInfo(userInfo, new HTTPApi.JsonCallback() {
                    @Override
                    public void onFailure(Call call, int responseCode, String message) {
                        // A failed update shows a toast but calls neither listener method, and the
                        // saved JSON is left as it was.
                        post(() -> ToastManager.show(getContext(), R.string.userinfo_update_error));
                    }

                    @Override
                    public void onResponse(Call call, JSONObject json) throws IOException {
                        // The local copy under the key UserInfo is written only after the server
                        // accepts the change.
                        SPManager.getInstance().setStringValueToSP("UserInfo", new Gson().toJson(userInfo));
                        post(listener::bindSuccess);
                    }
                });
            }
        });
    }
}
