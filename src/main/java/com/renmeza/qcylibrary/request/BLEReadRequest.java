/*
 * Reads one characteristic of the device at Mac under SERVICE_UUID and hands the bytes to an
 * optional listener. process calls the base process with the worker listener before starting the
 * asynchronous read. It calls onComplete both when the read responds and when starting the read
 * throws.
 */
package com.renmeza.qcylibrary.request;

import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.renmeza.qcylibrary.worker.IWorkerListener;

import java.util.UUID;

public class BLEReadRequest extends BLERequest {
    private BLEDataRead dataListener;

    public BLEReadRequest(String mac, BluetoothClient mClient, String uuid) {
        super(mac, mClient, uuid);
    }

    public void setDataListener(BLEDataRead listener){
        dataListener = listener;
    }
    @Override
    public  void process(IWorkerListener workerListener){
        super.process(workerListener);
        try {
            mClient.read(Mac, SERVICE_UUID, UUID.fromString(uuidString), new BleReadResponse() {
                @Override
                public void onResponse(int code, byte[] data) {
                    Log.e("WorkList","read complete" +uuidString);
                    onComplete();
                    if(dataListener!=null) dataListener.onRead(Mac,uuidString,data);
                }
            });
        }catch (Exception e){
            // Covers exceptions thrown before any response, such as uuidString not parsing as a
            // UUID.
            onComplete();
        }
    }

    public interface BLEDataRead{
        void onRead(String macString, String uuidString, byte[] data);
    }


}
