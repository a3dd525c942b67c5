// Stand-in replacement for BluetoothKit's BleGattProfile: the services found on a connected device.
package com.inuker.bluetooth.library.model;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleGattProfile {

    private final List<BleGattService> services = new ArrayList<>();

    public BleGattProfile(List<BluetoothGattService> gattServices) {
        for (BluetoothGattService s : gattServices) {
            BleGattService service = new BleGattService(s.getUuid());
            for (BluetoothGattCharacteristic c : s.getCharacteristics()) {
                service.getCharacters().add(new BleGattCharacter(c.getUuid(), c.getProperties()));
            }
            services.add(service);
        }
    }

    /** The service with this UUID, or null. */
    public BleGattService getService(UUID uuid) {
        for (BleGattService s : services) {
            if (s.getUUID().equals(uuid)) {
                return s;
            }
        }
        return null;
    }
}
