/*
 * Checks that the control panel opens with a virtual earphone when none is bound. The empty device
 * tab's image leads to the model grid, and its first item opens a panel that must show the notice,
 * a full battery and the noise-cancelling control.
 */
package com.renmeza.earphonesetup.ui.device;

import static com.renmeza.earphonesetup.Screens.idle;
import static com.renmeza.earphonesetup.Screens.next;
import static com.renmeza.earphonesetup.Screens.texts;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import com.renmeza.AppHost;
import com.renmeza.earphonesetup.Screens;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.ui.MainControlActivityNoShop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ControlPanelVirtualActivityTest {

    /** With no earphone at all, the virtual one is tried from the empty device tab. */
    @Test
    public void opensThePanelWithoutAnEarphone() {
        AppHost.start("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        Screens.newProcess();
        Activity main = Robolectric.buildActivity(MainControlActivityNoShop.class).setup().get();
        idle(1);
        main.findViewById(R.id.nodevice_img).performClick();
        // next returns the activity that main just started; the grid click then passes position 0
        // with no view.
        Activity models = next(main);
        ((GridView) models.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        Activity panel = next(models);
        idle(2);
        assertTrue(texts(panel).contains("Trying EB QCC: no earphone is connected"));
        assertTrue(texts(panel).contains("100%"));
        assertTrue(texts(panel).contains("Noise cancelling"));
        // No assertion follows this click, so it checks only that tapping the notice does not
        // fail.
        panel.findViewById(R.id.tip_layout).performClick(); // the notice, handled here too
    }
}
