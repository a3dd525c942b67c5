/*
 * Walks the voice pack flow from the device panel. The voice action opens the pack list. Choosing
 * a pack and confirming it starts the upgrade page with OTA type 1 and that pack's download URL in
 * its extras, and the page is run until its success dialog shows. A T5OtaPort attached to the
 * earphone's classic device records each image it is sent, so the test can check that the image's
 * text starts with the chosen pack and its side.
 */
package com.renmeza.earphonesetup.ota;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.T5OtaPort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowConnectedAdapter.class)
public class VoiceOTAActivityTest {

    @Test
    public void aChosenVoicePackIsDownloadedAndInstalledToTheEnd() throws Exception {
        PanelHost host = PanelHost.open(0x4D21, "earphone_ebt5");
        BluetoothDevice classic = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(host.earphone.classicMac);
        T5OtaPort port = T5OtaPort.attach(classic);
        host.panel.onVoiceAction(null);
        VoiceTypeActivity voices = PanelHost.next(host.panel, VoiceTypeActivity.class).get();
        ListView list = voices.findViewById(R.id.lanuage_list);
        // The list is ready once both packs have loaded, and PanelHost.idle(200) then runs pending
        // work before the first click.
        PanelHost.await(() -> list.getAdapter().getCount() == 2);
        PanelHost.idle(200);
        // Each pack chosen is downloaded and installed to the end; the earphone takes its images.
        install(voices, 1, "/files/voice_zh.zip");
        assertTrue(new String(port.flashed.get(0)).startsWith("VOICE zh left"));
        // A new port is attached for the second install, and its second flashed image must be the
        // English right side.
        port = T5OtaPort.attach(classic);
        install(voices, 0, "/files/voice_en.zip");
        assertTrue(new String(port.flashed.get(1)).startsWith("VOICE en right"));
    }

    private static void install(VoiceTypeActivity voices, int position, String file) throws Exception {
        ListView list = voices.findViewById(R.id.lanuage_list);
        // Clicks the row the way the list would, then confirms in the dialog that opens.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();

        // The confirm starts the upgrade page; its intent is checked and then used to build that
        // page directly.
        Intent install = shadowOf(voices).getNextStartedActivity();
        assertEquals(1, install.getIntExtra("OTAType", 0));
        assertTrue(install.getStringExtra("url").endsWith(file));
        ActivityController<VoiceOTAActivity> controller = Robolectric.buildActivity(VoiceOTAActivity.class, install).setup();
        VoiceOTAActivity ota = controller.get();
        // Waits until the latest dialog is showing and its title reads update_success.
        PanelHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ota.getString(R.string.update_success).equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title))));
        // The await requires the dialog to be showing, so dismissing it means the next install's
        // wait cannot match this success dialog.
        ShadowDialog.getLatestDialog().dismiss();
        controller.pause().stop().destroy();
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }
}
