/*
 * Settings screen whose click handlers take the clicked View and open help, privacy and agreement
 * pages, the about, feedback and background screens, or a confirmation dialog. Clearing the cache
 * and logging out both go through DialogUtilsV2 message dialogs and act only in their OK
 * callbacks. Logout sends a server request, blanks the stored token, user info and user ID, and
 * opens the login screen.
 */
package com.renmeza.earphonesetup.ui.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.AboutActivity;
import com.renmeza.earphonesetup.activity.BackgroundSettingActivityV2;
import com.renmeza.earphonesetup.activity.FeedBackActivity;
import com.renmeza.earphonesetup.manager.UserManager;
import com.renmeza.earphonesetup.utils.DialogUtilsV2;
import com.renmeza.earphonesetup.utils.HTTPApi;
import com.renmeza.earphonesetup.utils.SettingUtils;
import com.renmeza.utils.SPManager;

import java.io.IOException;

import okhttp3.Call;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutID(){
        return  R.layout.activity_setting_detail;
    }

    public void backClick(View view){
        // Goes through onBackPressed, so the same handling as the system back key applies.
        onBackPressed();
    }

    public void onHelpAction(View view){
        SettingUtils.openAPPHelpSetting(this);
    }

    public void onZaixiankefuAction(View view){}

    public void onYinsitiaokuanAction(View view){
        SettingUtils.openUserPrivacy(this);
    }

    public void onShiyongxieyiAction(View view){
        SettingUtils.openUserArgument(this);
    }

    public void onQingchuhuancunAction(View view){
        // The dialog is built and shown at once; nothing is deleted until the user confirms.
        DialogUtilsV2.createMessageDialog(this, getString(R.string.clear_dialog_title), "", getString(R.string.button_ok), getString(R.string.dialog_cancel), new DialogUtilsV2.CommonDialogListener() {
            @Override
            public boolean onOk() {
                // Derives the cache directory from the files directory by text substitution, so a
                // path ending in /files becomes one ending in /cache. String.replace changes every
                // occurrence, so "files" must appear only in the last segment of the path.
                String path = SettingUtils.getFilesPath(mContext).replace("files", "cache");
                SettingUtils.delete(path);
                return true;
            }

            @Override
            public boolean onCancel() {
                return true;
            }
        }).show();
    }

    public void onAboutAction(View view){
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    public void onYijianAction(View view){
        Intent intent = new Intent(mContext, FeedBackActivity.class);
        mContext.startActivity(intent);
    }
    public void onLogoutAction(View view){
        DialogUtilsV2.createMessageDialog(this, getResources().getString(R.string.exit_login), "", getString(R.string.button_ok), getString(R.string.dialog_cancel), new DialogUtilsV2.CommonDialogListener() {
            @Override
            public boolean onOk() {
                // The user ID is read here, before the stored values below are cleared. The
                // callbacks only log the result, and the local logout steps after this call do not
                // depend on what the server answers.
                HTTPApi.logout(UserManager.getInstance().getUserInfo().getUserId(), new HTTPApi.JsonCallback() {
                    @Override
                    public void onFailure(Call call, int errorCode, String msg) {
                        Log.e("UserFragment", "error" + msg);
                    }

                    @Override
                    public void onResponse(Call call, JSONObject json) throws IOException {
                        Log.e("UserFragment", "success" + json.toString());
                    }
                });
                // Blanks the token and cached user info and stores 0 as the user ID.
                SPManager.getInstance().setStringValueToSP("TOKEN", "");
                SPManager.getInstance().setStringValueToSP("UserInfo", "");
                SPManager.getInstance().setIntValueToSP("userID", 0);
                Intent intent = new Intent(mContext, LoginActivity.class);
                intent.putExtra("launchType", 2);
                startActivity(intent);
                return true;
            }

            @Override
            public boolean onCancel() {
                return true;
            }
        }).show();
    }

    public void onBackgroundSettingAction(View view) {
        Intent intent = new Intent(this, BackgroundSettingActivityV2.class);
        startActivity(intent);
    }
}
