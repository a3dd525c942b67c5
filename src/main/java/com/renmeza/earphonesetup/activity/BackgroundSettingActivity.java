/*
 * Hosts a titled web page that can call back into native code, opening the app's system settings
 * screen or a WeChat mini program. onCreate reads the title and URL extras, then initView shows
 * the title and loads the URL into the BridgeWebView. As pages load, the Chrome client swaps the
 * header for each page title. JSON payloads arriving as EVENT_JS_CALLBACK messages go to
 * onMessageReceive, which dispatches on their actionType field. Back presses step through web
 * history before closing the screen.
 */
package com.renmeza.earphonesetup.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.view.BridgeWebView;
import com.renmeza.manager.ToastManager;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundSettingActivity extends BaseActivity {

    String titleString;
    BridgeWebView webView;
    private String url;
    private IWXAPI api;
    private TextView titleTextView;

    @Override
    public int getLayoutID() {
        return R.layout.activity_background_setting;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are optional; when absent, the title shows as null text and loadUrl receives
        // a null URL.
        if (getIntent().hasExtra("Title")) {
            titleString = getIntent().getStringExtra("Title");
        }

        if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
        }
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void backClick(View view) {
        finish();
    }

    private void initView() {
        titleTextView = (TextView) findViewById(R.id.title_text);
        titleTextView.setText(titleString);
        webView = (BridgeWebView) findViewById(R.id.webview);
        webView.loadUrl(url);

        // Replaces the static intent title with each page's own title once the page reports one.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                Log.e("WebActivity", "title=" + title);
                // Skip URL-like titles and the "page cannot be opened" error title
                if (title.startsWith("http://") || title.startsWith("https://") || title.startsWith("网页无法打开")) {
                    return;
                }
                titleTextView.setText(title);
                Log.e("WebActivity", "title44=" + title);
            }
        });
    }

    /**
     * Creates the SDK handle, registers the app id, and re-registers it each time the refresh
     * broadcast arrives, so the registration survives a restart of the WeChat app. Each call
     * registers a new receiver.
     */
    private void regToWx(String appId) {
        // 通过WXAPIFactory工厂, 获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, appId, true);
        // 将该app注册到微信
        api.registerApp(appId);
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // 将该app注册到微信
                api.registerApp(appId);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    @Override
    protected void onMessageReceive(EventBusMessage message) {
        super.onMessageReceive(message);
        // The payload is a JSON object: actionType 1 opens the app details screen, actionType 2
        // opens the mini program whose ghId is given, and any other value, or a missing field
        // (optInt gives 0), does nothing.
        if (message.getCode() == EventBusMessage.EVENT_JS_CALLBACK) {
            try {
                JSONObject jsonObject = new JSONObject(message.getMessage());
                int actionType = jsonObject.optInt("actionType");
                if (actionType == 1) {
                    toApplicationInfo();
                } else if (actionType == 2) {
                    String wxApId = jsonObject.optString("appId");
                    String miCode = jsonObject.optString("ghId");
                    regToWx("YOUR_WX_APP_ID");
                    //进入微信小程序
                    startMiniApp("YOUR_WX_APP_ID", miCode);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 专门为了回到原来页面的监听
     */
    @Override
    public void onBackPressed() {
        // Going back in history needs both canGoBack and the BridgeWebView's isCanBack to be true;
        // otherwise the activity handles back as usual and closes.
        if (webView.canGoBack()) {
            if (webView.isCanBack()) {
                webView.goBack();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }


    public void gotoSettingClick(View view) {
        toApplicationInfo();
    }

    @Override
    public void toApplicationInfo() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * miCode becomes the request's userName, which picks the mini program to open. Without WeChat
     * installed, only a toast is shown.
     */
    public void startMiniApp(String wxApId, String miCode) {
        //跳转到微信小程序页面
        if (isWeixinAvilible(this)) {
            IWXAPI api = WXAPIFactory.createWXAPI(BackgroundSettingActivity.this, wxApId); // 填写自己的AppID
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = miCode;
            req.miniprogramType = 0;
            api.sendReq(req);
        } else {
            ToastManager.show(BackgroundSettingActivity.this, R.string.addearphone_nowx);
        }
    }

    /**
     * Scans every installed package and returns true at the first name equal to the WeChat
     * package; a null list or no match gives false.
     */
    public static boolean isWeixinAvilible(Context context) {
        PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }
}
