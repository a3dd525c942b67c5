/*
 * Checks that a new function picked for the left earphone's double tap on the select screen is
 * written to the fake earphone and then shown back on the panel row.
 */
package com.renmeza.earphonesetup.ui.device;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeza.earphonesetup.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KeyFunctionSelectActivityTest {

    @Test
    public void aChosenKeyFunctionReachesTheEarphoneAndShowsOnThePanel() throws Exception {
        PanelHost host = PanelHost.open(0x4D21, "earphone_qcy");
        LinearLayout left = host.panel.findViewById(R.id.left_button_layout);
        View doubleTap = left.getChildAt(0);
        // The row shows the function read from the earphone (key 3: previous track).
        assertEquals("Double tap", text(doubleTap, R.id.key_text));
        assertEquals("Previous track", text(doubleTap, R.id.value_text));

        doubleTap.performClick();
        KeyFunctionSelectActivity select = PanelHost.next(host.panel, KeyFunctionSelectActivity.class).get();
        ListView list = select.findViewById(R.id.funcs_listview);
        // Clicks the item at position 1 with id 1; the fake must then hold function 2 for key 3.
        list.performItemClick(list.getChildAt(1), 1, 1);
        // Key 3 is written as (key, function) on 0D and read back onto the panel row.
        PanelHost.await(() -> host.earphone.keyFunction(3) == 2);
        // The row is checked with await as well, because its text is only expected to change after
        // the earphone's answer arrives.
        PanelHost.await(() -> text(doubleTap, R.id.value_text).equals("Next track"));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
