/*
 * Checks that tapping a video tile on the grid starts VideoPlayerActivity with that item's title
 * and with a URL built on the base that ServerHost.start returns, so bundled videos are fetched
 * from that running server.
 */
package com.renmeza.earphonesetup.ui.content;

import android.content.Intent;
import android.widget.GridView;

import com.renmeza.AppHost;
import com.renmeza.ServerHost;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.VideoPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreVideoActivityTest {

    @Test
    public void theBundledVideosPlayFromTheServerTheAppUses() {
        AppHost.start();
        String base = ServerHost.start();
        MoreVideoActivity more = Robolectric.buildActivity(MoreVideoActivity.class).setup().get();
        GridView grid = more.findViewById(R.id.listview);
        // getView(1, ...) builds the tile at position 1 straight from the adapter; clicking its
        // image starts the player, which the shadow records rather than runs.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.item_img).performClick();
        Intent open = shadowOf(more).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Touch controls", open.getStringExtra("Title"));
        assertEquals(base + "files/guide.mp4", open.getStringExtra("URL"));
    }
}
