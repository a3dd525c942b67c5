/*
 * Covers the web page screen, built with a title and a local help page URL. It checks the title
 * and the loaded URL, that back walks the page history before the screen closes, that the page's
 * bridge can turn that off, and a bridge callback that needs another app. The bridge is read from
 * the WebView shadow by its JavaScript interface name, so the tests call it as page script would.
 */
package com.renmeza.earphonesetup.activity;

import android.content.Intent;

import com.renmeza.AppHost;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.view.BridgeWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static com.renmeza.earphonesetup.AccountSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest {
    private WebviewActivity page;
    private BridgeWebView web;

    @Before
    public void setUp() {
        AppHost.start();
        Intent intent = new Intent().putExtra("Title", "Help").putExtra("url", "file:///android_asset/help/appQuestion.html");
        page = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
        web = (BridgeWebView) page.findViewById(R.id.webview);
    }

    private BridgeWebView.JsBridge bridge() {
        // Returns the object the view registered under JS_NAME; the cast fails if a different type
        // was registered.
        return (BridgeWebView.JsBridge) shadowOf(web).getJavascriptInterface(BridgeWebView.JS_NAME);
    }

    @Test
    public void loadsTheGivenPageAndBackGoesThroughItsHistory() {
        ShadowWebView shadow = shadowOf(web);
        assertEquals("file:///android_asset/help/appQuestion.html", shadow.getLastLoadedUrl());
        assertEquals("Help", text(page, R.id.title_text));
        // The page history as the WebView would keep it after following a link.
        shadow.pushEntryToHistory(shadow.getLastLoadedUrl());
        // Two entries, the loaded page and a followed link, so the first back has a page to return
        // to.
        shadow.pushEntryToHistory("file:///android_asset/help/answer1.html");
        // With a page behind, back calls goBack instead of closing the screen.
        page.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(page.isFinishing());
        // After one goBack no earlier entry is left, so this back finishes the screen.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageCanKeepBackOutOfItsHistory() {
        shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory("file:///android_asset/help/answer1.html");
        // With can-back set to false, back finishes at once even though the history has a page to
        // return to.
        bridge().setCanBack(false);
        page.onBackPressed();
        assertEquals(0, shadowOf(web).getGoBackInvocations());
        assertTrue(page.isFinishing());
    }

    @Test
    public void miniProgramCallbackNeedsWeChat() {
        // Action type 1 shows no toast.
        bridge().callback("{\"actionType\":1}");
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());
        // Action type 2 with app and account ids needs an app that is not installed here, so the
        // addearphone_nowx toast is expected.
        bridge().callback("{\"actionType\":2,\"appId\":\"wx1\",\"ghId\":\"gh_1\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(page.getString(R.string.addearphone_nowx), ShadowToast.getTextOfLatestToast());
    }
}
