package com.renmeza.earphonesetup.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renmeza.earphonesetup.model.EventBusMessage;

import org.greenrobot.eventbus.EventBus;

/**
 * WebView for the app's web pages, with a JavaScript bridge named JS_NAME. A page calls
 * {@code window.appBridge.callback(json)} to ask the app for something (the JSON carries
 * "actionType" and its arguments); the JSON is posted as EventBusMessage EVENT_JS_CALLBACK for
 * the hosting screen. A page may call {@code setCanBack(false)} to keep back presses out of its
 * own history.
 */
public class BridgeWebView extends WebView {
    public static final String JS_NAME = "appBridge";
    private volatile boolean canBack = true;

    public BridgeWebView(Context context) {
        super(context);
        initView();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initView() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Links open inside this view instead of an outside browser.
        setWebViewClient(new WebViewClient());
        addJavascriptInterface(new JsBridge(), JS_NAME);
    }

    /**
     * Whether a back press may go back in this page's history (the caller also checks
     * canGoBack()).
     */
    public boolean isCanBack() {
        return canBack;
    }

    public class JsBridge {
        @JavascriptInterface
        public void callback(String json) {
            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_JS_CALLBACK, json));
        }

        @JavascriptInterface
        public void setCanBack(boolean back) {
            canBack = back;
        }
    }
}
