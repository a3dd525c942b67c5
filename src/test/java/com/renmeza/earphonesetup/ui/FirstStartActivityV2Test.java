/*
 * Covers the first-start flow. A new user sees the agreement text with three links, agrees, steps
 * through the background setting pages and reaches the main screen, where each tab shows only its
 * own fragment. A returning user, marked by the secondRun flag, sees no dialog and is sent on to
 * the main screen after one second. Declining closes the page without setting that flag. tap finds
 * a shown view by its text and clicks it, and started takes intents off the shadow's queue until
 * it finds one for the given class.
 */
package com.renmeza.earphonesetup.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.renmeza.AppHost;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.BackgroundSettingActivityV2;
import com.renmeza.earphonesetup.activity.WebviewActivity;
import com.renmeza.earphonesetup.fragment.JPContentFragment;
import com.renmeza.earphonesetup.fragment.UserFragment;
import com.renmeza.earphonesetup.ui.device.DeviceMainFragment;
import com.renmeza.utils.SPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirstStartActivityV2Test {

    @Test
    public void newUserAgreesThenPassesTheBackgroundSettingToTheMainScreen() {
        AppHost.start(Manifest.permission.ACCESS_COARSE_LOCATION);
        // Overlay drawing is allowed here, which is why the pop-up step below counts as granted.
        ShadowSettings.setCanDrawOverlays(true);
        FirstStartActivityV2 first = Robolectric.buildActivity(FirstStartActivityV2.class).setup().get();

        TextView info = first.findViewById(R.id.info);
        // The clickable spans in the agreement text are its links, and their order must match
        // urls.
        ClickableSpan[] links = ((Spanned) info.getText()).getSpans(0, info.length(), ClickableSpan.class);
        String[] urls = {"file:///android_asset/slsa_en.html", "file:///android_asset/pp_en.html",
                "http://www.mob.com/about/policy"};
        assertEquals(3, links.length);
        // Each link must start WebviewActivity with its own URL in the url extra, and each start
        // is taken off the queue as it is checked.
        for (int i = 0; i < links.length; i++) {
            links[i].onClick(info);
            Intent page = shadowOf(first).getNextStartedActivity();
            assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(urls[i], page.getStringExtra("url"));
        }

        tap(first, R.string.la_agree);
        assertTrue(first.isFinishing());
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(BackgroundSettingActivityV2.class.getName(), next.getComponent().getClassName());
        // StartType must be 1 on this first-start path.
        assertEquals(1, next.getIntExtra("StartType", 0));

        // Next, skip the battery and auto-start pages, allow the pop-up (granted), finish.
        BackgroundSettingActivityV2 setting = Robolectric.buildActivity(BackgroundSettingActivityV2.class, next).setup().get();
        // The taps follow the pages in order: next, skip the battery page, skip the auto-start
        // page, allow the pop-up, then finish.
        tap(setting, R.string.la_next);
        tap(setting, R.string.la_skip);
        tap(setting, R.string.la_skip);
        tap(setting, R.string.la_pop_setting);
        tap(setting, R.string.la_finish);
        assertTrue(setting.isFinishing());
        // started passes over any other activities started on the way.
        Intent main = started(setting, MainControlActivityNoShop.class);
        assertNotNull(main);

        MainControlActivityNoShop screen = Robolectric.buildActivity(MainControlActivityNoShop.class, main).setup().get();
        // The tabs are visited in this order, ending on tab 0, and pages pairs each tab with the
        // fragment that should be visible.
        int[] tabs = {R.id.rb_tab1, R.id.rb_tab2, R.id.rb_tab0};
        Class<?>[] pages = {JPContentFragment.class, UserFragment.class, DeviceMainFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            screen.findViewById(tabs[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                // Each added fragment must have a visible on-screen rect exactly when it belongs
                // to the tapped tab, and its class name labels any failure.
                assertEquals(f.getClass().getSimpleName(), f.getClass() == pages[i],
                        f.getView().getGlobalVisibleRect(new Rect()));
            }
        }
    }

    @Test
    public void returningUserReachesTheMainScreenAfterOneSecond() {
        AppHost.start();
        SPManager.getInstance().setBooleanValueToSP("secondRun", true);
        FirstStartActivityV2 first = Robolectric.buildActivity(FirstStartActivityV2.class).setup().get();
        // A returning user never sees the agreement dialog.
        assertFalse(first.findViewById(R.id.dialog_layout).isShown());
        // 900 ms of looper time is not enough and 100 ms more is, so the main screen starts at the
        // one-second mark.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(started(first, MainControlActivityNoShop.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNotNull(started(first, MainControlActivityNoShop.class));
        assertTrue(first.isFinishing());
    }

    @Test
    public void decliningCloses() {
        AppHost.start();
        FirstStartActivityV2 first = Robolectric.buildActivity(FirstStartActivityV2.class).setup().get();
        tap(first, R.string.la_disagree);
        assertTrue(first.isFinishing());
        assertNull(started(first, BackgroundSettingActivityV2.class));
        // Declining leaves secondRun unset, which reads as the default false.
        assertFalse(SPManager.getInstance().getBooleanValueFromSP("secondRun", false));
    }

    /** Taps the shown view whose text is the given string, as a user would. */
    public static void tap(Activity activity, int text) {
        String label = activity.getString(text);
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches any view whose text contains the label, ignoring case, so the
        // loop below also requires an exact match and a shown view.
        activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown() && label.contentEquals(((TextView) v).getText())) {
                v.performClick();
                // The looper is idled so the click's posted work runs before the caller checks
                // anything.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // If no view matches, the test fails with the label in the message.
        throw new AssertionError("no shown view reads " + label);
    }

    /** The next started activity of the target class, passing over the others; null if none. */
    public static Intent started(Activity from, Class<?> target) {
        Intent intent;
        // Each intent read is removed from the queue, so skipped ones are gone for later calls,
        // and intents with no component are passed over.
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(target.getName())) {
                return intent;
            }
        }
        return null;
    }
}
