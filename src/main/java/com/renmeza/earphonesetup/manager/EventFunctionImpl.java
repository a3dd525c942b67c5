/*
 * Reads and writes the button-function settings of one BLE device through a single characteristic,
 * using the given BluetoothClient. The data is a run of byte pairs, key then value.
 * readEventFunction fills eventList from the device; each write first updates that map and, once
 * the write responds, posts an EventBus message carrying it. eventList stays null until a read
 * with valid data arrives, so writes before then are sent without being recorded.
 */
package com.renmeza.earphonesetup.manager;

import android.content.Context;
import android.util.Log;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.renmeza.earphonesetup.model.EventBusMessage;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class EventFunctionImpl {
    private Context mContext;
    private String deviceMac;
    /**
     * Keys are the key byte as a signed decimal string and values the signed value byte, so the
     * pair 0x02 0x05 becomes "2"→5 and a key of 0x81 becomes "-127".
     */
    private HashMap<String,Integer> eventList;
    private BluetoothClient mBluetoothClient;
    private boolean isReading;
    public EventFunctionImpl(Context context, String address, BluetoothClient mBluetoothClient){
        Log.e("NewDevice","initDevice");
        this.mContext = context;
        this.deviceMac = address;
        this.mBluetoothClient = mBluetoothClient;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public HashMap<String,Integer> getSetList() {
        return eventList;
    }

    public void setEventFunction(int key, int value){
        sendEventFunction(key, value, null);
    }

    private void changeEventFunction(int key, int value){
        // Only keys already reported by a read are updated; the string form matches how
        // readEventFunction stores keys.
        if(eventList != null && eventList.containsKey(key + "")){
            eventList.put(key + "",value);
        }
    }

    private void sendEventFunction(int key,int value, final BleWriteResponse writeResponse){
        changeEventFunction(key, value);
        // Casting to byte keeps the low 8 bits, so a value of 300 goes out as 44.
        mBluetoothClient.write(deviceMac, QCYCmdManager.mService, QCYCmdManager.cBtnSetting, new byte[]{(byte) key,(byte) value}, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                // Posted whatever the response code, so observers get the locally updated map even
                // if the write failed.
                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_EVENTFUNCTION_READ, eventList));
                if (writeResponse != null){
                    writeResponse.onResponse(code);
                }
            }
        });
    }

    private void sendAllEventFunction(final BleWriteResponse writeResponse){
        if(eventList == null){
            return;
        }

        // Two bytes per entry in HashMap iteration order, not key order; {"1"→3,"2"→4} gives four
        // bytes. parseByte accepts the -128..127 keys that a read produces.
        byte[] sendData = new byte[eventList.size()*2];
        int index = 0;
        for(Map.Entry<String, Integer> entry : eventList.entrySet()) {
            sendData[index++] = Byte.parseByte(entry.getKey());
            sendData[index++] = entry.getValue().byteValue();
        }
        Log.e("新按键功能","数据发送开始->" + ByteUtils.byteToString(sendData));
        mBluetoothClient.write(deviceMac, QCYCmdManager.mService, QCYCmdManager.cBtnSetting, sendData, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                Log.e("新按键功能","数据发送完成->" + ByteUtils.byteToString(sendData));
                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_EVENTFUNCTION_READ, eventList));
                if (writeResponse != null){
                    writeResponse.onResponse(code);
                }
            }
        });

    }

    /**
     * A call made while another read is pending returns at once and its callback is never invoked;
     * isReading is cleared only when the response arrives.
     */
    public synchronized void readEventFunction(final BleReadResponse bleReadResponse){
        if(isReading){
            return;
        }
        isReading = true;
        mBluetoothClient.read(deviceMac, QCYCmdManager.mService, QCYCmdManager.cBtnSetting, new BleReadResponse() {
            @Override
            public void onResponse(int code, byte[] data) {
                isReading = false;
                // Null or odd-length data is dropped, and the caller's callback is then not
                // called.
                if(data != null && data.length%2 == 0){

                    // The map is replaced only when it is null or holds fewer keys than the read
                    // has pairs; otherwise values are overwritten in place, so with 3 keys cached
                    // and 2 pairs read the third key stays.
                    if(eventList == null || eventList.size() < data.length/2) {
                        eventList = new HashMap<>();
                    }
                    for(int i = 0; i < data.length; i+=2){
                        eventList.put(data[i] + "",(int)data[i + 1]);
                    }
                    if(bleReadResponse != null){
                        bleReadResponse.onResponse(code,data);
                    }
                }
            }
        });

    }

}
