package com.renmeza.earphonesetup.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renmeza.earphonesetup.model.EventBusMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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
    // Origins of pages the app itself loads; only those pages may post action requests.
    private final Set<String> trustedOrigins = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private volatile boolean pageTrusted = false;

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
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                pageTrusted = isTrusted(url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                pageTrusted = isTrusted(url);
                super.doUpdateVisitedHistory(view, url, isReload);
            }
        });
        addJavascriptInterface(new JsBridge(), JS_NAME);
    }

    @Override
    public void loadUrl(String url) {
        trustOrigin(url);
        super.loadUrl(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        trustOrigin(url);
        super.loadUrl(url, additionalHttpHeaders);
    }

    private void trustOrigin(String url) {
        String origin = originOf(url);
        if (origin != null) {
            trustedOrigins.add(origin);
            pageTrusted = true;
        }
    }

    private boolean isTrusted(String url) {
        String origin = originOf(url);
        return origin != null && trustedOrigins.contains(origin);
    }

    private static String originOf(String url) {
        if (url == null) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if (scheme == null || "javascript".equalsIgnoreCase(scheme)) {
            return null;
        }
        String authority = uri.getAuthority();
        return scheme.toLowerCase(Locale.ROOT) + "://" + (authority == null ? "" : authority.toLowerCase(Locale.ROOT));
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
            if (!pageTrusted) {
                return;
            }
            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_JS_CALLBACK, json));
        }

        @JavascriptInterface
        public void setCanBack(boolean back) {
            canBack = back;
        }
    }
}
