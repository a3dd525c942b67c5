/*
 * Builds the user tab. It holds a switch that turns the popup window on or off, a line showing
 * whether popups are paused and until when, links to settings, help, about and feedback pages, and
 * a row showing the signed-in user or a login prompt. The popup state lives in SPManager under
 * isShowWindow and showWindowTime. changeTipShow turns that state into text visibility on each
 * resume and after every change. Turning the switch on launches ServiceLaunchActivity; turning it
 * off cancels all WorkManager work and stops BluetoothDisplayService.
 */
package com.renmeza.earphonesetup.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.work.WorkManager;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.ServiceLaunchActivity;
import com.renmeza.earphonesetup.activity.AboutActivity;
import com.renmeza.earphonesetup.activity.BluetoothDisplayService;
import com.renmeza.earphonesetup.activity.UserInfoActivity;
import com.renmeza.earphonesetup.activity.WebviewActivity;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.manager.UserManager;
import com.renmeza.earphonesetup.model.UserInfo;
import com.renmeza.earphonesetup.ui.user.LoginActivity;
import com.renmeza.earphonesetup.ui.user.SettingActivity;
import com.renmeza.earphonesetup.utils.SettingUtils;
import com.renmeza.utils.SPManager;
import com.renmeza.utils.Timeutils;

import java.util.Date;

public class UserFragment extends Fragment {

    private View mView;

    private TextView noPopTextView;
    private TextView autoPopTextView;
    private TextView settingTextView;
    private Switch openSwitch;
    private TextView aboutText;
    private TextView helpText;
    private TextView yjfkText;
    private TextView userText;

