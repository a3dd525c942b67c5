/*
 * Robolectric tests of the main tabbed screen in both variants. They post tab-mark events on the
 * default EventBus and check the flag views. They click the radio tabs and read the pager index,
 * and drive back presses through the web tab's shadow WebView. Each test first calls
 * AppHost.start, and idle drains the main looper so posted events and clicks have taken effect
 * before assertions run. The shop variant is built once per default locale, to check which content
 * fragment sits on page 1 and that the shop and user pages follow it.
 */
package com.renmeza.earphonesetup.ui;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.webkit.WebView;

import com.renmeza.AppHost;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.fragment.ContentFragment;
import com.renmeza.earphonesetup.fragment.ContentFragment2;
import com.renmeza.earphonesetup.fragment.JPContentFragment;
import com.renmeza.earphonesetup.fragment.TmallShopFragment;
import com.renmeza.earphonesetup.fragment.UserFragment;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.view.NoScrollViewPager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainControlActivityNoShopTest {

    /**
     * Runs every task queued on the paused main looper; without it, EventBus deliveries and click
     * effects posted to the main thread would not yet have happened when the assertions run.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the tab button with the given id, then drains the looper so the pager switch and any
     * flag clearing are done before the caller checks them.
     */
    private static void tab(android.app.Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    @Test
    public void event13MarksATabUntilItIsOpenedAndTheMarkOutlivesTheScreen() {
        AppHost.start();
        // setup() drives the activity through create, start, resume and visibility, so the screen
        // is showing before any event is posted.
        MainControlActivityNoShop screen = Robolectric.buildActivity(MainControlActivityNoShop.class).setup().get();
        View content = screen.findViewById(R.id.item2_flag);
        View user = screen.findViewById(R.id.item4_flag);
        // High byte: the flag index (0 device, 1 content, 2 web, 3 user).
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_REFRESH_FLAGE, 0x0101L));
        // 0x0301 has high byte 3 and so marks the user tab; together with 0x0101 above (high byte
        // 1, content), both marks must be visible once the looper runs.
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_REFRESH_FLAGE, 0x0301L));
        idle();
        assertTrue(content.isShown());
        assertTrue(user.isShown());

        // Opening the content tab clears only its own mark, while the user mark stays until its
        // tab is opened in turn.
        tab(screen, R.id.rb_tab1);
        assertFalse(content.isShown());
        tab(screen, R.id.rb_tab2);
        assertFalse(user.isShown());

        // High byte 0 marks the device tab. It is posted before the second screen exists, yet that
        // screen must show it, so marks are kept beyond one activity instance, and the content
        // mark cleared earlier must stay cleared.
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_REFRESH_FLAGE, 0x0001L));
        MainControlActivityNoShop next = Robolectric.buildActivity(MainControlActivityNoShop.class).setup().get();
        idle();
        assertTrue(next.findViewById(R.id.item1_flag).isShown());
        assertFalse(next.findViewById(R.id.item2_flag).isShown());
    }

    @Test
    public void backStepsThroughTheWebPageThenToTheDeviceTabThenLeaves() {
        AppHost.start();
        MainControlActivityNoShop screen = Robolectric.buildActivity(MainControlActivityNoShop.class).setup().get();
        NoScrollViewPager pager = screen.findViewById(R.id.main_pagerview);
        tab(screen, R.id.rb_tab1);
        // The test expects the web page inside JPContentFragment on tab 1; fragment() finds it
        // among the attached fragments.
        WebView web = fragment(screen, JPContentFragment.class).getView().findViewById(R.id.webview);
        ShadowWebView page = shadowOf(web);
        // With history available, back must go back once in the WebView and leave the pager on
        // page 1.
        page.setCanGoBack(true);
        screen.onBackPressed();
        assertEquals(1, page.getGoBackInvocations());
        assertEquals(1, pager.getCurrentItem());

        // Without history, back moves to the device tab on page 0, and only a further back from
        // there finishes the activity.
        page.setCanGoBack(false);
        screen.onBackPressed();
        idle();
        assertEquals(0, pager.getCurrentItem());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // A new intent (the notification) returns to the device tab.
        ActivityController<MainControlActivityNoShop> again = Robolectric.buildActivity(MainControlActivityNoShop.class).setup();
        MainControlActivityNoShop other = again.get();
        tab(other, R.id.rb_tab2);
        pager = other.findViewById(R.id.main_pagerview);
        assertEquals(2, pager.getCurrentItem());
        // newIntent delivers onNewIntent to the running activity: the pager must return from page
        // 2 to page 0, and the tabs must still switch afterwards.
        again.newIntent(new Intent(other, MainControlActivityNoShop.class));
        idle();
        assertEquals(0, pager.getCurrentItem());
        tab(other, R.id.rb_tab1);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void shopVariantOpensByIntentWithTheLocalesContentPage() {
        AppHost.start();
        // Parallel arrays: the default locale at index i must give the content fragment class at
        // the same index on page 1.
        String[] languages = {"en", "zh", "it"};
        Class<?>[] contents = {JPContentFragment.class, ContentFragment.class, ContentFragment2.class};
        for (int i = 0; i < languages.length; i++) {
            Locale.setDefault(new Locale(languages[i]));
            // Each pass builds a fresh activity after setting the locale, so its page adapter is
            // created under that locale.
            MainControlActivity screen = Robolectric.buildActivity(MainControlActivity.class,
                    new Intent().setClassName("com.hyst.umidigi", MainControlActivity.class.getName())).setup().get();
            NoScrollViewPager pager = screen.findViewById(R.id.main_pagerview);
            FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
            assertEquals(contents[i], pages.getItem(1).getClass());
            // In this variant the tab ids map differently: rb_tab3 opens page 2, the shop page,
            // and rb_tab2 opens page 3, the user page, whose view must be showing.
            tab(screen, R.id.rb_tab3);
            assertEquals(2, pager.getCurrentItem());
            assertTrue(pages.getItem(2) instanceof TmallShopFragment);
            tab(screen, R.id.rb_tab2);
            assertEquals(3, pager.getCurrentItem());
            assertTrue(pages.getItem(3).getView().isShown());
            assertTrue(pages.getItem(3) instanceof UserFragment);
        }
    }

    /**
     * Returns the first attached fragment of the given type, or fails the test with the type's
     * simple name when none is attached.
     */
    private static <T extends Fragment> T fragment(MainControlActivityNoShop screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }
}
