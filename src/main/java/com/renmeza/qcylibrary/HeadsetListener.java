/*
 * Callback interface for headset events reported by device. Each method receives the device's MAC
 * string first, followed by the changed values.
 */
package com.renmeza.qcylibrary;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public interface HeadsetListener {
    void onRuerChange(String mac, boolean isRuer);

    void onDiyanshiChangeChange(String mac, boolean isDiyanshi);


    void onButtonFunctionChange(String mac, HashMap<String, Integer> map);

    void onMusicControlChange(String mac, boolean isMusicControlChange);

    /**
     * Gives battery levels for the left and right earphones and the box, plus a charging flag for
     * each of them.
     */
    void onBatteryChange(String mac, int left, int right, int box, boolean charge_left, boolean charge_right, boolean charge_box);

    void onEQDataChange(String mac, int eq_num, byte[] eqValue);

    void onSleepChange(String mac, boolean isOpen);

    void onNoiseValueChange(String mac, int noise_model, int value);

    void onError(String mac, int error_num);

    void onVoiceValueChange(String mac, int left, int right, int box);

    void onConnectionStateChange(String mac, int status);

    /**
     * Passes raw bytes received from a characteristic, together with that characteristic's UUID.
     */
    void onCharacterDataReceive(String mac, UUID uuid, byte[] value);

    void onVersionReceive(String mac, String firm_v, String hard_v);

    void onCharacteristicFounded(String mac, ArrayList<String> list);

    void onTestActionChange(String mac, int mode);
}