    /**
     * Shared by the text rows and dispatched on view id. Ids with no matching case do nothing.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.setting_text:{
                    Intent intent = new Intent(getContext(), SettingActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.help_txt:{
                    SettingUtils.openAPPHelpSetting(getContext());
                    break;
                }
                case R.id.about_txt:{
                    Intent intent = new Intent(getContext(), AboutActivity.class);
                    startActivity(intent);
                    break;
                }
                case R.id.sytk_text:{
                    SettingUtils.openUserArgument(getContext());
                    break;
                }
                // Opens the feedback page in the in-app web view with a localized title.
                case R.id.yijian_text:{
                    Intent intent = new Intent(getContext(),WebviewActivity.class);
                    intent.putExtra("Title", getResources().getString(R.string.content_faceback));
                    intent.putExtra("url", "https://www.vendor.example/page-support.html");
                    startActivity(intent);
                    break;
                }
                case R.id.ysxy_text:{
                    SettingUtils.openUserPrivacy(getContext());
                    break;
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
            // initView must run before refreshUserView, because initData returns without effect
            // while userText is null.
            mView = inflater.inflate(R.layout.fragment_user, null);

            initView();
            refreshUserView();

        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-reads the popup preference each time the tab returns, so changes made elsewhere show
        // up here.
        changeTipShow();

        String bleMac = SPManager.getInstance().getStringValueFromSP("lastUseDevice");
        EarphoneListManager.getInstance().getDeviceItemFromBleMac(bleMac);
    }


    private void changeTipShow() {
        // openSwitch is null until initView runs, so calls made before the view is built do
        // nothing.
        if (openSwitch != null) {
            // isShowWindow defaults to true when it was never stored.
            boolean isShowNotify = SPManager.getInstance().getBooleanValueFromSP("isShowWindow", true);
            openSwitch.setChecked(isShowNotify);

            if (isShowNotify) {
                long currentTime = new Date().getTime();
                long designTime = SPManager.getInstance().getLongValueFromSP("showWindowTime");
                // A stored pause end time still in the future means popups are paused. For
                // example, with the end time one hour ahead, the pause line shows that time as
                // formatted by Timeutils.getFriendTime. A stored value of 0 is always in the past,
                // so the normal line shows.
                if (currentTime < designTime) {
                    //弹窗暂停中，显示恢复弹窗的时间
                    noPopTextView.setVisibility(View.VISIBLE);
                    autoPopTextView.setVisibility(View.GONE);
                    String current = Timeutils.getFriendTime(designTime);
                    noPopTextView.setText(getContext().getResources().getString(R.string.user_nopop_tip, current));
                } else {
                    autoPopTextView.setVisibility(View.VISIBLE);
                    noPopTextView.setVisibility(View.GONE);
                }
            } else {
                // With popups off, the pause line is hidden regardless of any stored pause time.
                autoPopTextView.setVisibility(View.VISIBLE);
                noPopTextView.setVisibility(View.GONE);
            }
        }
    }

    private void initView() {
        autoPopTextView = mView.findViewById(R.id.autoinfo_text);
        noPopTextView = mView.findViewById(R.id.nopop_text);
        noPopTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the pause line ends the pause by setting the end time to 0, then redraws
                // both lines.
                SPManager.getInstance().setLongValueToSP("showWindowTime", 0L);
                changeTipShow();
            }
        });

        openSwitch = mView.findViewById(R.id.open_switch);
        openSwitch.setOnCheckedChangeListener((v, isChecked) -> {
            // setChecked in changeTipShow also fires this listener. Checking isPressed limits the
            // preference writes and the start or stop below to taps by the user.
            if (v.isPressed()) {
                SPManager.getInstance().setBooleanValueToSP("isShowWindow", isChecked);
                // Any pause is cleared whenever the switch is toggled by hand.
                SPManager.getInstance().setLongValueToSP("showWindowTime", 0L);
                changeTipShow();

                if (isChecked) {
                    startWindow();
                }else{
                    stopWindow();
                }
            }
        });

        aboutText = mView.findViewById(R.id.about_txt);
        aboutText.setOnClickListener(onClickListener);
        helpText = mView.findViewById(R.id.help_txt);
        helpText.setOnClickListener(onClickListener);
        yjfkText = mView.findViewById(R.id.yijian_text);
        yjfkText.setOnClickListener(onClickListener);
        settingTextView = mView.findViewById(R.id.setting_text);
        settingTextView.setOnClickListener(onClickListener);
        // userText gets its click handler in initData, because the target depends on login state.
        userText = mView.findViewById(R.id.user_text);
    }

    private void startWindow(){
        //重新打开
        Intent intent = new Intent(getContext(), ServiceLaunchActivity.class);
        // FLAG_ACTIVITY_NEW_TASK starts the activity in its own task, and
        // FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps that task off the recent apps list.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        startActivity(intent);
    }

    private void stopWindow(){
        // cancelAllWork cancels every WorkManager job of the app, not only popup-related ones,
        // before the display service is stopped.
        WorkManager.getInstance().cancelAllWork();

        Intent intent = new Intent(getContext(), BluetoothDisplayService.class);
        getContext().stopService(intent);
    }

    private void initData(){
        // Signed in, the user row names the user and opens the profile; signed out, it offers login.
        if (userText == null) {
            return;
        }
        // isLogin is captured once, so the click target chosen here stays in step with the text
        // until initData runs again.
        final boolean isLogin = UserManager.getInstance().isLogin();
        if (isLogin) {
            UserInfo user = UserManager.getInstance().getUserInfo();
            // An empty nickname falls back to the account name.
            userText.setText(user.getNickeName().isEmpty() ? user.getAccount() : user.getNickeName());
        } else {
            userText.setText(R.string.la_login);
        }
        userText.setOnClickListener(v -> startActivity(new Intent(getContext(),
                isLogin ? UserInfoActivity.class : LoginActivity.class)));
    }

    /**
     * Public hook that rebuilds the user row from the current login state. onCreateView calls it
     * once; otherwise the row keeps what it was set to then.
     */
    public void refreshUserView(){
        initData();
    }
}
