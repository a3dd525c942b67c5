/*
 * Follows the settings screen's links. About shows the app version and opens the vendor's web page
 * in a web view. The feedback and background-setting actions are checked only by which screen each
 * one starts.
 */
package com.renmeza.earphonesetup.ui.user;

import com.renmeza.AppHost;
import com.renmeza.earphonesetup.AccountSteps;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.AboutActivity;
import com.renmeza.earphonesetup.activity.BackgroundSettingActivityV2;
import com.renmeza.earphonesetup.activity.FeedBackActivity;
import com.renmeza.earphonesetup.activity.WebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.renmeza.earphonesetup.AccountSteps.open;
import static com.renmeza.earphonesetup.AccountSteps.started;
import static com.renmeza.earphonesetup.AccountSteps.text;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void settingsLeadToAboutWithItsVendorPageFeedbackAndBackgroundSettings() {
        AppHost.start(AccountSteps.LOCATION);
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.onAboutAction(null);
        AboutActivity about = open(started(settings, AboutActivity.class), AboutActivity.class);
        // The expected text is the about_curversion template filled with 1.2.1, so a change of the
        // app's version must be made here too.
        assertEquals(about.getString(R.string.about_curversion, "1.2.1"), text(about, R.id.varsion_text));
        about.findViewById(R.id.webstite_text).performClick();
        WebviewActivity page = open(started(about, WebviewActivity.class), WebviewActivity.class);
        // The page is confirmed by the URL the web view's shadow loaded last.
        assertEquals("https://www.vendor.example", org.robolectric.Shadows.shadowOf(
                (android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());

        // The other actions are called on the same settings instance after About was opened from
        // it.
        settings.onYijianAction(null);
        started(settings, FeedBackActivity.class);
        settings.onBackgroundSettingAction(null);
        started(settings, BackgroundSettingActivityV2.class);
    }
}
