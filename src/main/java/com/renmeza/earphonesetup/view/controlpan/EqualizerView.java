/*
 * Shows the earphone's equalizer as a draggable curve and keeps it in step with the device over
 * BLE. refreshView loads the band count, gain limit, frequencies and preset list from
 * EqualizerManager and resets the band array cEqs. setBluetoothClien must then supply the client
 * and earphone before any event or touch uses them. Drags change cEqs, and setEQ writes the whole
 * curve on a pool thread. readEQ requests the device's curve, and an EQ-change EventBus message is
 * mapped back onto cEqs and the view by onMessageReceive. The last bytes written or read are kept
 * in shared preferences per earphone address.
 */
package com.renmeza.earphonesetup.view.controlpan;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleReadResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.QCYCmdManager;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.manager.airoha.AirohaPEQManager;
import com.renmeza.earphonesetup.manager.controlpan.EqualizerManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.ui.device.EqualizerActivity;
import com.renmeza.earphonesetup.view.EqView;
import com.renmeza.earphonesetup.view.MyScrollView;
import com.renmeza.manager.ThreadPoolManager;
import com.renmeza.manager.ToastManager;
import com.renmeza.utils.SPManager;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EqualizerView extends ConstraintLayout{
    private Context mContext;
    private BluetoothClient bluetoothClient;
    private Devicebind earphone;

    private ImageView infoViewBtn;
    private ImageView infoCloseView;
    private TextView infoTextView;
    private TextView titleTextView;
    private TextView moreTextView;

    private MyScrollView scrollView;
    private EqView eqView;
    private AirohaPEQManager airohaPEQManager;

    /**
     * Band count from EqualizerManager; it bounds every copy into cEqs and equals cEqs.length once
     * refreshView has run.
     */
    private int eqLen;
    /**
     * Set while a read is in flight so readEQ does not issue a second one; the read response
     * clears it.
     */
    private boolean isReadEQ;
    /**
     * Current gain per band, one signed byte each; refreshView replaces this five-entry start
     * value during construction, so the real size follows EqualizerManager.getCount().
     */
    byte[] cEqs = {0,0,0,0,0};
    /**
     * Preset list in which each entry holds a "name" and a comma-separated "eqs" string; a reply
     * whose first byte is 1..length selects the entry at that byte minus one.
     */
    private JSONArray systemEQs;
    public EqualizerView(Context context) {
        super(context);
        initView(context);
    }

    public EqualizerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public EqualizerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows the window lifetime, so EQ messages posted while the view is
        // detached are not delivered here.
        EventBus.getDefault().register(this);

    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(EventBusMessage eventBusMessage){
        // 57: EQ data read from the device
        if (eventBusMessage.getCode() == EventBusMessage.EVENT_BLE_EQ_CHANGE){
            String address = eventBusMessage.getMessage();
            // The event carries an address and replies for other earphones are ignored; earphone
            // must already be set through setBluetoothClien.
            if (earphone.getBleMac().equalsIgnoreCase(address)){
                byte[] values = (byte[]) eventBusMessage.getObj();

                // Without the preset list from refreshView the reply cannot be interpreted, so it
                // is dropped.
                if (systemEQs == null){
                    return;
                }
                Log.e("EQView","read EQ【"+ ByteUtils.byteToString(values)+"】");
                // Byte 0 picks the mode: 1..systemEQs.length() is a preset number, and anything
                // else, including 0 and negative signed bytes such as 0xFF (-1), means the
                // following bytes are custom gains; a reply of one byte is ignored.
                if (values != null && values.length > 1) {
                    //设置UI
                    if (values[0] > 0 && values[0] <= systemEQs.length()) {
                        //系统EQ 值
                        try {
                            // For example values[0] = 2 reads preset index 1, and that preset's
                            // "eqs" values, not the reply bytes, become the curve.
                            JSONObject sysEQ = systemEQs.getJSONObject(values[0]-1);
                            String[] eqss = sysEQ.getString("eqs").split(",");
                            // At most eqLen values are copied, so a preset with more bands than
                            // the view is cut off and one with fewer leaves the remaining bands at
                            // their earlier gains.
                            int datalen = Math.min(eqss.length,eqLen);
                            for (int i = 0; i < datalen; i++) {
                                Log.e("EQView",datalen+" cEqs【"+ cEqs.length + ", i=" + i+"】");
                                cEqs[i] = (byte) Integer.parseInt(eqss[i]);
                            }
                            // The label shows the active preset's name in place of the generic
                            // text.
                            moreTextView.setText(sysEQ.getString("name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        //自定义EQ
                        int datalen = Math.min(values.length-1,eqLen);
                        // Reply bytes after the mode byte map to bands 0, 1, ...; a four-byte
                        // reply fills three bands and the rest keep their earlier gains.
                        for (int i = 0; i < datalen; i++) {
                            // Each custom gain is clamped to plus or minus eqView.getGain(); with
                            // a gain of 6 a reply byte of 9 becomes 6, -8 becomes -6, and 4 stays
                            // 4.
                            if (values[i + 1] > eqView.getGain()+0){
                                cEqs[i] =(byte) (eqView.getGain()+0);
                            } else if (values[i + 1] < -(eqView.getGain())){
                                cEqs[i] = (byte) -(eqView.getGain());
                            } else {
                                Log.e("EQView",datalen+" cEqs【"+ cEqs.length + ", i=" + i+", datalen ="+values.length+"】");
                                cEqs[i] = values[i + 1];
                            }
                        }
                        moreTextView.setText(mContext.getResources().getText(R.string.equalizer_more));
                    }
                    // Both branches end by redrawing the curve from cEqs.
                    eqView.setPoints(cEqs);
                }
            }
        }
    }

    private void initView(final Context context){
        mContext = context;
        // The layout is inflated into this view first so the findViewById lookups below can
        // succeed.
        LayoutInflater.from(context).inflate(R.layout.view_equalizer,this);
        infoViewBtn = (ImageView) findViewById(R.id.info_img);
        infoTextView = (TextView) findViewById(R.id.equalizer_info_text);
        infoCloseView = (ImageView) findViewById(R.id.equalizer_info_close);
        infoCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                infoTextView.setVisibility(GONE);
                infoCloseView.setVisibility(GONE);
            }
        });
        infoViewBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (infoTextView.getVisibility() == VISIBLE){
                    infoTextView.setVisibility(GONE);
                    infoCloseView.setVisibility(GONE);
                }else{
                    infoTextView.setVisibility(VISIBLE);
                    infoCloseView.setVisibility(VISIBLE);
                }
            }
        });
        titleTextView = (TextView) findViewById(R.id.equalizer_title);
        eqView = (EqView) findViewById(R.id.eqview);
        eqView.setListener(new EqView.OnEqViewTouchEvent() {
            @Override
            public void onTouchDown(EqView eqView, int index) {
                // Index -1 means the touch missed every band point, so the outer scroll stays
                // enabled; otherwise scrolling is locked so the drag moves the point.
                // setScrollView must have been called before any touch.
                if (index != -1){
                    scrollView.setCanMove(false);
                }else{
                    scrollView.setCanMove(true);
                }
            }

            @Override
            public void onTouchMove(EqView eqView, int index, int ymod) {
                // In game mode drag steps are ignored; onTouchEnd then redraws the unchanged
                // curve.
                if (QCYConnectManager.getInstance(mContext).isQCCGameMode()){
                    return;
                }
                // A write is sent only when the band's step changes, so each step crossed during a
                // drag sends one frame rather than one per move event.
                if (cEqs[index] != ymod) {
                    cEqs[index] = (byte)ymod;
                    setEQ();
                    moreTextView.setText(mContext.getResources().getText(R.string.equalizer_more));
                }
            }

            @Override
            public void onTouchEnd(EqView eqView, int index, int ymod) {
                scrollView.setCanMove(true);

                if (QCYConnectManager.getInstance(mContext).isQCCGameMode()){
                    ToastManager.show(mContext, mContext.getString(R.string.toast_exitgamemode));
                    // Redrawing from the unchanged cEqs puts the dragged point back where it was.
                    EqualizerView.this.eqView.setPoints(cEqs);
                    return;
                }

                // The same check on release sends the final step if the last move event did not
                // already send it.
                if (cEqs[index] != ymod){
                    cEqs[index] = (byte) ymod;
                    setEQ();
                    Log.e("Equalizer" , "index="+index+";" +"value="+ymod);
                    moreTextView.setText(mContext.getResources().getText(R.string.equalizer_more));
                }


            }
        });
        moreTextView = (TextView) findViewById(R.id.equalizer_more);
        moreTextView.setText(R.string.equalizer_more);
        // The label opens EqualizerActivity with the Devicebind only when getConnectStatus returns
        // 2; any other status shows a toast instead.
        moreTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (QCYConnectManager.getInstance(mContext).isQCCGameMode()){
                    ToastManager.show(mContext, mContext.getString(R.string.toast_exitgamemode));
                    return;
                }


                if (bluetoothClient.getConnectStatus(earphone.getBleMac()) == 2) {
                    Intent intent = new Intent(mContext, EqualizerActivity.class);
                    intent.putExtra("Devicebind", earphone);
                    mContext.startActivity(intent);
                }else{
                    ToastManager.show(mContext,R.string.toast_noble);
                }

            }
        });
        // A click anywhere else on the view follows the same game-mode and status-2 rules as the
        // label.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (QCYConnectManager.getInstance(mContext).isQCCGameMode()){
                    ToastManager.show(mContext, mContext.getString(R.string.toast_exitgamemode));
                    return;
                }


                if (bluetoothClient.getConnectStatus(earphone.getBleMac()) == 2) {
                    Intent intent = new Intent(mContext, EqualizerActivity.class);
                    intent.putExtra("Devicebind", earphone);
                    mContext.startActivity(intent);
                }else{
                    ToastManager.show(mContext,R.string.toast_noble);
                }

            }
        });
        // refreshView runs last because it needs eqView and infoTextView, which are found above.
        refreshView();
    }
    public void refreshView() {
        String text = EqualizerManager.getInfoText();
        // Empty info text leaves the layout's own text in place.
        if(!text.isEmpty()){
            infoTextView.setText(Html.fromHtml(text));
        }
        eqLen = EqualizerManager.getCount();
        // A fresh zero array resets the curve to flat until a read or a drag changes it.
        cEqs = new byte[eqLen];
        eqView.setPoints(cEqs);
        systemEQs = EqualizerManager.getSysEqs();
        // The same gain value is the clamp bound used for custom replies in onMessageReceive.
        eqView.setGain(EqualizerManager.getMaxDB());
        eqView.setFeqs(EqualizerManager.getFeqString());
    }
    private void setSettingStatus(String value){
        if (earphone == null){
            return;
        }
        // The key is "equalizerSetting" plus the BLE address, so each earphone keeps its own last
        // curve; before an earphone is set nothing is stored.
        SPManager.getInstance().setStringValueToSP("equalizerSetting"+earphone.getBleMac(), value);
    }

    /**
     * Returns "" when no earphone is set or nothing non-empty is stored, so callers only need an
     * isEmpty check.
     */
    private String getSettingStatus(){
        if (earphone == null){
            return "";
        }
        String status = SPManager.getInstance().getStringValueFromSP("equalizerSetting"+earphone.getBleMac());
        if (status != null && !status.isEmpty()){
            return  status;
        }else{
            return "";
        }
    }
    public void setTitle(String title){
        titleTextView.setText(title);
    }
    private void setEQ(){
        // Runs off the UI thread because it may sleep, and it reads cEqs when it runs, so during
        // fast drags a frame can carry a later curve than the one that queued it.
        ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {

                // sendTime clears the send-time flag, so the time goes out once, before the first
                // EQ write after the flag is set, and the 300 ms pause separates the two writes.
                if (QCYConnectManager.getInstance(mContext).isSendTime()){
                    sendTime();
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The frame is a 0xFF marker followed by one byte per band; gains 0, 3, -3, 0, 0
                // give the six bytes FF 00 03 FD 00 00.
                final byte[] finalEqData = new byte[cEqs.length + 1];
                finalEqData[0] = (byte) 0xFF;
                System.arraycopy(cEqs, 0, finalEqData, 1, cEqs.length);
                if ((earphone.getVendorIdInt() & 0xf0) == 0xA0) {
                    Log.e("MYLOGAAA", "洛达设置EQ1");
                    if (airohaPEQManager != null) {
                        Log.e("MYLOGAAA", "洛达设置EQ2");
                    }
                }
                // The stored value is the frame that was sent, saved whatever response code comes
                // back, not a value read from the device.
                QCYCmdManager.writeEQ(bluetoothClient, earphone.getBleMac(), EqualizerManager.getCharacter(), finalEqData, new BleWriteResponse() {
                    @Override
                    public void onResponse(int code) {
                        String bs = ByteUtils.byteToString(finalEqData);
                        if (!bs.isEmpty()){
                            setSettingStatus(bs);
                        }
                        Log.e("EQView","write EQ【"+ ByteUtils.byteToString(finalEqData)+"]");
                    }
                });
            }
        });
    }
    public void setBluetoothClien(BluetoothClient client,Devicebind eb){
        bluetoothClient = client;
        earphone = eb;
        // The test uses the high nibble: a vendor id of 0xA3 masks to 0xA0 and matches, while 0xB3
        // masks to 0xB0 and does not.
        if ((earphone.getVendorIdInt() & 0xf0) == 0xA0){
            airohaPEQManager =AirohaPEQManager.getInstance(mContext,eb.getMac());
        }
        String eq = getSettingStatus();
        if (eq == null || eq.isEmpty()){

        }
    }
    public void readEQ(){
        if (isReadEQ){
            return;
        }

        try {
            String eqStatus = getSettingStatus();
            if (eqStatus == null || eqStatus.isEmpty()){

            }
        }catch (Exception e){

        }

        // A read is issued only for a connected earphone, and only then is the flag set. The raw
        // reply is stored as a hex string per address.
        if (bluetoothClient != null && bluetoothClient.getConnectStatus(earphone.getBleMac())  == 2) {
            isReadEQ = true;
            QCYCmdManager.readEQData(bluetoothClient, earphone.getBleMac(), EqualizerManager.getCharacter(), new BleReadResponse() {
                @Override
                public void onResponse(int code, byte[] data) {
                    // The flag is cleared whatever the code, so a failed read allows a retry; this
                    // callback only records the raw bytes and does not touch cEqs or the curve.
                    isReadEQ = false;
                    if (data != null) {
                        String bs = ByteUtils.byteToString(data);
                        if (!bs.isEmpty()){
                            setSettingStatus(bs);
                        }
                    }
                }
            });
        }
    }
    public void setScrollView(MyScrollView scrollView) {
        // Must be set before touches, since onTouchDown and onTouchEnd call it unchecked.
        this.scrollView = scrollView;
    }
    private void sendTime() {
        QCYConnectManager.getInstance(mContext).setSendTime(false);
        byte[] timeData = new byte[4];
        // Seconds since the epoch are sent big-endian in four bytes, so 0x12345678 becomes 12 34
        // 56 78 and any bits above 32 are dropped.
        long ts = new Date().getTime() / 1000;
        timeData[0] = (byte) ((ts & 0xff000000) >> 24);
        timeData[1] = (byte) ((ts & 0xff0000) >> 16);
        timeData[2] = (byte) ((ts & 0xff00) >> 8);
        timeData[3] = (byte) (ts & 0xff);
        // The response is ignored; setEQ relies on its fixed 300 ms wait instead.
        QCYCmdManager.writeCharacteristic(bluetoothClient, earphone.getBleMac(), QCYCmdManager.cTime, timeData, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
            }
        });
    }
}
