/*
 * Walks the content tab of the main screen end to end against a local server. The grid fills with
 * a news header and the server's videos, and the fragment registers a network-change receiver. A
 * video opens the player, full screen returns to it, and a news item opens a web page.
 * ServerHost.start returns the base URL that every expected link is built on. Because replies
 * arrive off the main thread, waitFor runs the main looper repeatedly until a condition holds.
 */
package com.renmeza.earphonesetup.fragment;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeza.AppHost;
import com.renmeza.ServerHost;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.FullVideoActivity;
import com.renmeza.earphonesetup.activity.VideoPlayerActivity;
import com.renmeza.earphonesetup.activity.WebviewActivity;
import com.renmeza.earphonesetup.ui.MainControlActivity;
import com.renmeza.earphonesetup.view.NewView;
import com.renmeza.utils.SPManager;

import me.crosswall.lib.coverflow.core.PagerContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class ContentFragmentTest {

    @Test
    public void contentTabShowsTheServersNewsAndVideosAndOpensThem() {
        AppHost.start();
        String base = ServerHost.start();
        // a signed-in user (the device page of the main screen shows the user's name)
        SPManager.getInstance().setStringValueToSP(SPManager.SPKEY_USERINFO, "{\"userId\":10001,\"account\":\"user@example.com\"}");
        MainControlActivity main = Robolectric.buildActivity(MainControlActivity.class).setup().get();
        // Clicking the first tab selects the content fragment, which the loop below finds among
        // the manager's fragments.
        main.findViewById(R.id.rb_tab1).performClick();
        ContentFragment content = null;
        // Keeps the last ContentFragment found in the manager.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ContentFragment) {
                content = (ContentFragment) f;
            }
        }
        ViewGroup grid = (ViewGroup) content.getView();
        // The fragment's root view is itself the GridView.
        ListAdapter cells = ((GridView) grid).getAdapter();
        // one header row of two cells, then the server's three videos
        waitFor(() -> cells.getCount() == 5 && "Pairing the earbuds".equals(text(cells.getView(2, null, grid), R.id.item_title)));
        // the fragment listens for network changes
        boolean listening = false;
        // A receiver counts only if its class is nested in ContentFragment, such as an anonymous
        // receiver the fragment declares.
        for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION))) {
            listening |= r.getClass().getEnclosingClass() == ContentFragment.class;
        }
        assertTrue(listening);

        // Position 2 is the first video after the two header cells; tapping its picture opens the
        // player.
        cells.getView(2, null, grid).findViewById(R.id.item_img).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), open.getComponent().getClassName());
        // The video's URL is the server base plus its file path.
        assertEquals(base + "files/guide.mp4", open.getStringExtra("URL"));
        ActivityController<VideoPlayerActivity> controller = Robolectric.buildActivity(VideoPlayerActivity.class, open).setup();
        VideoPlayerActivity player = controller.get();
        // the chapters named by the video's "detail"
        assertEquals(3, ((ListView) player.findViewById(R.id.video_list)).getAdapter().getCount());

        player.findViewById(R.id.full_btn).performClick();
        // Full screen is started for a result so that the player learns how it was left.
        ShadowActivity.IntentForResult full = shadowOf(player).getNextStartedActivityForResult();
        assertEquals(FullVideoActivity.class.getName(), full.intent.getComponent().getClassName());
        assertEquals(base + "files/guide.mp4", full.intent.getStringExtra("URL"));
        FullVideoActivity fullScreen = Robolectric.buildActivity(FullVideoActivity.class, full.intent).setup().get();
        // The full-screen title repeats the video title.
        assertEquals("Pairing the earbuds", text(fullScreen.getWindow().getDecorView(), R.id.title_text));
        fullScreen.onBackPressed();
        // Back from full screen sets result code 200.
        assertEquals(200, shadowOf(fullScreen).getResultCode());
        // Hands that result to the player as the system would; afterwards the play button is
        // hidden.
        shadowOf(player).receiveResult(full.intent, 200, shadowOf(fullScreen).getResultIntent());
        assertEquals(View.GONE, player.findViewById(R.id.play_video_button).getVisibility());
        // Pauses, stops and destroys the player before the test returns to the main screen.
        controller.pause().stop().destroy();

        ViewGroup header = (ViewGroup) cells.getView(0, null, grid);
        // Position 0 holds the news pager inside the coverflow container.
        ViewPager news = ((PagerContainer) header.findViewById(R.id.pager_container)).getViewPager();
        // The adapter is awaited, as it is set only after the news arrive.
        waitFor(() -> news.getAdapter() != null);
        NewView first = null;
        // Searches the pager's current children for the view titled with the server's first news
        // item.
        for (int i = 0; i < news.getChildCount(); i++) {
            View v = news.getChildAt(i);
            if (v instanceof NewView && "New firmware for EB earbuds".equals(text(v, R.id.new_title))) {
                first = (NewView) v;
            }
        }
        first.performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), page.getComponent().getClassName());
        // A news page opens at the base plus news/page with the item's id.
        assertEquals(base + "news/page?id=1", page.getStringExtra("url"));
    }

    /**
     * Reads the text of the TextView with the given id inside view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Polls done for up to 10 seconds. Each round fails with timed out once the deadline has
     * passed; otherwise it runs all due main-looper work and sleeps 20 ms so background threads
     * can deliver. An interrupt becomes an AssertionError.
     */
    static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
