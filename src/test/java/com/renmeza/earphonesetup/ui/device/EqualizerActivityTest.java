package com.renmeza.earphonesetup.ui.device;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.view.EqViewV2;
import com.renmeza.utils.SPManager;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {

    @Test
    public void customEqIsWrittenSavedAndOfferedAgainAfterARestart() throws Exception {
        PanelHost host = PanelHost.open(0x4D31, "earphone_ebt5");
        host.panel.onEqAction(null);
        ActivityController<EqualizerActivity> controller = PanelHost.next(host.panel, EqualizerActivity.class);
        EqualizerActivity eq = controller.get();
        PanelHost.idle(500);
        // The EQ read from the earphone on connect (preset 2) is the one shown in use.
        assertEquals("Bass", inUse(eq));

        // A preset goes to the earphone as its type and band gains.
        tap(eq, "Vocal");
        awaitEq(host, 3, new byte[]{-2, 0, 4, 3, 0});

        // Dragging a band to the top of the curve sets it to the panel's maxdb (12), to the bottom
        // to -12; each drag writes the custom curve (type 255), shown on the custom slot.
        drag(eq, 0, true);
        drag(eq, 2, false);
        awaitEq(host, 0xff, new byte[]{12, 0, -12, 3, 0});
        assertEquals("Equalizer", inUse(eq));

        eq.onSaveEQAction(null);
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_inputview)).setText("Mine");
        input.findViewById(R.id.ok_btn).performClick();
        controller.pause().stop().destroy();
        // Back on the panel, which reads the earphone's EQ again (type and ten bands).
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(host.panel);
        PanelHost.idle(1000);

        // A new screen reads the saved curve back from the database, and shows the curve in use.
        host.panel.onEqAction(null);
        eq = PanelHost.next(host.panel, EqualizerActivity.class).get();
        assertEquals(List.of("Equalizer", "Mine", "Default", "Bass", "Vocal"), names(eq));
        assertEquals("Equalizer", inUse(eq));
        assertArrayEquals(new int[]{12, 0, -12, 3, 0}, ReflectionHelpers.getField(eq.findViewById(R.id.equalizer_view), "gainValues"));
        // Once laid out, the dots stand at those gains: +12 at the top, 0 on the midline, -12 at the bottom.
        EqViewV2 view = eq.findViewById(R.id.equalizer_view);
        int minY = ReflectionHelpers.getField(view, "minY"), maxY = ReflectionHelpers.getField(view, "maxY");
        assertArrayEquals(new float[]{minY, (minY + maxY) / 2, maxY}, Arrays.copyOf(view.getPoints(), 3), 0);
        tap(eq, "Vocal");
        awaitEq(host, 3, new byte[]{-2, 0, 4, 3, 0});
        tap(eq, "Mine");
        awaitEq(host, 0xff, new byte[]{12, 0, -12, 3, 0});
        assertEquals("Mine", inUse(eq));

        // Saving the same curve under another name renames it; delete removes the one in use.
        eq.onSaveEQAction(null);
        input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.dialog_inputview)).setText("Ours");
        input.findViewById(R.id.ok_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(List.of("Equalizer", "Ours", "Default", "Bass", "Vocal"), names(eq));
        eq.onDeleteEQAction(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(List.of("Equalizer", "Default", "Bass", "Vocal"), names(eq));
    }

    @Test
    public void anAirohaEarphoneGetsTheCurveAsItsTenBandPeq() throws Exception {
        PanelHost host = PanelHost.open(0x4DA1, "earphone_ebairoha");
        host.panel.onEqAction(null);
        EqualizerActivity eq = PanelHost.next(host.panel, EqualizerActivity.class).get();
        PanelHost.idle(500);
        drag(eq, 0, true);
        // The custom curve goes to the chip's PEQ band by band (31 Hz first, at its Q).
        PanelHost.await(() -> lastPeq().contains("[31.0Hz q=15.0 gain=12.0 type=1, 62.0Hz q=31.0 gain=0.0 type=1, "));
    }

    @Test
    public void aJieLiEarphoneGetsTheCurveThroughItsEqCommand() throws Exception {
        PanelHost host = PanelHost.open(0x4C71, "earphone_ebjl");
        host.panel.onEqAction(null);
        EqualizerActivity eq = PanelHost.next(host.panel, EqualizerActivity.class).get();
        PanelHost.idle(500);
        drag(eq, 0, true);
        // The chip takes the custom type with the gains, and reports them back as its EQ.
        PanelHost.await(() -> "255,0c00000000".equals(SPManager.getInstance().getStringValueFromSP(host.earphone.bleMac + "_eq")));
    }

    private static void awaitEq(PanelHost host, int type, byte[] bands) throws InterruptedException {
        PanelHost.await(() -> host.earphone.eqType() == (byte) type && Arrays.equals(bands, Arrays.copyOf(host.earphone.eqBands(), bands.length)));
    }

    private static String lastPeq() {
        List<ShadowLog.LogItem> peq = ShadowLog.getLogsForTag("AirohaPeqMgr");
        return peq.isEmpty() ? "" : peq.get(peq.size() - 1).msg;
    }

    private static void drag(EqualizerActivity eq, int band, boolean up) throws InterruptedException {
        EqViewV2 view = eq.findViewById(R.id.equalizer_view);
        int[] xs = ReflectionHelpers.getField(view, "fps_xs");
        float y = view.getPoints()[band];
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xs[band], y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xs[band], up ? 0 : view.getHeight(), 0));
        PanelHost.idle(500);
    }

    private static List<String> names(EqualizerActivity eq) {
        LinearLayout list = eq.findViewById(R.id.eq_listlayout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item_name)).getText().toString());
        }
        return names;
    }

    private static String inUse(EqualizerActivity eq) {
        LinearLayout list = eq.findViewById(R.id.eq_listlayout);
        String use = eq.getString(R.string.check_un_use);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (use.equals(((TextView) item.findViewById(R.id.item_use_state)).getText().toString())) {
                return ((TextView) item.findViewById(R.id.item_name)).getText().toString();
            }
        }
        return null;
    }

    private static void tap(EqualizerActivity eq, String name) throws InterruptedException {
        LinearLayout list = eq.findViewById(R.id.eq_listlayout);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.item_name)).getText().toString())) {
                item.performClick();
            }
        }
        PanelHost.idle(300);
    }
}
