/*
 * A new user's whole add-earphone path is driven from the main screen. A StandInEarphone is
 * installed with battery levels 80, 65 and 40. The test picks a model, pairs, opens the control
 * panel, and changes the noise mode from both the app and the earbud. It then deletes the binding
 * from the device list. Screens.next builds each screen from the intent the previous one queued,
 * and Screens.idle advances main-looper time so timed steps run. The checks look at the views, the
 * LitePal table and EarphoneListManager.
 */
package com.renmeza.earphonesetup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.renmeza.earphonesetup.Screens.idle;
import static com.renmeza.earphonesetup.Screens.newProcess;
import static com.renmeza.earphonesetup.Screens.next;
import static com.renmeza.earphonesetup.Screens.texts;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeza.AppHost;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.ui.MainControlActivityNoShop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


import standin.StandInEarphone;

@RunWith(RobolectricTestRunner.class)
public class AddEarphoneActivityTest {

    /** A new user adds the earphone lying next to the phone, uses its panel, then deletes it. */
    @Test
    public void addsTheEarphoneFoundNearby() {
        // The Bluetooth and location permission names go to AppHost.start before anything touches
        // the adapter.
        AppHost.start("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        // Must follow AppHost.start so the dropped singletons are rebuilt with this test's
        // Application and adapter.
        newProcess();
        // battery(80, 65, 40): the panel later shows 80% and 65%, and the list row shows 40%.
        StandInEarphone earphone = StandInEarphone.install("EB QCC", "11:22:33:44:55:66", 0x4D15).battery(80, 65, 40);
        Activity main = Robolectric.buildActivity(MainControlActivityNoShop.class).setup().get();
        idle(1);
        main.findViewById(R.id.add_btn).performClick();
        Activity add = next(main);
        GridView models = add.findViewById(R.id.gridview);
        models.performItemClick(null, 3, 0); // the first model: EB QCC (three header cells before it)
        Activity pairing = next(add);
        TextView action = pairing.findViewById(R.id.action_text);
        action.performClick(); // step 1 -> step 2, which scans (scans start at least 10 s apart)
        // Eleven simulated seconds cover the 10 s spacing between scans; the enabled check then
        // shows a device was found.
        idle(11);
        assertTrue("the scan found the earphone", action.isEnabled());
        action.performClick(); // connect
        idle(3);

        Activity panel = next(pairing);
        idle(3);
        // Connecting from the pairing screen has saved exactly one Devicebind row by the time the
        // panel is up.
        assertEquals(1, LitePal.findAll(Devicebind.class).size());
        assertTrue(texts(panel).contains("80%"));
        assertTrue(texts(panel).contains("65%"));
        ViewGroup anc = panel.findViewById(R.id.anc_layout);
        anc.getChildAt(0).performClick(); // Noise cancelling
        idle(1);
        // The first anc child sets mode 1 on the earphone. pressNoiseMode(2) then changes it from
        // the earbud side, and the second item's title turning colorAccent shows the panel
        // followed.
        assertEquals(1, earphone.noiseMode());
        earphone.pressNoiseMode(2); // switched on the earbud: the panel follows
        idle(1);
        TextView transparency = anc.getChildAt(1).findViewById(R.id.item_title);
        assertEquals(panel.getColor(R.color.colorAccent), transparency.getCurrentTextColor());

        // Leaving the panel queues the device list screen, which next opens.
        panel.onBackPressed();
        Activity list = next(panel);
        idle(1);
        ListView devices = list.findViewById(R.id.device_listview);
        assertEquals(1, devices.getAdapter().getCount());
        View row = devices.getAdapter().getView(0, null, devices);
        assertTrue(texts(row).contains("40%"));
        // The long click switches the list into edit mode, so the row is built again to get the
        // view with a live delete button.
        devices.getOnItemLongClickListener().onItemLongClick(devices, row, 0, 0); // edit mode
        row = devices.getAdapter().getView(0, null, devices);
        row.findViewById(R.id.delete_img).performClick();
        // Confirming the dialog must remove the binding from the adapter, the table and
        // EarphoneListManager, as the three zero counts below check.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle(1);
        assertEquals(0, devices.getAdapter().getCount());
        assertEquals(0, LitePal.findAll(Devicebind.class).size());
        assertEquals(0, EarphoneListManager.getInstance().getSize());
    }
}
