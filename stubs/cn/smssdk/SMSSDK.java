// Plain stand-in for SMSSDK: getVerificationCode makes a 4-digit code and logs it (tag "SMSSDK"); if the JVM system property vendor.sms.url is set, it POSTs the form fields phone, zone and code there first (the server stand-in then checks the code), and then tells the handlers on a background thread.
package cn.smssdk;

import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public final class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final String TAG = "SMSSDK";
    private static final List<EventHandler> HANDLERS = new CopyOnWriteArrayList<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        HANDLERS.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        HANDLERS.remove(handler);
    }

    /**
     * The code is made on the device and sent to no phone, unlike SMSSDK, whose
     * getVerificationCode has its service deliver the code by SMS; with vendor.sms.url unset,
     * handlers still get RESULT_COMPLETE.
     */
    public static void getVerificationCode(final String zone, final String phone) {
        final String code = String.format(Locale.US, "%04d", RANDOM.nextInt(10000));
        Log.i(TAG, "verification code for +" + zone + " " + phone + ": " + code);
        new Thread(() -> {
            int result = RESULT_COMPLETE;
            Object data = null;
            String url = System.getProperty("vendor.sms.url");
            if (url != null && !url.isEmpty()) {
                try {
                    post(url, "phone=" + URLEncoder.encode(phone, "UTF-8") + "&zone=" + URLEncoder.encode(zone, "UTF-8")
                            + "&code=" + code);
                } catch (Exception e) {
                    Log.e(TAG, "could not tell " + url + ": " + e);
                    result = RESULT_ERROR;
                    data = e;
                }
            }
            for (EventHandler handler : HANDLERS) {
                handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
            }
        }, TAG).start();
    }

    private static void post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                throw new Exception("HTTP " + status);
            }
        } finally {
            connection.disconnect();
        }
    }
}
