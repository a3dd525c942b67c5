package com.renmeza.earphonesetup.ota;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeza.ShadowConnectedAdapter;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.VoiceTypeActivity;
import com.renmeza.earphonesetup.ui.device.PanelHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConnectedAdapter.class)
public class VoiceOTAActivityTest {

    @Test
    public void aChosenVoicePackIsDownloadedAndInstalledToTheEnd() throws Exception {
        PanelHost host = PanelHost.open(0x4DA1, "earphone_ebairoha");
        host.panel.onVoiceAction(null);
        VoiceTypeActivity voices = PanelHost.next(host.panel, VoiceTypeActivity.class).get();
        ListView list = voices.findViewById(R.id.lanuage_list);
        PanelHost.await(() -> list.getAdapter().getCount() == 2);
        PanelHost.idle(200);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();

        Intent install = shadowOf(voices).getNextStartedActivity();
        assertEquals(3, install.getIntExtra("OTAType", 0));
        assertTrue(install.getStringExtra("url").endsWith("/files/voice_zh.bin"));
        VoiceOTAActivity ota = Robolectric.buildActivity(VoiceOTAActivity.class, install).setup().get();
        List<String> shown = new ArrayList<>();
        TextView percent = ota.findViewById(R.id.updateing_persent);
        PanelHost.await(() -> {
            String p = percent.getText().toString();
            if (shown.isEmpty() || !shown.get(shown.size() - 1).equals(p)) {
                shown.add(p);
            }
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && ota.getString(R.string.update_success).equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)));
        });
        // The pack is downloaded (to 100%), then installed from 0% up to 100%.
        List<String> installing = shown.subList(shown.lastIndexOf("0%"), shown.size());
        assertTrue(shown.toString(), installing.size() > 3 && installing.get(installing.size() - 1).equals("100%"));
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
