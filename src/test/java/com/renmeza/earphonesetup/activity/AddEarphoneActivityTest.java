package com.renmeza.earphonesetup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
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

import java.time.Duration;
import java.util.ArrayList;

import standin.StandInEarphone;

@RunWith(RobolectricTestRunner.class)
public class AddEarphoneActivityTest {

    /** A new user adds the earphone lying next to the phone, uses its panel, then deletes it. */
    @Test
    public void addsTheEarphoneFoundNearby() {
        AppHost.start("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        StandInEarphone earphone = StandInEarphone.install("EB QCC", "11:22:33:44:55:66", 0x4D15).battery(80, 65, 40);
        Activity main = Robolectric.buildActivity(MainControlActivityNoShop.class).setup().get();
        idle(1);
        main.findViewById(R.id.add_btn).performClick();
        Activity add = next(main);
        GridView models = add.findViewById(R.id.gridview);
        models.performItemClick(null, 3, 0); // the first model: EB QCC (three header cells before it)
        Activity pairing = next(add);
        TextView action = pairing.findViewById(R.id.action_text);
        action.performClick(); // step 1 -> step 2, which scans
        idle(2);
        assertTrue("the scan found the earphone", action.isEnabled());
        action.performClick(); // connect
        idle(3);

        Activity panel = next(pairing);
        idle(3);
        assertEquals(1, LitePal.findAll(Devicebind.class).size());
        assertTrue(texts(panel).contains("80%"));
        assertTrue(texts(panel).contains("65%"));
        ViewGroup anc = panel.findViewById(R.id.anc_layout);
        anc.getChildAt(0).performClick(); // Noise cancelling
        idle(1);
        assertEquals(1, earphone.noiseMode());
        earphone.pressNoiseMode(2); // switched on the earbud: the panel follows
        idle(1);
        TextView transparency = anc.getChildAt(1).findViewById(R.id.item_title);
        assertEquals(panel.getColor(R.color.colorAccent), transparency.getCurrentTextColor());

        panel.onBackPressed();
        Activity list = next(panel);
        idle(1);
        ListView devices = list.findViewById(R.id.device_listview);
        assertEquals(1, devices.getAdapter().getCount());
        View row = devices.getAdapter().getView(0, null, devices);
        assertTrue(texts(row).contains("40%"));
        devices.getOnItemLongClickListener().onItemLongClick(devices, row, 0, 0); // edit mode
        row = devices.getAdapter().getView(0, null, devices);
        row.findViewById(R.id.delete_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle(1);
        assertEquals(0, devices.getAdapter().getCount());
        assertEquals(0, LitePal.findAll(Devicebind.class).size());
        assertEquals(0, EarphoneListManager.getInstance().getSize());
    }

    static ArrayList<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    static ArrayList<String> texts(View v) {
        ArrayList<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Opens the screen the given one started, as the system would. */
    static Activity next(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        try {
            Class<? extends Activity> c = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity a = Robolectric.buildActivity(c, next).setup().get();
            idle(1);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void idle(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
