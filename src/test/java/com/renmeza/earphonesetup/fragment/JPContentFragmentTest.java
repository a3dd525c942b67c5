/*
 * Checks that the content tab of the main screen loads the site page from a local test server into
 * its web view, and that the back key first walks the web view's history before it leaves the tab
 * for the device tab.
 */
package com.renmeza.earphonesetup.fragment;

import android.widget.RadioButton;

import com.renmeza.AppHost;
import com.renmeza.ServerHost;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.ui.MainControlActivityNoShop;
import com.renmeza.earphonesetup.view.BridgeWebView;
import com.renmeza.utils.SPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JPContentFragmentTest {

    @Test
    public void contentTabShowsTheSiteAndBackGoesThroughItsPagesFirst() {
        AppHost.start();
        String base = ServerHost.start();
        // A user record is written to shared preferences before the activity is built, so the
        // screen is created with it already present.
        SPManager.getInstance().setStringValueToSP(SPManager.SPKEY_USERINFO, "{\"userId\":10001,\"account\":\"user@example.com\"}");
        MainControlActivityNoShop main = Robolectric.buildActivity(MainControlActivityNoShop.class).setup().get();
        main.findViewById(R.id.rb_tab1).performClick();
        BridgeWebView web = main.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(base + "site", shadow.getLastLoadedUrl());

        // the user follows a link on the site
        shadow.pushEntryToHistory(base + "site");
        // Two history entries let the web view go back once, so the first back press must call
        // goBack and leave the content tab checked.
        shadow.pushEntryToHistory(base + "news/page?id=1");
        main.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_tab1)).isChecked());
        // The second press must not call goBack again, so the count stays at 1, and it switches to
        // the first tab instead.
        main.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertTrue(((RadioButton) main.findViewById(R.id.rb_tab0)).isChecked());
    }
}
