/*
 * Shows the page from the "url" extra in a BridgeWebView with a title bar and a load progress bar,
 * and lets the page launch a WeChat mini program. onCreate reads the "Title" and "url" extras,
 * then initView loads the page and installs a WebChromeClient that swaps in the page's own title
 * and drives the progress bar. Page requests arrive as EVENT_JS_CALLBACK bus messages. Those with
 * actionType 2 register with WeChat and open the mini program named by ghId, or show a toast if
 * WeChat is not installed. Back navigation walks the page history only while the web view allows
 * it.
 */
package com.renmeza.earphonesetup.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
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

public class WebviewActivity extends BaseActivity  {

    /**
     * Null if the "url" extra is absent; initView loads it as given.
     */
    private String url;

    private TextView titleTextView;

    private ProgressBar loadProgress;

    BridgeWebView   webView;

    private IWXAPI api;

    /**
     * Initial title from the "Title" extra, kept whenever the page's own title is rejected.
     */
    String titleString;


    @Override
    protected  void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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


    /**
     * Creates the SDK handle with signature checking on and registers the app id. It also
     * registers a receiver that registers the same id again whenever WeChat broadcasts its refresh
     * action.
     */
    private void regToWx(final String appID) {
        api = WXAPIFactory.createWXAPI(this, appID, true);
        api.registerApp(appID);
        // 微信刷新时重新注册
        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                api.registerApp(appID);

            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    public void backClick(View view)
    {
        finish();
    }

    private void initView() {
        titleTextView=(TextView) findViewById(R.id.title_text);
        titleTextView.setText(titleString);
        webView = (BridgeWebView) findViewById(R.id.webview);

        // Loading starts before the chrome client is set. Its callbacks arrive later on the UI
        // thread, after initView has assigned loadProgress.
        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onReceivedTitle(WebView view, String title){
                super.onReceivedTitle(view, title);
                Log.e("WebActivity","title="+title);
                // Titles that look like a URL, or that match the page-failure text, keep the title
                // taken from the extra.
                if(title.startsWith("http://")||title.startsWith("https://")||title.startsWith("网页无法打开"))
                {

                }else
                    {
                    titleTextView.setText(title);
                    Log.e("WebActivity","title44="+title);
                }
            }
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (newProgress >= 100) {
                    // 网页加载完毕，关闭ProgressBar
                    loadProgress.setVisibility(View.GONE);
                } else {
                    // 网页正在加载,打开ProgressBar
                    loadProgress.setVisibility(View.VISIBLE);
                }
                // 设置ProgressBar的当前进度
                loadProgress.setProgress(newProgress);
            }
        });
        loadProgress= (ProgressBar) findViewById(R.id.load_progress);
    }

    @Override
    protected void onMessageReceive(EventBusMessage event) {
        super.onMessageReceive(event);

        if(event.getCode()==EventBusMessage.EVENT_JS_CALLBACK)
        {
           try {
                // The message is the JSON the page sent. A message that is not JSON only prints a
                // stack trace.
                JSONObject jsonObject=new JSONObject(event.getMessage());
                int actionType=jsonObject.optInt("actionType");
                // Only actionType 2 is handled. A missing key reads as 0 and the message is
                // ignored.
                if(actionType==2)
                {
                    String appIdString=jsonObject.optString("appId");
                    // ghId becomes the mini program's user name in the launch request.
                    String miniid=jsonObject.optString("ghId");
                    regToWx("WX_APP_ID_PLACEHOLDER");
                    startMiniApp("WX_APP_ID_PLACEHOLDER",miniid);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public int getLayoutID() {
        return R.layout.activity_webview;
    }

    @Override
    public void onBackPressed() {
        // Goes back only when the page has history and BridgeWebView's isCanBack also agrees.
        // Otherwise the activity handles back normally and closes.
        if (webView.canGoBack()) {
            if(webView.isCanBack())
            {
                webView.goBack();
            }else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
    public void startMiniApp(String appID, String miniid) {
        // Checks that WeChat is installed before building the request, because the SDK can only
        // hand the launch over to the installed app.
        if (isWeixinAvilible(this)){
            IWXAPI api = WXAPIFactory.createWXAPI(this, appID);
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = miniid;
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
            api.sendReq(req);
        }else {
            ToastManager.show(this,R.string.addearphone_nowx);
        }

    }
    /**
     * Scans the installed packages for WeChat's package name. It returns false when the list is
     * null or has no match.
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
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
