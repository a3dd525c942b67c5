/*
 * Tests the find-earphone control and the map screen, on a panel opened through PanelHost with the
 * ShadowConnectedAdapter shadow. The find button must start a looping alarm, set media volume to
 * half its maximum and show the stop label. A second tap must stop the alarm and restore the
 * earlier volume. The map screen must centre its googleMapFragment on coordinates stored in
 * SPManager under the classic address, and under a China locale use gaodeMapFragment instead. The
 * default locale is restored in a finally block so later tests are unaffected.
 */
package com.renmeza.earphonesetup.ui.device;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.renmeza.ShadowConnectedAdapter;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.view.controlpan.FindEarphoneView;
import com.renmeza.utils.SPManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConnectedAdapter.class)
public class LocalMapActivityTest {

    @Test
    public void theFindScreenRingsTheEarphoneAndShowsItsLastPlaceOnTheMap() throws Exception {
        PanelHost host = PanelHost.open(0x4D21, "earphone_qcy");
        // The phone's player knows the alarm sound (a second long).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        AudioManager audio = (AudioManager) host.panel.getSystemService(Context.AUDIO_SERVICE);
        // A known starting volume of 2 lets the test check that it is given back once the alarm
        // stops.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 2, 0);

        // The alarm plays in a loop through the connected earphone, from half the media volume.
        FindEarphoneView find = host.panel.findViewById(R.id.findearphone_view);
        find.findViewById(R.id.find_btn).performClick();
        // The player is read from the view's private field, since the view does not expose it.
        MediaPlayer player = ReflectionHelpers.getField(find, "mediaPlayer");
        assertTrue(player.isPlaying() && player.isLooping());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(host.panel.getString(R.string.findearphone_stop), ((TextView) find.findViewById(R.id.find_text)).getText().toString());
        // A second tap stops it and gives the volume back.
        find.findViewById(R.id.find_btn).performClick();
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // The map (Google's outside China) is centred on the place stored with the earphone.
        SPManager.getInstance().setStringValueToSP(host.earphone.classicMac + "longitude", "116.41");
        SPManager.getInstance().setStringValueToSP(host.earphone.classicMac + "latitude", "39.91");
        host.panel.onMapShowAction(null);
        LocalMapActivity map = PanelHost.next(host.panel, LocalMapActivity.class).get();
        // Once the activity is set up, the fragment's view must already contain the map view.
        assertNotNull(map.googleMapFragment.getView().findViewById(R.id.mapview));
        assertEquals(39.91, (double) ReflectionHelpers.getField(map.googleMapFragment, "latitude"), 0);
        assertEquals(116.41, (double) ReflectionHelpers.getField(map.googleMapFragment, "longitude"), 0);

        // In China the locale picks Gaode's map, which marks the place.
        Locale locale = Locale.getDefault();
        // The default locale is changed before the screen is built, so that screen is expected to
        // pick gaodeMapFragment and leave googleMapFragment null.
        Locale.setDefault(Locale.CHINA);
        try {
            host.panel.onMapShowAction(null);
            map = PanelHost.next(host.panel, LocalMapActivity.class).get();
            assertNull(map.googleMapFragment);
            // A set localMark shows a marker was placed on that map.
            assertNotNull(ReflectionHelpers.getField(map.gaodeMapFragment, "localMark"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
