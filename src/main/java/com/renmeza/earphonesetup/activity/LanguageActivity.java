/*
 * Shows a radio list of language options built from the "itemJson" extra, which holds a
 * characteristic UUID, a title and sub_items, each with a name and a cmd. The current value is
 * read over BLE from the earphone in the "Devicebind" extra, and the row whose cmd matches it is
 * checked. Tapping a row writes that row's cmd on a pool thread, optionally after a time sync,
 * then reads the value again to refresh the checks. EventBus messages update or clear the battery
 * bar.
 */
package com.renmeza.earphonesetup.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.QCYCmdManager;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.view.BatteryBarView;
import com.renmeza.manager.ThreadPoolManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanguageActivity extends BaseActivity {
    @Override
    public int getLayoutID() {
        return R.layout.activity_lanuagesetting;
    }

    private ListView lanuageListView;
    private ArrayList<HashMap<String,Object>> languageDatas;
    private SimpleAdapter adapter;
    private Devicebind earphone;
    private TextView titleTextView;
    private BatteryBarView batteryBarView;
    /**
     * Used as the characteristic whenever itemJson has no parsable "character" entry.
     */
    private UUID lanuageUUID= QCYCmdManager.cLanguage;
    private String titleString;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String itemJson=getIntent().getStringExtra("itemJson");
        JSONObject cmdObject=null;
        try {
            cmdObject=new JSONObject(itemJson);
            // If "title" fails after this line, cmdObject is already set, so the list below is
            // still built from sub_items.
            lanuageUUID=UUID.fromString(cmdObject.getString("character"));
            titleString=cmdObject.getString("title");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        languageDatas=new ArrayList<>();
        if(cmdObject!=null){
            try {
                languagesArray= cmdObject.getJSONArray("sub_items");
                for (int i=0;i<languagesArray.length();i++){
                    HashMap<String,Object> item=new HashMap<String,Object>();
                    item.put("name",languagesArray.getJSONObject(i).getString("name"));
                    item.put("cmd",languagesArray.getJSONObject(i).getString("cmd"));
                    // Every row starts unchecked; only readLanguage marks a row as checked.
                    item.put("check",R.mipmap.icon_radio_uncheck);
                    languageDatas.add(item);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        earphone = (Devicebind) getIntent().getSerializableExtra("Devicebind");
        // The client is created only when none exists; each read and write uses it with the
        // earphone's BLE MAC.
        if (mBluetoothClien == null)
            mBluetoothClien = new BluetoothClient(this);
        initView();
        readLanguage();
    }
    @Override
    protected void onResume() {
        super.onResume();
        windowNoShow=true;
        // Sleeps 5000 ms on a pool thread, not the UI thread, and then posts EVENT_REMOVE_DELAY to
        // EventBus.
        ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_REMOVE_DELAY));
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        windowNoShow=true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void backClick(View view) {
        onBackPressed();
    }

    private void initView(){
        titleTextView=(TextView)findViewById(R.id.title_text);
        titleTextView.setText(titleString);
        batteryBarView=(BatteryBarView)findViewById(R.id.battery_bar);
        if(earphone != null){
            batteryBarView.setEarphone(earphone);
        }
        lanuageListView=(ListView)findViewById(R.id.lanuage_list);
        // The "name" string fills item_name, and the "check" drawable resource id fills check_img.
        adapter=new SimpleAdapter(this,languageDatas,R.layout.item_language,new String[]{"name","check"},new int[]{R.id.item_name,R.id.check_img});
        lanuageListView.setAdapter(adapter);

        lanuageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setLanuage(position);
            }
        });
    }

    @Override
    protected void onMessageReceive(EventBusMessage messageEvent) {
        super.onMessageReceive(messageEvent);
        switch (messageEvent.getCode()) {
            case EventBusMessage.EVENT_Battery_CONNECTED://更新数据
                Devicebind earbudsBean = (Devicebind) messageEvent.getObj();
                batteryBarView.setEarphone(earbudsBean);
                break;
            case EventBusMessage.EVENT_BLUETOOTH_DISCONNECTED://连接断开
                // All three positions of the bar are marked offline on disconnect.
                batteryBarView.setOnLine(1, false);
                batteryBarView.setOnLine(2, false);
                batteryBarView.setOnLine(3, false);
                break;
        }
    }

    private BluetoothClient mBluetoothClien;

    private void setLanuage(final int index){
        ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                // If the connect manager reports a pending time send, the time is sent first and
                // the language write waits 300 ms after it.
                if(QCYConnectManager.getInstance(mContext).isSendTime()){
                    QCYConnectManager.getInstance(mContext).sendTime(earphone.getBleMac());
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // The row's cmd text is turned into the bytes written to the characteristic with
                // ByteUtils.stringToBytes.
                byte[] cmd= ByteUtils.stringToBytes((String) languageDatas.get(index).get("cmd"));
                QCYCmdManager.writeCharacteristic(mBluetoothClien, earphone.getBleMac(), lanuageUUID, cmd, new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        // The value is read again whatever the response code is, so the checks
                        // show what the device reports rather than the tapped row.
                        readLanguage();
                    }
                });
            }
        });


    }

    private void readLanguage(){
        QCYCmdManager.readCharacteristic(mBluetoothClien, earphone.getBleMac(), lanuageUUID, new BleReadResponse() {
            @Override
            public void onResponse(int code, byte[] data) {
                // An empty reply leaves all checks unchanged.
                if(data.length>0){
                    for (int i=0;i<languageDatas.size();i++){
                        HashMap<String,Object> lanugeOne=languageDatas.get(i);
                        // The reply is compared as text with each cmd, ignoring case; if no cmd
                        // matches, every row is unchecked, and rows with equal cmds are all
                        // checked.
                        if(ByteUtils.byteToString(data).equalsIgnoreCase((String) lanugeOne.get("cmd"))){
                            lanugeOne.put("check",R.mipmap.icon_radio_checked);
                        }else{
                            lanugeOne.put("check",R.mipmap.icon_radio_uncheck);
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private JSONArray languagesArray;
    private void sendTime(){
        QCYConnectManager.getInstance(mContext).setSendTime(false);
        final long time=new Date().getTime()/1000;
        byte[] timeByte=new byte[4];
        timeByte[0]=(byte)((time&0xFF000000L)>>24);
        timeByte[1]=(byte)((time&0x00FF0000L)>>16);
        timeByte[2]=(byte)((time&0x0000FF00L)>>8);
        timeByte[3]=(byte)((time&0x000000FFL)>>0);
        QCYCmdManager.writeCharacteristic(mBluetoothClien, earphone.getBleMac(), QCYCmdManager.cTime, timeByte, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
    }
}
