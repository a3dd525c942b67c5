package com.renmeza.earphonesetup.fragment;

/**
 * Shop tab of MainControlActivity: the shop page in a BridgeWebView, with its own back history.
 */
public class TmallShopFragment extends JPContentFragment {
    static final String SHOP_URL = "https://shop.example/";

    @Override
    protected String getUrl() {
        return SHOP_URL;
    }
}
