/*
 * Tests the device list on the main screen and the server calls behind it. The first test signs a
 * user in through HTTPApi and uploads a bound earphone. It then checks the list row and the music
 * key sent by the sector menu, and that deleting the row removes it from the list, the LitePal
 * store and the server. The second test sends raw touch events with frames paused, to tell a short
 * tap from a held press. call() turns HTTPApi's callbacks into a blocking result code, and signIn
 * stores the login answer in SPManager before any screen starts.
 */
package com.renmeza.earphonesetup.ui.device;

import static com.renmeza.earphonesetup.Screens.idle;
import static com.renmeza.earphonesetup.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.renmeza.AppHost;
import com.renmeza.earphonesetup.Screens;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.adapter.DeviceListAdapter;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.UserInfo;
import com.renmeza.earphonesetup.ui.MainControlActivityNoShop;
import com.renmeza.earphonesetup.utils.HTTPApi;
import com.renmeza.utils.SPManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import standin.StandInEarphone;

@RunWith(RobolectricTestRunner.class)
public class DeviceMainFragmentTest {

    /** A signed-in user's earphone: listed, music keys sent, deleted here and on the server. */
    @Test
    public void listsControlsAndDeletes() throws Exception {
        AppHost.start("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        Screens.newProcess();
        signIn("ann@example.com");
        StandInEarphone earphone = StandInEarphone.install("EB T5", "13:22:33:44:55:66", 0x4D21);
        Devicebind bound = PanelHost.bind(earphone, null);
        // call returns 200 when onResponse ran, so the earphone is on the server before the main
        // screen is built.
        assertEquals(200, call(cb -> HTTPApi.uploadEarphone(bound, cb)));

        Activity main = Robolectric.buildActivity(MainControlActivityNoShop.class).setup().get();
        idle(1);
        ListView devices = main.findViewById(R.id.device_listview);
        View row = devices.getAdapter().getView(0, null, devices);
        assertTrue(texts(row).contains("EB T5(5567)"));

        ViewGroup music = main.findViewById(R.id.sector_menu);
        music.getChildAt(0).performClick(); // next track
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // The shadow AudioManager records dispatched media key events, so the first one recorded
        // must be the next-track key.
        assertEquals(KeyEvent.KEYCODE_MEDIA_NEXT, shadowOf(audio).getDispatchedMediaKeyEvents().get(0).getKeyCode());

        // The long click is expected to put the list in edit mode; getView is then called again,
        // reusing row, to reach the delete button in its new state.
        devices.getOnItemLongClickListener().onItemLongClick(devices, row, 0, 0);
        devices.getAdapter().getView(0, row, devices).findViewById(R.id.delete_img).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        idle(1);
        assertEquals(0, devices.getAdapter().getCount());
        assertEquals(0, LitePal.findAll(Devicebind.class).size());
        // A second delete of the same address must fail with 40007, which shows the first delete
        // reached the server.
        assertEquals("no longer bound on the server", 40007,
                call(cb -> HTTPApi.deleteEarphone(earphone.bleMac, "ann@example.com", cb)));
    }

    /** A tap resting 200 ms opens the panel and leaves the list out of edit mode; a held press switches it on. */
    @Test
    public void aTapOpensThePanelAndOnlyAHeldPressEntersEditMode() throws Exception {
        AppHost.start("android.permission.BLUETOOTH_CONNECT", "android.permission.BLUETOOTH_SCAN");
        Screens.newProcess();
        PanelHost.bind(StandInEarphone.install("EB T5", "14:22:33:44:55:66", 0x4D21), null);
        Activity main = Robolectric.buildActivity(MainControlActivityNoShop.class).setup().get();
        idle(1);
        ListView devices = main.findViewById(R.id.device_listview);
        DeviceListAdapter adapter = (DeviceListAdapter) devices.getAdapter();
        View row = adapter.getView(0, null, devices).findViewById(R.id.root_view);
        // Frames then wait for the clock, so the press animation takes its time.
        ShadowChoreographer.setPaused(true);

        touch(row, MotionEvent.ACTION_DOWN);
        // The press is held for only 200 ms before release, short enough that the test expects a
        // tap rather than a hold.
        PanelHost.idle(200);
        touch(row, MotionEvent.ACTION_UP);
        PanelHost.idle(700); // past the press animation
        assertTrue(panelStarted(main));
        assertFalse(adapter.isEditMode());

        // This time 700 ms pass while the row is still pressed, so edit mode must be on before
        // release, and the release must not start the panel.
        touch(row, MotionEvent.ACTION_DOWN);
        PanelHost.idle(700);
        assertTrue(adapter.isEditMode());
        touch(row, MotionEvent.ACTION_UP);
        assertFalse(panelStarted(main));
    }

    /** Whether the control panel was among the screens started since the last call. */
    private static boolean panelStarted(Activity main) {
        boolean started = false;
        // Drains the shadow's queue of started intents, so a later call sees only the starts made
        // since this one; an intent without a component never counts.
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            started |= i.getComponent() != null && i.getComponent().getClassName().equals(ControlPanelActivity.class.getName());
        }
        return started;
    }

    private static void touch(View row, int action) {
        // Each event carries the current uptime as both its down time and its event time, at point
        // (5, 5) inside the row.
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    /** Registers through the server, then signs in and keeps the answer as LoginActivity does. */
    private static void signIn(String account) throws Exception {
        UserInfo user = new UserInfo();
        user.setAccount(account);
        user.setPassword("secret1");
        user.setUnionId("union-" + account);
        assertEquals(200, call(cb -> HTTPApi.register(user, cb)));
        assertEquals(200, call(cb -> HTTPApi.login(account, "secret1", cb)));
        // call() keeps the last successful JSON in answer, so this reads the login response: data
        // holds userInfo and an AccessToken object keyed by a fixed prefix plus the user id.
        JSONObject data = answer.getJSONObject("data");
        JSONObject info = data.getJSONObject("userInfo");
        // The user info JSON and the token are kept as strings under their SPManager keys.
        SPManager.getInstance().setStringValueToSP(SPManager.SPKEY_USERINFO, info.toString());
        SPManager.getInstance().setStringValueToSP(SPManager.SPKEY_LOGINTOKEN,
                data.getJSONObject("AccessToken").getString("qcy_earphone_usertoken_" + info.getInt("userId")));
    }

    /**
     * Lets each test pass a lambda that starts one HTTPApi request with the given callback;
     * anything it throws is passed on by call.
     */
    interface Request {
        void send(HTTPApi.JsonCallback callback) throws Exception;
    }

    /**
     * Written by the callback, which may run on another thread, and read on the test thread after
     * call returns, hence volatile.
     */
    private static volatile JSONObject answer;

    /** Sends a request through the app's HTTPApi and waits for its answer code (the answer is kept). */
    private static int call(Request request) throws Exception {
        // Code 0 means no answer yet; onFailure stores the code it is given, and onResponse stores
        // 200 and keeps the JSON.
        AtomicInteger code = new AtomicInteger();
        request.send(new HTTPApi.JsonCallback() {
            @Override
            public void onFailure(Call call, int responseCode, String message) {
                code.set(responseCode);
            }

            @Override
            public void onResponse(Call call, JSONObject json) {
                answer = json;
                code.set(200);
            }
        });
        // Polls at most 100 times at 50 ms, about five seconds; if no callback arrives, 0 is
        // returned and the caller's assertion fails.
        for (int i = 0; i < 100 && code.get() == 0; i++) {
            Thread.sleep(50);
        }
        return code.get();
    }
}
