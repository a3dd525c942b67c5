package com.renmeza.earphonesetup.fragment;

import com.renmeza.earphonesetup.utils.HTTPApi;

/**
 * Shop tab of MainControlActivity: the shop page in a BridgeWebView, with its own back history.
 */
public class TmallShopFragment extends JPContentFragment {
    /** The shop; the server setting (vendor.server.url) points it at that server's "shop" page. */
    static final String SHOP_URL = System.getProperty("vendor.server.url") == null
            ? "https://shop.example/" : HTTPApi.rootUrl + "shop";

    @Override
    protected String getUrl() {
        return SHOP_URL;
    }
}
