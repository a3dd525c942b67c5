/*
 * Checks the touch test screen opened from a device panel. Entering the screen must switch the
 * earphone into test mode, a reported touch value must light exactly the matching function label,
 * and functions must be laid out two to a row. The panel host provides both the panel and the
 * earphone it talks to. The second activity reuses the first one's intent with only funcIDs
 * changed.
 */
package com.renmeza.earphonesetup.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.ui.device.PanelHost;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandInEarphone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class TouchCheckActivityTest {

    @Test
    public void theTouchTheEarphoneReportsLightsUp() throws Exception {
        PanelHost host = PanelHost.open(0x4D21, "earphone_qcy");
        host.panel.onTouchCheckAction(null);
        // PanelHost.next builds the activity that the panel has just started.
        TouchCheckActivity check = PanelHost.next(host.panel, TouchCheckActivity.class).get();
        // The earphone is put in test mode (command 13 on).
        PanelHost.await(() -> host.earphone.setting(StandInEarphone.CMD_TESTMODE) == 1);

        // It reports a touch as its test value: 5 is the left single tap.
        host.earphone.notify(StandInEarphone.READ_SETTING, new byte[]{(byte) 0xFF, 3, StandInEarphone.CMD_TESTMODE, 1, 5});
        // Gives the notification time to reach the screen before the labels are read.
        PanelHost.idle(200);
        List<String> lit = new ArrayList<>();
        collectLit(check.findViewById(R.id.content_layout), lit);
        // Exactly one label is lit, so no other function shows as touched.
        assertEquals(List.of(check.getString(R.string.funcname_dleft)), lit);

        // An odd number of functions leaves the last row with one entry.
        Intent odd = new Intent(check.getIntent());
        // Copying the intent keeps every other extra; only the JSON's funcIDs changes, to three
        // ids.
        odd.putExtra("touchCheckJson", new JSONObject(odd.getStringExtra("touchCheckJson")).put("funcIDs", "3,4,5").toString());
        TouchCheckActivity oddCheck = Robolectric.buildActivity(TouchCheckActivity.class, odd).setup().get();
        ViewGroup rows = oddCheck.findViewById(R.id.content_layout);
        // Three functions at two per row: a full first row and a second row with one entry.
        assertEquals(2, rows.getChildCount());
        assertEquals(1, ((ViewGroup) rows.getChildAt(1)).getChildCount());
    }

    /**
     * Walks the view tree depth first and adds the text of each visible func_bg_textview; such a
     * view is not searched further, and hidden ones are skipped.
     */
    private static void collectLit(View view, List<String> lit) {
        if (view.getId() == R.id.func_bg_textview && view.getVisibility() == View.VISIBLE) {
            lit.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLit(((ViewGroup) view).getChildAt(i), lit);
            }
        }
    }
}
