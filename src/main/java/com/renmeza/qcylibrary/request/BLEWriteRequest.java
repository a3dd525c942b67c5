/*
 * Writes a fixed byte payload to one characteristic of the device under SERVICE_UUID, and calls
 * onComplete once the write responds or fails to start. Two requests are equal when the base
 * equality holds, their classes match and their payloads have the same bytes.
 */
package com.renmeza.qcylibrary.request;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.renmeza.qcylibrary.worker.IWorkerListener;

import java.util.Arrays;
import java.util.UUID;

public class BLEWriteRequest extends BLERequest {
    byte[] requestData;
    public BLEWriteRequest(String mac, BluetoothClient mClient, String uuid,byte[] data) {
        super(mac, mClient, uuid);
        requestData = data;
    }

    @Override
    public  void process(IWorkerListener workerListener){
        super.process(workerListener);
        try {
            mClient.write(Mac, SERVICE_UUID, UUID.fromString(uuidString), requestData, new BleWriteResponse() {
                @Override
                public void onResponse(int code) {
                    // The response code is ignored, so success and failure both signal completion.
                    onComplete();
                }
            });
        }catch (Exception e){
            onComplete();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (super.equals(o)){
            if(this == o) return true;
            if(o == null || getClass() != o.getClass()) return false;
            if(!super.equals(o)) return false;
            BLEWriteRequest that = (BLEWriteRequest) o;
            return Arrays.equals(requestData, that.requestData);
        }else {
            return false;
        }

    }

    /**
     * Hashes only the payload. This agrees with equals, because equal requests always have equal
     * payload bytes.
     */
    @Override
    public int hashCode() {
        return  Arrays.hashCode(requestData);
    }
}
