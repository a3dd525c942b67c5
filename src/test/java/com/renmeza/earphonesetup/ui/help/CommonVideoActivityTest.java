/*
 * Checks that the background-settings screen's help action starts the video screen with a URL
 * built from the server's base address, and that the video screen, built from that same intent,
 * shows the expected title and the info text the intent carries.
 */
package com.renmeza.earphonesetup.ui.help;

import android.content.Intent;
import android.widget.TextView;

import com.renmeza.AppHost;
import com.renmeza.ServerHost;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.BackgroundSettingActivityV2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonVideoActivityTest {

    @Test
    public void theBackgroundSettingsHelpVideoPlaysWithItsTexts() {
        AppHost.start();
        String base = ServerHost.start();
        BackgroundSettingActivityV2 settings = Robolectric.buildActivity(BackgroundSettingActivityV2.class).setup().get();
        // The help handler is called directly, with no view, instead of through a click.
        settings.onLookStepAction(null);
        Intent open = shadowOf(settings).getNextStartedActivity();
        assertEquals(CommonVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(base + "files/guide.mp4", open.getStringExtra("URL"));
        CommonVideoActivity video = Robolectric.buildActivity(CommonVideoActivity.class, open).setup().get();
        assertEquals("Keep the app running", ((TextView) video.findViewById(R.id.title_text)).getText().toString());
        // The info text isn't fixed here: whatever Info extra the settings screen put into the
        // intent must appear unchanged on the video screen.
        assertEquals(open.getStringExtra("Info"), ((TextView) video.findViewById(R.id.info_text)).getText().toString());
    }
}
