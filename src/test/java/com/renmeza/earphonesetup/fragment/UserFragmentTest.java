/*
 * Drives the user tab of the main screen. After an account is created and signed in, the tab shows
 * the account address as the user's name, and each row opens its own page. The second test flips
 * the pop-up switch off and on again. It checks the value stored in shared preferences, the
 * stopped display service and the activity that turning it back on opens. The steps run in order
 * on one activity, so each check looks only at what the click just before it started.
 */
package com.renmeza.earphonesetup.fragment;

import android.app.Application;
import android.content.Intent;
import android.widget.Switch;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.renmeza.AppHost;
import com.renmeza.earphonesetup.AccountSteps;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.ServiceLaunchActivity;
import com.renmeza.earphonesetup.activity.AboutActivity;
import com.renmeza.earphonesetup.activity.BluetoothDisplayService;
import com.renmeza.earphonesetup.activity.UserInfoActivity;
import com.renmeza.earphonesetup.activity.WebviewActivity;
import com.renmeza.earphonesetup.ui.MainControlActivityNoShop;
import com.renmeza.earphonesetup.ui.user.SettingActivity;
import com.renmeza.utils.SPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.renmeza.earphonesetup.AccountSteps.started;
import static com.renmeza.earphonesetup.AccountSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserFragmentTest {

    @Test
    public void signedInTheTabNamesTheUserAndItsRowsOpenTheirPages() {
        AppHost.start(AccountSteps.LOCATION);
        String address = AccountSteps.newAddress();
        AccountSteps.newAccount(address, "secret1");
        AccountSteps.signIn(address, "secret1");
        MainControlActivityNoShop main = Robolectric.buildActivity(MainControlActivityNoShop.class).setup().get();
        // No nickname yet: the account names the user.
        assertEquals(address, text(main, R.id.user_text));
        // Each click is followed at once by started for the page that row should open, so the rows
        // are checked one at a time.
        main.findViewById(R.id.user_text).performClick();
        started(main, UserInfoActivity.class);
        main.findViewById(R.id.setting_text).performClick();
        started(main, SettingActivity.class);
        main.findViewById(R.id.about_txt).performClick();
        started(main, AboutActivity.class);
        main.findViewById(R.id.yijian_text).performClick();
        // The feedback row opens the web view activity with a fixed support page in its url extra.
        assertEquals("https://www.vendor.example/page-support.html", started(main, WebviewActivity.class).getStringExtra("url"));
        main.findViewById(R.id.help_txt).performClick();
        // The help row's URL must point into the bundled help assets, and its Title extra must
        // equal the row's own label.
        Intent help = started(main, WebviewActivity.class);
        assertTrue(help.getStringExtra("url").startsWith("file:///android_asset/help/"));
        assertEquals(text(main, R.id.help_txt), help.getStringExtra("Title")); // the row names the page it opens
    }

    @Test
    public void popUpSwitchIsStoredAndStopsOrStartsTheService() {
        Application app = AppHost.start(AccountSteps.LOCATION);
        // WorkManager can be initialised only once per process, so when an earlier test in the
        // same JVM has already done it, the IllegalStateException is swallowed.
        try {
            // What the manifest merger's WorkManager initializer does on a device.
            WorkManager.initialize(app, new Configuration.Builder().build());
        } catch (IllegalStateException alreadyInThisJvm) {
            // kept from an earlier test
        }
        MainControlActivityNoShop main = Robolectric.buildActivity(MainControlActivityNoShop.class).setup().get();
        Switch open = (Switch) main.findViewById(R.id.open_switch);
        // The switch starts checked, so the first click turns it off.
        assertTrue(open.isChecked());
        // The switch is marked pressed before the click, as a finger touch would leave it.
        open.setPressed(true);
        open.performClick();
        // The read uses true as its default, so the check passes only if false was actually stored
        // under isShowWindow.
        assertFalse(SPManager.getInstance().getBooleanValueFromSP("isShowWindow", true));
        // Turning the switch off must also stop the display service, which shows up as the
        // application's next stopped service.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(BluetoothDisplayService.class.getName(), stopped.getComponent().getClassName());
        // Drains every activity started so far, so the later started check sees only what the
        // second click opened.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the start itself opened
        }
        open.performClick();
        // Here the default is false, so only a stored true passes.
        assertTrue(SPManager.getInstance().getBooleanValueFromSP("isShowWindow", false));
        // Turning the switch back on must open ServiceLaunchActivity.
        started(main, ServiceLaunchActivity.class);
    }
}
