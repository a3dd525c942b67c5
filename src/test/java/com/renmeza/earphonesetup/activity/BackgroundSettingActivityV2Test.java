/*
 * Tests the pages that help keep the app running in the background. The first test walks the step
 * guide opened from the settings. Each button opens a system settings page, and when the page
 * resumes the step text advances only if that grant is really present. The step order runs 2, 5,
 * 3, 4. Further tests cover the first-run mode (StartType 1), the web help guide with its
 * JavaScript bridge and back handling, and the pop-up switch. That switch stores isShowWindow, and
 * turning it off stops BluetoothDisplayService while turning it on queues ServiceLaunchActivity.
 * tap and started are borrowed from FirstStartActivityV2Test.
 */
package com.renmeza.earphonesetup.activity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.Switch;
import android.widget.TextView;

import com.renmeza.AppHost;
import com.renmeza.ServerHost;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.ServiceLaunchActivity;
import com.renmeza.earphonesetup.ui.MainControlActivityNoShop;
import com.renmeza.earphonesetup.ui.help.CommonVideoActivity;
import com.renmeza.earphonesetup.ui.user.SettingActivity;
import com.renmeza.earphonesetup.utils.SettingUtils;
import com.renmeza.earphonesetup.view.BridgeWebView;
import com.renmeza.utils.SPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWebView;

import static com.renmeza.earphonesetup.ui.FirstStartActivityV2Test.started;
import static com.renmeza.earphonesetup.ui.FirstStartActivityV2Test.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSettingActivityV2Test {

    @Test
    public void fromSettingsEachPermissionPageWaitsForItsRealGrant() {
        Application app = AppHost.start();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        tap(settings, R.string.la_background_setting);
        Intent open = started(settings, BackgroundSettingActivityV2.class);
        // getIntExtra defaults to 0, so this passes whether the settings screen sends 0 or no
        // StartType at all; the first-run test below passes 1.
        assertEquals(0, open.getIntExtra("StartType", 0));
        ActivityController<BackgroundSettingActivityV2> controller =
                Robolectric.buildActivity(BackgroundSettingActivityV2.class, open).setup();
        BackgroundSettingActivityV2 page = controller.get();
        TextView step = page.findViewById(R.id.step_infotext);

        tap(page, R.string.la_next);
        // la_next moves from the intro to step 2, the battery step.
        assertEquals(page.getString(R.string.backset_step2), step.getText().toString());
        tap(page, R.string.la_battery_setting);
        // The battery button asks the system to ignore battery optimisations for this app.
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, shadowOf(page).getNextStartedActivity().getAction());
        // A return without the grant leaves step 2 in place.
        back(controller);
        assertEquals(page.getString(R.string.backset_step2), step.getText().toString());
        // Setting the grant on the PowerManager shadow takes effect at the next resume, which
        // moves the guide on to step 5.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        back(controller);
        assertEquals(page.getString(R.string.backset_step5), step.getText().toString());

        tap(page, R.string.la_autostart_setting);
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(page).getNextStartedActivity().getAction());
        // No grant is set before this return, yet step 3 follows the autostart page.
        back(controller);
        assertEquals(page.getString(R.string.backset_step3), step.getText().toString());

        tap(page, R.string.la_pop_setting);
        // No overlay settings page on this host: the app's details page stands in for it.
        assertEquals("package:" + app.getPackageName(), shadowOf(page).getNextStartedActivity().getDataString());
        back(controller);
        // The overlay grant is still off, so the guide stays on step 3.
        assertEquals(page.getString(R.string.backset_step3), step.getText().toString());
        // The flag is seen by Settings.canDrawOverlays at the next resume, which then moves the
        // guide to step 4.
        ShadowSettings.setCanDrawOverlays(true);
        back(controller);
        assertEquals(page.getString(R.string.backset_step4), step.getText().toString());

        // Opened from the settings, OK closes the page without opening the main screen.
        tap(page, R.string.la_ok);
        // With StartType 0, OK only finishes the page.
        assertTrue(page.isFinishing());
        assertNull(started(page, MainControlActivityNoShop.class));
    }

    /** The user comes back from the settings page a button opened. */
    private static void back(ActivityController<?> controller) {
        // Pausing and resuming the same controller stands for returning from the settings page;
        // the idle runs whatever the resume posted.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backIsIgnoredOnFirstRunAndTheGuideVideoOpens() {
        AppHost.start();
        BackgroundSettingActivityV2 page = Robolectric.buildActivity(BackgroundSettingActivityV2.class,
                new Intent().putExtra("StartType", 1)).setup().get();
        // With StartType 1, back must not finish the page, so the user cannot leave the first-run
        // guide this way.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        tap(page, R.string.la_look_steps);
        Intent video = started(page, CommonVideoActivity.class);
        // The video screen receives a fixed English title and an .mp4 URL.
        assertEquals("Keep the app running", video.getStringExtra("Title"));
        assertTrue(video.getStringExtra("URL").endsWith(".mp4"));
    }

    @Test
    public void webGuideLoadsTheServersPageAndAnswersItsCallback() {
        AppHost.start();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SettingUtils.openHelpSetting(settings);
        Intent open = started(settings, BackgroundSettingActivity.class);
        BackgroundSettingActivity guide = Robolectric.buildActivity(BackgroundSettingActivity.class, open).setup().get();
        assertEquals(guide.getString(R.string.help_title), ((TextView) guide.findViewById(R.id.title_text)).getText().toString());
        BridgeWebView web = guide.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        // The loaded URL is ServerHost's base URL plus help/settingexplain, with the lowercased
        // Build.MANUFACTURER and the SDK level as query values.
        assertEquals(ServerHost.start() + "help/settingexplain?manufacturer=" + Build.MANUFACTURER.toLowerCase()
                + "&syssdk=" + Build.VERSION.SDK_INT, shadow.getLastLoadedUrl());

        ((BridgeWebView.JsBridge) shadow.getJavascriptInterface(BridgeWebView.JS_NAME)).callback("{\"actionType\":1}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(guide).getNextStartedActivity().getAction());

        // While the web view can go back, back steps its history once and keeps the activity open;
        // once it can't, back finishes the activity.
        shadow.setCanGoBack(true);
        guide.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(guide.isFinishing());
        shadow.setCanGoBack(false);
        guide.onBackPressed();
        assertTrue(guide.isFinishing());
    }

    @Test
    public void popUpSwitchIsStoredWhereTheStartReadsIt() {
        Application app = AppHost.start();
        MainControlActivityNoShop main = Robolectric.buildActivity(MainControlActivityNoShop.class).setup().get();
        main.findViewById(R.id.rb_tab2).performClick();
        Switch popUp = main.findViewById(R.id.open_switch);
        assertTrue(popUp.isChecked());

        popUp.setPressed(true);
        popUp.performClick();
        // The read defaults to true, so false shows the click stored a value.
        assertFalse(SPManager.getInstance().getBooleanValueFromSP("isShowWindow", true));
        assertEquals(BluetoothDisplayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Drains every activity start queued so far, so the null check below sees only what
        // SettingActivity starts.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what the main screen has started so far
        }
        Robolectric.buildActivity(SettingActivity.class).setup();
        // With the switch off, opening the settings screen starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A second click turns the switch back on and queues ServiceLaunchActivity, the launcher
        // of the service.
        popUp.performClick();
        assertEquals(ServiceLaunchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
