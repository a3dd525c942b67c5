package com.renmeza.earphonesetup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renmeza.earphonesetup.manager.UserManager;
import com.renmeza.earphonesetup.model.UserInfo;
import com.renmeza.earphonesetup.utils.HTTPApi;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.io.PrintStream;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;
import okhttp3.Call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps the account tests share: waiting on the server, the mailed codes, dialogs and screens. */
public final class AccountSteps {
    private static final StringBuffer console = new StringBuffer();
    private static final AtomicInteger serial = new AtomicInteger();
    private static int read;

    static {
        // The server stand-in "mails" a code by printing it; keep a copy of what it prints.
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                console.append((char) b);
            }
        }, true));
    }

    public static final String[] LOCATION = {"android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"};

    private AccountSteps() {
    }

    public static <T extends Activity> T open(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static String newAddress() {
        return "user" + serial.incrementAndGet() + "." + System.nanoTime() + "@mail.example";
    }

    /** Runs the main looper until the condition holds (server answers come on other threads). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next code the server mails to this address. */
    public static String mailCode(String address) {
        Pattern line = Pattern.compile("\\[mail] to " + Pattern.quote(address) + ": your verification code is (\\d+)");
        Matcher m = line.matcher(console);
        until(() -> m.find(read));
        read = m.end();
        return m.group(1);
    }

    /** A callback that keeps the answer. */
    public static class Answer implements HTTPApi.JsonCallback {
        public volatile int code;
        public volatile String message;
        public volatile JSONObject json;
        private volatile boolean done;

        @Override
        public void onFailure(Call call, int responseCode, String message) {
            this.code = responseCode;
            this.message = message;
            done = true;
        }

        @Override
        public void onResponse(Call call, JSONObject json) {
            this.code = 200;
            this.json = json;
            done = true;
        }

        public Answer await() {
            until(() -> done);
            return this;
        }
    }

    /** An account made the way the app makes one: code mailed, code checked, then registered. */
    public static void newAccount(String address, String password) {
        assertEquals(200, call(cb -> HTTPApi.getEmailCheck(address, cb)).code);
        String code = mailCode(address);
        assertEquals(200, call(cb -> HTTPApi.checkEmailVerifyCode(address, code, cb)).code);
        UserInfo user = new UserInfo();
        user.setAccount(address);
        user.setEmail(address);
        user.setPassword(password);
        assertEquals(200, call(cb -> HTTPApi.register(user, cb)).code);
    }

    /** The last code the SMS stand-in sent to this number, once it has told the server. */
    public static String smsCode(String zone, String phone) {
        boolean[] told = new boolean[1];
        SMSSDK.registerEventHandler(new EventHandler() {
            @Override
            public void afterEvent(int event, int result, Object data) {
                SMSSDK.unregisterEventHandler(this);
                told[0] = true;
            }
        });
        SMSSDK.getVerificationCode(zone, phone);
        until(() -> told[0]);
        return lastSmsCode("+" + zone + " " + phone);
    }

    /** The last code the SMS stand-in logged for this number ("+44 7700900123"). */
    public static String lastSmsCode(String number) {
        String code = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SMSSDK")) {
            Matcher m = Pattern.compile(Pattern.quote(number) + ": (\\d+)$").matcher(item.msg);
            code = m.find() ? m.group(1) : code;
        }
        return code;
    }

    /** A phone account made the way the app makes one: SMS code checked, then registered. */
    public static void newPhoneAccount(int zone, String phone, String password) {
        String code = smsCode("" + zone, phone);
        assertEquals(200, call(cb -> HTTPApi.getPhoneCheck(zone, phone, code, cb)).code);
        UserInfo user = new UserInfo();
        user.setAccount(zone + phone);
        user.setPhone(zone + phone);
        user.setPassword(password);
        assertEquals(200, call(cb -> HTTPApi.register(user, cb)).code);
    }

    /** Signs in and keeps the user and token as the login screens do. */
    public static void signIn(String address, String password) {
        Answer a = call(cb -> HTTPApi.login(address, password, cb));
        assertEquals(200, a.code);
        UserManager.getInstance().saveLogin(a.json);
    }

    public interface Request {
        void send(HTTPApi.JsonCallback callback);
    }

    public static Answer call(Request request) {
        Answer a = new Answer();
        request.send(a);
        return a.await();
    }

    /** The next screen this activity starts of that class, skipping others (the pop-up launcher). */
    public static Intent started(Activity from, Class<?> type) {
        Intent[] found = new Intent[1];
        until(() -> {
            Intent it;
            while ((it = shadowOf(from).getNextStartedActivity()) != null) {
                if (it.getComponent() != null && type.getName().equals(it.getComponent().getClassName())) {
                    found[0] = it;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        return d;
    }

    /** A text of the latest dialog ("" while there is none). */
    public static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView view = d == null ? null : (TextView) d.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }

    public static void press(int buttonId) {
        View button = dialog().findViewById(buttonId);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
