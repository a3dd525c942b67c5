package com.renmeza.earphonesetup.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.utils.HTTPApi;
import com.renmeza.earphonesetup.view.BridgeWebView;

/**
 * Content tab for the languages without the news grid: the vendor's web site in a BridgeWebView,
 * with its own page history for the back key.
 */
public class JPContentFragment extends Fragment {
    /** The vendor's site; the server setting (vendor.server.url) points it at that server's "site" page. */
    static final String CONTENT_URL = System.getProperty("vendor.server.url") == null
            ? "https://www.vendor.example" : HTTPApi.rootUrl + "site";

    protected BridgeWebView webView;

    protected String getUrl() {
        return CONTENT_URL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_jpcontent, container, false);
        webView = (BridgeWebView) mView.findViewById(R.id.webview);
        webView.loadUrl(getUrl());
        return mView;
    }

    /**
     * True when the page has history to go back to and allows it.
     */
    public boolean isCanBack() {
        return webView != null && webView.canGoBack() && webView.isCanBack();
    }

    public void goBack() {
        if (webView != null) {
            webView.goBack();
        }
    }
}
