/*
 * Opens the language screen for a connected earphone, passing the language item as JSON and the
 * current device as extras. It checks that the radio list follows the earphone: first the list
 * shows the language read from it, then a tap writes another language and the list moves once the
 * value is read back. PanelHost supplies the earphone and the waiting.
 */
package com.renmeza.earphonesetup.activity;

import android.content.Intent;
import android.widget.ListView;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.ui.device.PanelHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    @Test
    public void theEarphoneLanguageIsShownAndSetFromTheItemJson() throws Exception {
        PanelHost.open(0x4D21, "earphone_qcy");
        // Nothing in the program starts this screen; it is handed a language item and the earphone.
        String item = "{\"title\":\"Language\",\"character\":\"00000009-0000-1000-8000-00805f9b34fb\","
                + "\"sub_items\":[{\"name\":\"English\",\"cmd\":\"454E\"},{\"name\":\"Chinese\",\"cmd\":\"5A48\"}]}";
        Intent intent = new Intent().setClassName("com.hyst.umidigi", LanguageActivity.class.getName())
                .putExtra("itemJson", item)
                .putExtra("Devicebind", EarphoneListManager.getInstance().getCurDevice());
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class, intent).setup().get();
        ListView list = language.findViewById(R.id.lanuage_list);
        // Index 0, English, is the starting language.
        PanelHost.await(() -> checked(list) == 0);

        // The earphone's language is written, then read back from it.
        list.performItemClick(null, 1, 1);
        // Position 1 is Chinese; the check mark moves only after the read-back, so await polls
        // instead of asserting at once.
        PanelHost.await(() -> checked(list) == 1);
    }

    @SuppressWarnings("unchecked")
    private static int checked(ListView list) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((HashMap<String, Object>) list.getAdapter().getItem(i)).get("check").equals(R.mipmap.icon_radio_checked)) {
                return i;
            }
        }
        return -1;
    }
}
