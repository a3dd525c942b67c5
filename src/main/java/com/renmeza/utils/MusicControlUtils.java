package com.renmeza.utils;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

/**
 * Controls whatever app is playing music, by sending media key events through the AudioManager.
 * initManager must run first (MyApplication does it); until then the calls do nothing.
 */
public class MusicControlUtils {
    private static AudioManager audioManager;

    public static void initManager(Context context) {
        audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static boolean isMusicActivity() {
        return audioManager != null && audioManager.isMusicActive();
    }

    public static void startMusic() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PLAY);
    }

    public static void pauseMusic() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PAUSE);
    }

    public static void nextMusic() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
    }

    public static void previousMusic() {
        sendMediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
    }

    /**
     * A key press is a down event followed by an up event.
     */
    private static void sendMediaKey(int keyCode) {
        if (audioManager == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        audioManager.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        audioManager.dispatchMediaKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
    }
}
