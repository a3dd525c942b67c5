/*
 * Shows the app's about screen: onCreate fills the version, build and website labels, and the
 * click handlers open the website in WebviewActivity or pass help, privacy and user-agreement
 * pages to SettingUtils. The layout id comes from getLayoutID, and views are looked up only after
 * super.onCreate returns.
 */
package com.renmeza.earphonesetup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.utils.SettingUtils;

import java.util.Locale;

public class AboutActivity extends BaseActivity {
    private ImageView newFlage;
    private TextView curVersion;
    private TextView webstiteView;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        newFlage = (ImageView) findViewById(R.id.new_flag);
        curVersion = (TextView) findViewById(R.id.varsion_text);
        webstiteView = (TextView) findViewById(R.id.webstite_text);
        String version = "1.2.1";
        // about_curversion is a format string, and the fixed version literal is substituted into
        // it.
        curVersion.setText(getResources().getString(R.string.about_curversion, version));
        ((TextView) findViewById(R.id.build_text)).setText("_" + 209);
        if (Locale.getDefault().getLanguage().contains("zh")) {
            webstiteView.setText("www.vendor.example");
        } else {
            webstiteView.setText("www.vendor.example");
        }
    }

    @Override public int getLayoutID() {
        return R.layout.activity_about;
    }

    public void backClick(View view) {
        onBackPressed();
    }

    public void updateCheckAction(View view) {
    }

    public void onWebStiteAction(View view) {
        // The extras use the keys "Title" and "url", so the receiving activity must read them with
        // exactly this case.
        Intent intent = new Intent(mContext, WebviewActivity.class);
        intent.putExtra("Title", getString(R.string.app_name));
        if (Locale.getDefault().getLanguage().contains("zh")) {
            intent.putExtra("url", "https://www.vendor.example");
        } else {
            intent.putExtra("url", "https://www.vendor.example");
        }

        startActivity(intent);
    }

    public void onHelpAction(View view) {
        SettingUtils.openAPPHelpSetting(this);
    }

    public void onYinsitiaokuanAction(View view) {
        SettingUtils.openUserPrivacy(this);
    }

    public void onShiyongxieyiAction(View view) {
        SettingUtils.openUserArgument(this);
    }
}
