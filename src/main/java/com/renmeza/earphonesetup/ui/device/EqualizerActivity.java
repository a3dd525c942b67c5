/*
 * Lets the user draw and pick equalizer curves for one earphone and pushes each change to it.
 * Intent extras name the device and carry the band layout, and the last preset and curve are
 * restored from SPManager. The cards list a blank first card, then presets saved with LitePal,
 * then the layout's system presets. Slider drags, card taps through sendEQInterface and the reset
 * button all end in setEQ, which swaps cEqs for a copy and sends on a worker thread.
 * EqualizerViewData keeps the chosen preset index, title and card position, and EventBus messages
 * change it or close the screen on disconnect.
 */
package com.renmeza.earphonesetup.ui.device;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.inuker.bluetooth.library.utils.ByteUtils;
import com.renmeza.base.BaseActivity;
import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.databinding.ActivityEqualizerBinding;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.manager.airoha.AirohaPEQManager;
import com.renmeza.earphonesetup.model.ControlerPanl;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.model.controlpanel.SysEQSeted;
import com.renmeza.earphonesetup.utils.DialogUtilsV2;
import com.renmeza.earphonesetup.view.EqViewV2;
import com.renmeza.earphonesetup.view.controlpan.itemview.ItemViewSystemEQ;
import com.renmeza.manager.ThreadPoolManager;
import com.renmeza.manager.ToastManager;
import com.renmeza.utils.LogToFile;
import com.renmeza.utils.SPManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class EqualizerActivity extends BaseActivity {

    private ActivityEqualizerBinding activityEqualizerBinding;
    /**
     * Cards in display order: position 0 is a blank SysEQSeted, then saved presets by descending
     * index, then system presets; curIndex always refers to a position in this list.
     */
    private ArrayList<SysEQSeted> allSaveEqs;
    private  EqualizerViewData equalizerViewData;
    private Devicebind earphone;
    private ControlerPanl.EQLayoutModel eqLayoutModel;
    /**
     * Built-in presets from the layout model; a stored selection n maps to systemEQs.get(n - 1)
     * when the title is chosen.
     */
    private ArrayList<SysEQSeted> systemEQs;
    /**
     * Band count from the layout model; it fixes the length of cEqs and caps how many restored
     * bytes are copied.
     */
    private int eqLen;
    public void backClick(View view)
    {
        onBackPressed();
    }
    /**
     * Placeholder only: onCreate replaces it with eqLen bytes, and setEQ later swaps in a copy of
     * whatever array it was given. So slider edits write into a copy of the array most recently sent.
     */
    byte[] cEqs = new byte[5];


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityEqualizerBinding = ActivityEqualizerBinding.inflate(getLayoutInflater());
        setContentView(activityEqualizerBinding.getRoot());
        equalizerViewData = new EqualizerViewData();
        // The extra is used to look up the device by BLE address, and the same string forms the
        // preference key read below.
        String deviceId = getIntent().getStringExtra("deviceMac");
        earphone = EarphoneListManager.getInstance().getDeviceItemFromBleMac(deviceId);
        eqLayoutModel = (ControlerPanl.EQLayoutModel)getIntent().getSerializableExtra("EQlayout");
        // Without a layout there is no band count or preset list to show, so the screen closes,
        // and the early return stops the rest of onCreate from running after finish.
        if(eqLayoutModel==null)
        {
            ToastManager.show(MyApplication.getContext(), getString(R.string.toast_error_enter));
            finish();
            return;
        }

        systemEQs = eqLayoutModel.getSysEQs();
        eqLen = eqLayoutModel.getCount();
        cEqs = new byte[eqLen];
        // The Airoha PEQ manager is created only for devices reporting isRDDevice; setEQ checks it
        // for null before use.
        if(earphone.isRDDevice()){
            airohaPEQManager =  AirohaPEQManager.getInstance(mContext, earphone.getMac());
        }
        // initView runs after cEqs is sized, since its slider listener writes into cEqs.
        initView();

        ArrayList<String> feqs = eqLayoutModel.getxFregString();
        // Band frequency labels are optional; without them the view keeps its own labels.
        if(feqs != null)
        {
            activityEqualizerBinding.equalizerView.setFeqs(feqs.toArray(new String[0]));
        }
        // Defaults to 1, the first system preset, when nothing was saved.
        int selectEq = 1;
        // The stored value is read as "<preset index>,<band bytes>"; for example "3,<bytes>"
        // selects preset 3 and loads the curve from the second part. Any other comma count leaves
        // the defaults, and a non-numeric first part makes Integer.parseInt throw.
        String eqSaveStr = SPManager.getInstance().getStringValueFromSP(deviceId+"_eq");
        if(eqSaveStr != null && !eqSaveStr.isEmpty()){
            String[] eqstrs = eqSaveStr.split(",");
            if(eqstrs != null && eqstrs.length == 2){
                selectEq = Integer.parseInt(eqstrs[0]);
                byte[] eqss = ByteUtils.stringToBytes(eqstrs[1].trim());
                // Copies only as many bytes as both sides hold: with 10 bands and 8 stored bytes
                // the last 2 bands stay 0, and with 12 stored bytes the extra 2 are dropped.
                int eqlen = Math.min(eqLen, eqss.length);
                if(eqlen >= 0)
                    System.arraycopy(eqss, 0, cEqs, 0, eqlen);
                activityEqualizerBinding.equalizerView.setPoints(cEqs);
            }
        }

        // Only selections within 1..systemEQs.size() take a system preset's name; for example 3
        // names systemEQs.get(2), while 0, 0xff or a saved preset's index shows the generic "more"
        // title.
        if(selectEq > 0 && selectEq <= systemEQs.size()){
            equalizerViewData.setCurSelectTitle(systemEQs.get(selectEq -1).getName());
        }else {
            equalizerViewData.setCurSelectTitle(getString(R.string.equalizer_more));
        }
        equalizerViewData.setCurSelect(selectEq);

       // Builds the cards and sets curIndex from curSelect, so it must run after setCurSelect and
       // before the binding and the scroll read curIndex.
       refreshEQList();
        activityEqualizerBinding.setViewData(equalizerViewData);
        activityEqualizerBinding.eqScrollview.setIndicatorView(activityEqualizerBinding.indicatorView);
        activityEqualizerBinding.eqScrollview.showItem(equalizerViewData.getCurIndex());

    }

    /**
     * Rebuilds the card row and recomputes curIndex: each position whose getIndex equals curSelect
     * sets it, so with duplicates the last match wins, and with no match curIndex keeps its
     * previous value. Each card is a fixed 1/3.5 of the screen width (308 px on a 1080 px screen),
     * so three and a half show at once.
     */
    private void refreshEQList(){
        int width = (int) (SCREEN_WIDTH/3.5);
        LinearLayout.LayoutParams firstParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        firstParams.setMargins(30, 0, 12, 0);
        LinearLayout.LayoutParams centerParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        centerParams.setMargins(12, 0, 12, 0);
        LinearLayout.LayoutParams lastParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        lastParams.setMargins(12, 0, 30, 0);
        // Old cards are cleared first, since this runs again after every save and delete.
        activityEqualizerBinding.eqListlayout.removeAllViews();
        allSaveEqs = new ArrayList<>();
        // Blank first card; onMessageReceive falls back to this position when no preset matches.
        allSaveEqs.add(new SysEQSeted());
        // Saved presets are fetched newest index first and placed ahead of the system presets.
        ArrayList<SysEQSeted> saveEqs = (ArrayList<SysEQSeted>) LitePal.order("index desc").find(SysEQSeted.class);
        if(saveEqs != null){
            allSaveEqs.addAll(saveEqs);
        }
        if(systemEQs != null)
            allSaveEqs.addAll(systemEQs);
        for (int index = 0; index < allSaveEqs.size(); index++) {
            if(equalizerViewData.getCurSelect() == allSaveEqs.get(index).getIndex()) {
                equalizerViewData.setCurIndex(index);
            }
            // Each card gets the device address, the current selection and sendEQInterface, so
            // tapping a card routes its curve through setEQ.
            ItemViewSystemEQ itemViewSystemEQ = new ItemViewSystemEQ(mContext, index, earphone.getBleMac(),  allSaveEqs.get(index), equalizerViewData.getCurSelect(), sendEQInterface);
            // A one-card list takes firstParams only; the last-card branch applies once there are
            // two or more cards, giving 30 px outer margins at both ends and 12 px between cards.
            if (index == 0)
                activityEqualizerBinding.eqListlayout.addView(itemViewSystemEQ, firstParams);
            else if (index == allSaveEqs.size() - 1)
                activityEqualizerBinding.eqListlayout.addView(itemViewSystemEQ, lastParams);
            else
                activityEqualizerBinding.eqListlayout.addView(itemViewSystemEQ, centerParams);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        windowNoShow = true;
    }

    private void initView(){
        activityEqualizerBinding.titleText.setText(eqLayoutModel.getName());
        // The slider range comes from the layout's maximum dB value.
        activityEqualizerBinding.equalizerView.setGain(eqLayoutModel.getMaxDB());
        activityEqualizerBinding.equalizerView.setListener(new EqViewV2.OnEqViewTouchEvent() {
            @Override
            public void onTouchDown(EqViewV2 eqView, int index) {
            }

            @Override
            public void onTouchMove(EqViewV2 eqView, int pos, int progress) {
                // In game mode drags change nothing and send nothing; onTouchEnd then restores the
                // drawn curve.
                if(QCYConnectManager.getInstance(mContext).isQCCGameMode())
                {
                    return;
                }
                // Sends only when the band exists and its value changed, so repeated move events
                // at the same step do not resend; progress is stored as a byte, so values outside
                // -128..127 would wrap.
                if (pos < cEqs.length && cEqs[pos] != progress){
                    cEqs[pos] = (byte) progress;
                    // 0xff is the type sent for hand-edited curves, the same value onResetEqAction
                    // sends.
                    setEQ(0xff, cEqs);
                    LogToFile.log("Equalizer", "index="+pos+";value="+progress);
                }

            }

            @Override
            public void onTouchEnd(EqViewV2 eqView, int pos, final int progress) {
                if(QCYConnectManager.getInstance(mContext).isQCCGameMode())
                {
                    ToastManager.show(MyApplication.getContext(), mContext.getString(R.string.toast_exitgamemode));
                    // Redraws cEqs so the dragged point snaps back to the last value actually
                    // kept.
                    activityEqualizerBinding.equalizerView.setPoints(cEqs);
                    return;
                }
                // Catches a final value that the move events did not deliver before release.
                if(pos < cEqs.length && cEqs[pos] != progress) {
                    cEqs[pos] = (byte) progress;
                    setEQ(0xff, cEqs);
                    LogToFile.log("Equalizer", "index="+pos+";value="+progress);
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        windowNoShow = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        windowNoShow = true;
        if(earphone != null){
            String eqSaveStr = SPManager.getInstance().getStringValueFromSP("equalizerSetting"+earphone.getBleMac());
            if(eqSaveStr != null && !eqSaveStr.isEmpty()){
            }
        }
        // A worker thread waits 5 s and then posts EVENT_REMOVE_DELAY to EventBus; each resume
        // schedules another post.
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
        // Redraws the kept curve each time the screen comes back.
        activityEqualizerBinding.equalizerView.setPoints(cEqs);
    }



    /**
     * Card taps send the card's own type and curve through setEQ, the same path as slider edits.
     */
    private final ItemViewSystemEQ.SendEQInterface sendEQInterface = new ItemViewSystemEQ.SendEQInterface() {
        @Override
        public void sendEq(int index, int type, byte[] eqs) {
            setEQ(type, eqs);
        }
    };
    /**
     * Set only in onCreate for devices with isRDDevice; otherwise it stays null.
     */
    private AirohaPEQManager airohaPEQManager;
    private boolean isReadEQ;
    /**
     * 设置EQ均衡器
     */
    private boolean setEQ(int type, byte[] eqs){
        // Runs on the calling thread before the worker starts, so cEqs holds the new curve at once
        // for the next slider edit, reset or save.
        cEqs = eqs.clone();
        ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                // When QCYConnectManager reports a time sync is due, the time goes out first and
                // the thread waits 300 ms before the EQ data.
                if(QCYConnectManager.getInstance(mContext).isSendTime()){
                    QCYConnectManager.getInstance(mContext).sendTime(earphone.getBleMac());
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Airoha devices also get the gains through the PEQ manager, before the generic
                // setEQData call.
                if(earphone.isRDDevice() && airohaPEQManager != null){
                    airohaPEQManager.setGains(type, eqs);
                }
                activityEqualizerBinding.equalizerView.setPoints(eqs);
                QCYConnectManager.getInstance(mContext).setEQData(earphone.getBleMac(), type,eqs);
            }
        });
        // Always returns true, whatever happens on the worker thread.
        return true;
    }

    @Override
    protected void onMessageReceive(EventBusMessage message) {
        super.onMessageReceive(message);
        switch (message.getCode()) {
            case EventBusMessage.EVENT_Battery_CONNECTED:
                break;
            // The message value is a preset index chosen elsewhere. Title and card first fall back
            // to "more" and position 0, then a search from position 1 replaces them with the first
            // card whose index matches; for example select 7 matching position 2 gives curIndex 2
            // and that card's name.
            case EventBusMessage.EVENT_BLE_EQ_CHANGE: {
                int select = (int) message.getValue();
                equalizerViewData.setCurSelect(select);
                equalizerViewData.setCurSelectTitle(getString(R.string.equalizer_more));
                equalizerViewData.setCurIndex(0);
                if(allSaveEqs != null){
                    for(int index = 1; index < allSaveEqs.size(); index++){
                        if(select == allSaveEqs.get(index).getIndex()){
                            equalizerViewData.setCurIndex(index);
                            equalizerViewData.setCurSelectTitle(allSaveEqs.get(index).getName());
                            break;
                        }
                    }
                }
                // Rebinding pushes the changed fields to the layout, then the row scrolls to the
                // chosen card.
                activityEqualizerBinding.setViewData(equalizerViewData);
                activityEqualizerBinding.eqScrollview.showItem(equalizerViewData.getCurIndex());
                Log.e("Log", "aaaa");
            } break;
            // The screen closes when the Bluetooth connection drops.
            case EventBusMessage.EVENT_BLUETOOTH_DISCONNECTED:
                finish();
                break;
        }
    }
    public void onResetEqAction(View view){
        // Zeroes cEqs in place and redraws it, then sends the flat curve; setEQ replaces cEqs with
        // a copy afterwards.
        Arrays.fill(cEqs, (byte) 0);
        activityEqualizerBinding.equalizerView.setPoints(cEqs);
        setEQ(0xff, cEqs);
    }

    public void onSaveEQAction(View view){
        DialogUtilsV2.createInputDialog(mContext, getString(R.string.dialog_save_eq), getString(R.string.device_eq_save_name_tip), getString(R.string.userinfo_save), getString(R.string.dialog_cancel), false, false, new DialogUtilsV2.CommonInputListener() {
            @Override
            public boolean onOk(String value) {
                // Builds a preset from the current curve; each byte becomes a signed Integer, so a
                // stored -3 stays -3.
                SysEQSeted sysEQSeted = new SysEQSeted();
                sysEQSeted.setName(value);
                ArrayList<Integer> eqs = new ArrayList<>();
                for(int index = 0; index < cEqs.length; index++){
                    eqs.add(Integer.valueOf(cEqs[index]));
                }
                sysEQSeted.setEqs(eqs);
                // A name already in use shows a notice and the save stops here, with onOk
                // returning false.
                if(sysEQSeted.hasSameName()){
                    DialogUtilsV2.createMessageDialog(mContext, getString(R.string.eq_same_name), "", getString(R.string.button_ok), "", new DialogUtilsV2.CommonDialogListener() {
                        @Override
                        public boolean onOk() {
                            return true;
                        }

                        @Override
                        public boolean onCancel() {
                            return true;
                        }
                    }).show();
                    return false;
                }
                // A non-null result from checkOrSave is an existing record; confirming renames it
                // to the typed name, updates it, rebuilds the cards and broadcasts its index with
                // the current curve.
                SysEQSeted eq = sysEQSeted.checkOrSave();
                if(eq != null){
                    DialogUtilsV2.createMessageDialog(mContext, getString(R.string.dialog_same_name), "", getString(R.string.button_ok), getString(R.string.dialog_cancel), new DialogUtilsV2.CommonDialogListener() {
                        @Override
                        public boolean onOk() {
                            eq.setName(sysEQSeted.getName());
                            eq.update();
                            refreshEQList();
                            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_EQ_CHANGE, earphone.getBleMac(), eq.getIndex(), cEqs));
                            return true;
                        }

                        @Override
                        public boolean onCancel() {
                            return true;
                        }
                    }).show();
                }else {
                    // With a null result the cards are rebuilt from LitePal and the new preset's
                    // index is broadcast with the current curve.
                    refreshEQList();
                    EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_EQ_CHANGE, earphone.getBleMac(), sysEQSeted.getIndex(), cEqs));
                }
                return true;
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    public void onDeleteEQAction(View view){
        DialogUtilsV2.createMessageDialog(mContext, getString(R.string.dialog_delete_eq), "", getString(R.string.button_ok), getString(R.string.dialog_cancel), new DialogUtilsV2.CommonDialogListener() {
            @Override
            public boolean onOk() {
                // Deletes every saved SysEQSeted row whose index equals the current selection.
                LitePal.deleteAll(SysEQSeted.class, "index = ?", equalizerViewData.getCurSelect()+"");
                // 0xff is set before the rebuild so refreshEQList recomputes curIndex against it;
                // if no card has index 0xff, curIndex keeps its old position, and the post below
                // sends the index of whichever card now sits there.
                equalizerViewData.setCurSelect(0xff);
                refreshEQList();
                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_EQ_CHANGE, earphone.getBleMac(), allSaveEqs.get(equalizerViewData.getCurIndex()).getIndex(), cEqs));
                return true;
            }

            @Override
            public boolean onCancel() {
                return true;
            }
        }).show();
    }
}
