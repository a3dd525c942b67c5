/*
 * Shows a virtual earphone control panel that needs no connected device, built from a Devicebind
 * assembled from intent extras under the fixed MAC "VirtualMAC". refreshView parses a JSON layout
 * into a ControlerPanl, taking it from the cached file or else from a language-specific or default
 * asset, shares it through ControlpanelManager and the view model, and rebuilds each panel
 * section. getNewControlPan downloads a newer layout and redraws when it differs from the cache,
 * while loadListData fetches the voice-prompt languages. onResume fakes a successful connection,
 * and EventBus messages matching currentMac drive the view model, the volume overlay and dialogs.
 */
package com.renmeza.earphonesetup.ui.device;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.BuildConfig;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.TouchCheckActivity;
import com.renmeza.earphonesetup.activity.VoiceTypeActivity;
import com.renmeza.earphonesetup.activity.WebviewActivity;
import com.renmeza.earphonesetup.databinding.ActivityMainBinding;
import com.renmeza.earphonesetup.manager.AnimationManager;
import com.renmeza.earphonesetup.manager.ClassisBluetoothManager;
import com.renmeza.earphonesetup.manager.JSONPathManager;
import com.renmeza.earphonesetup.manager.QCYCmdManager;
import com.renmeza.earphonesetup.manager.controlpan.ControlpanelManager;
import com.renmeza.earphonesetup.model.BleNotifyBean;
import com.renmeza.earphonesetup.model.ControlerPanl;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.model.controlpanel.EarphoneKey;
import com.renmeza.earphonesetup.model.controlpanel.SysEQSeted;
import com.renmeza.earphonesetup.utils.DialogUtilsV2;
import com.renmeza.earphonesetup.utils.HTTPApi;
import com.renmeza.earphonesetup.view.VolumeProgressView;
import com.renmeza.earphonesetup.view.controlpan.itemview.ItemViewANCModel;
import com.renmeza.earphonesetup.view.controlpan.itemview.ItemViewFunButton;
import com.renmeza.earphonesetup.view.controlpan.moreitem.RootItemView;
import com.renmeza.utils.FileUtils;
import com.renmeza.utils.QCYLog;
import com.renmeza.utils.SPManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields are shared by the refresh methods, the HTTP callbacks and the EventBus
 * handler; onCreate must fill earphone, currentMac and earJsonPath before initView runs, because
 * refreshView reads all three.
 */
public class ControlPanelVirtualActivity extends BaseActivity {

    private ControlPanelViewModel mViewModel;
    /**
     * QCYLog instance tagged "MainActivity"; its field name hides android.util.Log inside this
     * class, which is why a few calls below spell out android.util.Log in full.
     */
    private QCYLog Log = new QCYLog("MainActivity", false);

    private Dialog restartBluetoothDialog; //重启蓝牙
    private TextView connectingTextView; //连接文字

    /**
     * Language sign taken from the last language-change event. It is still null when onCreate
     * passes it to loadListData, and equalsIgnoreCase(null) returns false, so that first lookup
     * matches no entry.
     */
    private String curLanuage;
    /**
     * Language entries from the server, each read for "promptSign" and "prompt"; null until the
     * loadListData response arrives, and the language-change handler skips its lookup while it is
     * null.
     */
    private JSONArray allLanuage;
    private AnimationManager animationManager;

    /**
     * ANC mode from the last noise notification, or -1 before any arrives; refreshANCLayout marks
     * as selected only the item whose ancID equals this value at build time.
     */
    private int curANCMode = -1;
    private VolumeProgressView volumeProgressView; //音量显示
    /**
     * Device description built in onCreate from intent extras; refreshImageLayout later adds image
     * URLs, and onMapShowAction passes the whole object on.
     */
    private Devicebind earphone;
    private ControlerPanl controlerPanl;
    private String currentMac;
    /**
     * Path of the cached layout JSON for this device name: refreshView reads it, and
     * getNewControlPan compares the download against it and overwrites it when they differ.
     */
    private String earJsonPath;
    private TextView virtualTitleView;

    //当前的版本号
    private String curVersion;
    //是否有新版本
    private boolean hasNewVersion;

    private ActivityMainBinding activityMainBinding;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Activity-scoped view model, so the same instance is returned across configuration
        // changes of this activity.
        mViewModel = ViewModelProviders.of(this).get(ControlPanelViewModel.class);
        activityMainBinding = ActivityMainBinding.inflate(getLayoutInflater());
        setContentView(activityMainBinding.getRoot());

        animationManager = new AnimationManager(this);
        Log.e("MainActivity onCreate");

        // Each new ControlPanelViewData from the view model is pushed into the binding, which
        // makes the layout's data-binding expressions re-evaluate.
        mViewModel.setObservers(this, (ControlPanelViewData model) -> {
            updateView(model);
        });

        // Missing string extras come back as null and missing int extras as 0; flageID is stored
        // as the company ID and later becomes the first argument of the layout download.
        String name = getIntent().getStringExtra("title");
        int vendorID = getIntent().getIntExtra("vendorID",0);
        int flageID = getIntent().getIntExtra("flageID",0);
        String imgurl = getIntent().getStringExtra("imgurl");
        earphone = new Devicebind();
        earphone.setName(name);
        earphone.setVendorID(vendorID);
        earphone.setCompantID(flageID);
        earphone.setIcon(imgurl);
        // Every EventBus filter and every SPManager key in this activity uses this fixed MAC, so
        // events carrying any other MAC are ignored here.
        earphone.setBleMac("VirtualMAC");
        currentMac = "VirtualMAC";
        earJsonPath = JSONPathManager.getFunJsonPath(earphone.getName());
        // initView ends in refreshView, so the cached or bundled layout is on screen before either
        // asynchronous request below returns.
        initView();
        loadListData(curLanuage);
        // The version string "0.0.0" goes to the server as configVersion; whatever layout comes
        // back is compared with the cache before anything is redrawn.
        getNewControlPan("0.0.0");

    }


    private void updateView(ControlPanelViewData model) {
        // Replacing the binding's data object is what updates the bound texts and visibilities.
        activityMainBinding.setViewData(model);
    }
    
    private void refreshImageLayout(){
        // Called only from refreshView after its null check, so controlerPanl is non-null here;
        // the URLs are also copied into earphone so screens that receive the Devicebind get the
        // same images.
        activityMainBinding.leftDeviceImgview.setImageURI(controlerPanl.getLeftImageUrl());
        activityMainBinding.rightDeviceImgview.setImageURI(controlerPanl.getRightImageUrl());

        // 更新Devicebind中的相关信息
        if (earphone != null) {
            earphone.setLeftImg(controlerPanl.getLeftImageUrl());
            earphone.setRightImg(controlerPanl.getRightImageUrl());
        }
    }
    
    private void refreshBattery(){
        // The virtual device always shows both buds at 100, and both views also get
        // setChanage(true).
        activityMainBinding.leftBatteryView.setBatteryValue(100);
        activityMainBinding.rightBatteryView.setBatteryValue(100);
        activityMainBinding.leftBatteryView.setChanage(true);
        activityMainBinding.rightBatteryView.setChanage(true);
    }
    
    //更新查找耳机布局
    private void refreshFindEarLayout(){
        // When the layout has no find section, the title keeps whatever text it already had.
        if (controlerPanl != null && controlerPanl.getFindLayoutModel() != null) {
            activityMainBinding.findviewTitle.setText(controlerPanl.getFindLayoutModel().getName());
        }
    }
    
    //刷新其他设置
    private void refreshOtherSettingLayout() {
        if (controlerPanl != null) {
            ArrayList<ControlerPanl.OtherItemModel> otherItemModels = controlerPanl.getOtherItems();
            
            //清除所有数据
            activityMainBinding.othersettingLayout.removeAllViews();
            //添加新数据
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so each row gets 20 px above and below regardless of screen
            // density.
            layoutParams.setMargins(0, 20, 0, 20);
            if (otherItemModels != null && !otherItemModels.isEmpty()) {
                for (ControlerPanl.OtherItemModel m : otherItemModels) {
                    // Each model becomes a view through the RootItemView factory, which also
                    // receives currentMac.
                    RootItemView rootItemView = RootItemView.getRootItemViewInstance(mContext, currentMac, m);
                    activityMainBinding.othersettingLayout.addView(rootItemView, layoutParams);
                }
            }
        }
    }
    
    //刷新ANC模式
    private void refreshANCLayout() {
        if (controlerPanl != null) {
            ControlerPanl.ANCLayoutModel ancLayoutModel = controlerPanl.getAncLayout();
            if (ancLayoutModel != null) {
                ArrayList<ControlerPanl.ANCItemModel> ancItemModels = ancLayoutModel.getAncItems();
                if (ancItemModels != null) {
                    // Integer division gives each ANC item a quarter of the screen width; on a
                    // 1080 px wide screen itemWidth is 270, so four items exactly fill the row.
                    int itemWidth = BaseActivity.SCREEN_WIDTH / 4;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
                    //清除所有数据
                    activityMainBinding.ancLayout.removeAllViews();
                    //添加新数据
                    for (ControlerPanl.ANCItemModel m : ancItemModels) {
                        // The selected flag is fixed when the view is created, so later changes to
                        // curANCMode show only after the next refreshANCLayout call.
                        ItemViewANCModel itemViewANCModel = new ItemViewANCModel(mContext, currentMac, m, m.getAncID() == curANCMode);
                        activityMainBinding.ancLayout.addView(itemViewANCModel, layoutParams);
                    }
                }
            }
        }
    }
    
    //刷新按钮布局
    private void refreshKeyFunLayout() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        
        // Devices that pass checkSuport for the given feature string prefer the V2 key layout and
        // fall back to V1; other devices prefer V1 and fall back to V2.
        ControlerPanl.KeyFunctionLayoutModel kfLayoutModel = null;
        //检查是否支持0X000D
        if (earphone.checkSuport("0000000D-0000-1000-8000-00805f9b34fb")) {
            //支持新版本
            kfLayoutModel = controlerPanl.getKfLayoutV2();
            if (kfLayoutModel == null) {
                kfLayoutModel = controlerPanl.getKfLayoutV1();
            }
        } else {
            //不支持
            kfLayoutModel = controlerPanl.getKfLayoutV1();
            if (kfLayoutModel == null) {
                kfLayoutModel = controlerPanl.getKfLayoutV2();
            }
        }
        
        // With neither layout present, the method returns before any removeAllViews call, so
        // existing key rows stay as they were.
        if (kfLayoutModel == null) {
            return;
        }
        
        ArrayList<EarphoneKey> leftKey = kfLayoutModel.getLeftKey();
        //左边按钮操作
        activityMainBinding.leftButtonLayout.removeAllViews();
        if (leftKey != null) {
            for (int i = 0; i < leftKey.size(); i++) {
                // Each key gets its list position as curSelect before its view is built, so the
                // first key gets 0 and the third gets 2.
                leftKey.get(i).setCurSelect(i);
                ItemViewFunButton itemViewFunButton = new ItemViewFunButton(mContext, currentMac, leftKey.get(i));
                activityMainBinding.leftButtonLayout.addView(itemViewFunButton, layoutParams);
            }
        }
        
        ArrayList<EarphoneKey> rightKey = kfLayoutModel.getRightKey();
        //右边按钮操作
        activityMainBinding.rightButtonLayout.removeAllViews();
        if (rightKey != null) {
            for (int i = 0; i < rightKey.size(); i++) {
                rightKey.get(i).setCurSelect(i);
                ItemViewFunButton itemViewFunButton = new ItemViewFunButton(mContext, currentMac, rightKey.get(i));
                activityMainBinding.rightButtonLayout.addView(itemViewFunButton, layoutParams);
            }
        }
        
        //左边通话操作
        activityMainBinding.leftCallBtnLayout.removeAllViews();
        // Call keys map a label to a value; the label gets the device_call_tip suffix, and because
        // HashMap iteration order is unspecified, row order need not follow the JSON.
        HashMap<String, String> leftCallKey = kfLayoutModel.getLeftCallKey();
        if (leftCallKey != null && !leftCallKey.isEmpty()) {
            for (String leftKey1 : leftCallKey.keySet()) {
                ItemViewFunButton itemViewFunButton = new ItemViewFunButton(mContext, leftKey1 + getString(R.string.device_call_tip), leftCallKey.get(leftKey1));
                activityMainBinding.leftCallBtnLayout.addView(itemViewFunButton, layoutParams);
            }
        }
        
        //右边通话操作
        activityMainBinding.rightCallBtnLayout.removeAllViews();
        HashMap<String, String> rightCallKey = kfLayoutModel.getRightCallKey();
        if (rightCallKey != null && !rightCallKey.isEmpty()) {
            for (String rightKey1 : rightCallKey.keySet()) {
                ItemViewFunButton itemViewFunButton = new ItemViewFunButton(mContext, rightKey1 + getString(R.string.device_call_tip), rightCallKey.get(rightKey1));
                activityMainBinding.rightCallBtnLayout.addView(itemViewFunButton, layoutParams);
            }
        }
    }
    
    //显示界面
    private void refreshView() {
        // Reads the layout JSON, restores saved key selections, publishes the panel, then rebuilds
        // every section; it runs on the main thread from initView and from the download callback.
        Log.e("refreshView");
        JSONObject earphone_qcy = null;
        
        //查看本地是否有文件，没有则读取内置的配置
        File earJsonFile = new File(earJsonPath);
        // A cached file takes priority over the bundled assets; getNewControlPan writes it only
        // when a download differs from the current cache.
        if (earJsonFile.exists()) {
            earphone_qcy = FileUtils.INSTANCE.readJsonFromFile(earJsonPath);
            Log.e("earJsonFile exit");
        } else {
            //获取国际化字符串
            String lang = Locale.getDefault().getLanguage();
            String path = null;
            try {
                for (String lan : BuildConfig.SUPPORT_LANGUAGE) {
                    if (lang.contains(lan)) {
                        path = String.format("earphone_qcy_%s.json", lan);
                    }
                }
                if (path != null && !path.isEmpty()) {
                    earphone_qcy = FileUtils.INSTANCE.readJsonFromAsset(path);
                }
                // Without a language match, or when that asset read returns null, the default
                // asset is used.
                if (earphone_qcy == null) {
                    earphone_qcy = FileUtils.INSTANCE.readJsonFromAsset("json/earphone_qcy.json");
                }
            } catch (Exception e) {
                // If the lookup above throws, the same lookup runs again and the chosen path is
                // logged.
                for (String lan : BuildConfig.SUPPORT_LANGUAGE) {
                    if (lang.contains(lan)) {
                        path = String.format("earphone_qcy_%s.json", lan);
                    }
                }
                if (path != null && !path.isEmpty()) {
                    earphone_qcy = FileUtils.INSTANCE.readJsonFromAsset(path);
                }
                if (earphone_qcy == null) {
                    earphone_qcy = FileUtils.INSTANCE.readJsonFromAsset("json/earphone_qcy.json");
                }
                Log.e("MainActivity", path);
            }
        }
        // If no JSON could be read, controlerPanl keeps its previous value, and the refresh calls
        // below run only once a panel exists.
        if (earphone_qcy != null) {
            try {
                // A missing "layouts" key throws JSONException, which is caught below, leaving
                // controlerPanl at its previous value.
                JSONArray jsonArray = earphone_qcy.getJSONArray("layouts");
                controlerPanl = new ControlerPanl(jsonArray);
                
                //加载本地存储的按钮信息
                ControlerPanl.KeyFunctionLayoutModel kfLayoutModelV2 = controlerPanl.getKfLayoutV2();
                if (kfLayoutModelV2 != null) {
                    ArrayList<EarphoneKey> leftKeys = kfLayoutModelV2.getLeftKey();
                    if (leftKeys != null) {
                        for (EarphoneKey oneKey : leftKeys) {
                            // Saved selections are keyed by MAC and event ID, so event ID 3 gives
                            // "VirtualMAC_3"; only values of 0 or more replace the JSON default.
                            String onekeyStr = String.format("%s_%d", currentMac, oneKey.getEventID());
                            int i = SPManager.getInstance().getIntValueFromSP(onekeyStr);
                            if (i >= 0) {
                                oneKey.setCurSelect(i);
                            }
                        }
                    }
                    
                    ArrayList<EarphoneKey> rightKeys = kfLayoutModelV2.getRightKey();
                    if (rightKeys != null) {
                        for (EarphoneKey oneKey : rightKeys) {
                            String onekeyStr = String.format("%s_%d", currentMac, oneKey.getEventID());
                            int i = SPManager.getInstance().getIntValueFromSP(onekeyStr);
                            if (i >= 0) {
                                oneKey.setCurSelect(i);
                            }
                        }
                    }
                }
                
                //加载本地存储的按钮信息
                ControlerPanl.KeyFunctionLayoutModel kfLayoutModelV1 = controlerPanl.getKfLayoutV1();
                if (kfLayoutModelV1 != null) {
                    if (kfLayoutModelV1.getLeftKey() != null) {
                        ArrayList<EarphoneKey> leftKeys = kfLayoutModelV1.getLeftKey();
                        for (EarphoneKey oneKey : leftKeys) {
                            String onekeyStr = String.format("%s_%d", currentMac, oneKey.getEventID());
                            int i = SPManager.getInstance().getIntValueFromSP(onekeyStr);
                            if (i >= 0) {
                                oneKey.setCurSelect(i);
                            }
                        }
                    }
                    
                    if (kfLayoutModelV1.getRightKey() != null) {
                        ArrayList<EarphoneKey> rightKeys = kfLayoutModelV1.getRightKey();
                        for (EarphoneKey oneKey : rightKeys) {
                            String onekeyStr = String.format("%s_%d", currentMac, oneKey.getEventID());
                            int i = SPManager.getInstance().getIntValueFromSP(onekeyStr);
                            if (i >= 0) {
                                oneKey.setCurSelect(i);
                            }
                        }
                    }
                }
                
                //将配置保存到单例，共享出来。
                ControlpanelManager.getInstance().setControlerPanl(controlerPanl);
                
                //修改模型的文字显示
                mViewModel.setControlerPanl(controlerPanl, earphone);
                
                if (controlerPanl.getInfoLayoutModel() != null){
                    String showTxt = controlerPanl.getInfoLayoutModel().getInfo();

                    if (!showTxt.isEmpty()) {
                        // The notice text is rendered as HTML, so markup in the layout JSON shows
                        // as formatting.
                        activityMainBinding.warminfoTextview.setText(Html.fromHtml(showTxt));
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached with null only when no layout has ever been parsed, for example when no JSON
        // could be read or parsing failed on the first call.
        if (controlerPanl == null) {
            return;
        }
        
        //更新图片
        refreshImageLayout();
        
        //更新按钮操作
        refreshKeyFunLayout();
        
        //更新ANC布局
        refreshANCLayout();
        
        //更新查找耳机布局
        refreshFindEarLayout();
        
        //刷新其他设置
        refreshOtherSettingLayout();
    }
    
    //获取最新的JSON界面数据
    private void getNewControlPan(String configVersion) {
        // Arguments are company ID, vendor ID as an int, "1.2.1" and configVersion; the result
        // handling below posts refreshView through runOnUiThread, so view work happens on the main
        // thread whichever thread delivers the response.
        HTTPApi.downOneEarphone(
                earphone.getCompantID(),
                earphone.getVendorIdInt(), "1.2.1", configVersion, new HTTPApi.JsonCallback() {
                    @Override
                    public void onFailure(Call call, int errorCode, String msg) {
                        // On failure nothing changes, and the panel keeps the cached or bundled
                        // layout it already shows.
                        Log.e("MainActivity", "http error " + msg);
                    }
                    
                    @Override
                    public void onResponse(Call call, JSONObject jsonObject) throws IOException {
                        //写入文件并通知刷新界面
                        try {
                            // The "data" field holds JSON text; parsing and re-serializing it
                            // gives one string that is written to both the temporary file and the
                            // cache.
                            JSONObject jsonData = new JSONObject(jsonObject.getString("data"));
                            final String finalJsonString = jsonData.toString();
                            //JSON 字符串转String 数据，并写入文件
                            File downJsonFile = new File(JSONPathManager.getFilesDir() + "tmpJson.json");
                            FileOutputStream downJsonStream = new FileOutputStream(downJsonFile);
                            downJsonStream.write(finalJsonString.getBytes());
                            downJsonStream.close();
                            
                            // When the files match, no write and no redraw happen; otherwise the
                            // cache is replaced and refreshView rereads it, now taking the
                            // cached-file branch.
                            if (FileUtils.INSTANCE.isFileSame(earJsonPath, JSONPathManager.getFilesDir() + "tmpJson.json")) {
                                //文件完全相同，不需要处理
                            } else {
                                FileOutputStream earJsonStream = new FileOutputStream(earJsonPath);
                                earJsonStream.write(finalJsonString.getBytes());
                                earJsonStream.close();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("MainActivity", "new Version Down Success refreshView" + finalJsonString);
                                        //刷新界面
                                        refreshView();
                                    }
                                });
                                
                            }
                            Log.e("Service", finalJsonString);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                        }
                    }
                });
    }
    
    //获取支持的语言列表
    private void loadListData(String curLanuage) {
        // Requests the language list for this vendor and version info; curLanuage is the value
        // passed in from onCreate.
        HTTPApi.getAllLanuage(earphone.getVendorIdInt(), earphone.getVarsionInfo(), new HTTPApi.JsonCallback() {
            @Override
            public void onFailure(Call call, int errorCode, String msg) {
                android.util.Log.e("Service", msg);
            }
            
            @Override
            public void onResponse(Call call, final JSONObject jsonObject) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main thread; an entry whose promptSign equals the language
                        // sign, ignoring case, sets the voice prompt text, and since the loop does
                        // not break, the last match wins.
                        allLanuage = jsonObject.optJSONArray("data");
                        if (allLanuage != null) {
                            for (int i = 0; i < allLanuage.length(); i++) {
                                if (allLanuage.optJSONObject(i).optString("promptSign").equalsIgnoreCase(curLanuage)) {
                                    String prompt = allLanuage.optJSONObject(i).optString("prompt");
                                    mViewModel.setVoiceString(prompt);
                                }
                            }
                        }
                    }
                });
            }
        });
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending what=12 messages are dropped here as well as in bleConnectSuccess, and leaving
        // the screen posts EVENT_SERVICE_SCAN for other subscribers.
        mHandler.removeMessages(12);
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_SERVICE_SCAN));
        hideConnectingProgress();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Every resume re-enables virtual mode and repeats the fake connection, which shows both
        // batteries at 100 and hides the disconnected text.
        mViewModel.enableVirtual();
        bleConnectSuccess(currentMac);
    }//endOnresume
    
    @Override
    protected void onPause() {
        Log.e("MainActivity", "onPause");
        super.onPause();
        // Pending what=3 messages are dropped while the activity is paused.
        mHandler.removeMessages(3);
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void onMessageReceive(EventBusMessage messageEvent) {
        super.onMessageReceive(messageEvent);
        switch (messageEvent.getCode()) {
            case EventBusMessage.EVENT_BLE_LANUAGE_CHANGE:
                final String ss = (String) messageEvent.getObj();
                String devMac = messageEvent.getMessage();
                // Messages for another MAC, or with an empty payload, are dropped before any
                // parsing.
                if (!devMac.equalsIgnoreCase(earphone.getBleMac()) || ss.isEmpty()) {
                    return;
                }
                // The payload is comma-separated with the language sign first; split drops
                // trailing empty strings, so "," yields no elements and the length check skips it,
                // while ",en" yields an empty first part that the isEmpty check skips.
                String[] languageAndVoice = ss.split(",");
                if (languageAndVoice.length > 0) {
                    curLanuage = languageAndVoice[0];
                    
                    if (curLanuage != null && !curLanuage.isEmpty() && allLanuage != null) {
                        for (int i = 0; i < allLanuage.length(); i++) {
                            if (allLanuage.optJSONObject(i).optString("promptSign").equalsIgnoreCase(curLanuage)) {
                                String prompt = allLanuage.optJSONObject(i).optString("prompt");
                                mViewModel.setVoiceString(prompt);
                            }
                        }
                    }
                    
                }
                break;
            case EventBusMessage.EVENT_BLE_STARTCONNECTING:
                if (messageEvent.getMessage().equals(currentMac)) {
                    android.util.Log.e("QCYConnectManager", "connectBle Startconnecting" + currentMac);
                    showConnectingProgress();
                }
                break;
            case EventBusMessage.EVENT_BLE_CONNECTED:
                if (messageEvent.getMessage().equals(currentMac)) {
                    Log.e("MainActivity", currentMac + "--->BLE Connected");
                    // The device is marked online with value 2 here and value 1 on disconnect, and
                    // the connect path reuses bleConnectSuccess as onResume does.
                    earphone.setOnline(2);
                    bleConnectSuccess(currentMac);
                    Log.e("start ReadVersion4");
                    hideConnectingProgress();
                }
                break;
            case EventBusMessage.EVENT_BLE_ON_NOTIFY_FUNV1:
                final String mac = messageEvent.getMessage();
                if (currentMac.equals(mac)) {
                    // Raw notification bytes are re-posted unchanged as EVENT_EARBUDS_FUNCHANGE
                    // for other subscribers.
                    BleNotifyBean bleNotifyBean = (BleNotifyBean) messageEvent.getObj();
                    final byte[] value = bleNotifyBean.getValue();
                    //转发设备发来的数据
                    EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_EARBUDS_FUNCHANGE, value));
                }
                break;
            case EventBusMessage.EVENT_BLE_CONNECTFINISH:
                if (messageEvent.getMessage().equals(currentMac)) {
                    hideConnectingProgress();
                    // Returning while a failure dialog is already showing keeps a second one from
                    // stacking on top of it.
                    if (restartBluetoothDialog != null && restartBluetoothDialog.isShowing()) {
                        return;
                    }
                    restartBluetoothDialog = DialogUtilsV2.createMessageDialog(mContext, getString(R.string.dialog_connect_fail), getString(R.string.dialog_connect_fail_tip),
                            getString(R.string.button_ok), getString(R.string.dialog_cancel), new DialogUtilsV2.CommonDialogListener() {
                                @Override
                                public boolean onOk() {
                                    // OK turns Bluetooth off and posts the turn-on 1000 ms later
                                    // on mHandler.
                                    ClassisBluetoothManager.getInstance().closeBluetooth();
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ClassisBluetoothManager.getInstance().openBluetooth();
                                        }
                                    }, 1000);
                                    return true;
                                }
                                
                                @Override
                                public boolean onCancel() {
                                    return true;
                                }
                            });
                    restartBluetoothDialog.show();
                }
                break;
            case EventBusMessage.EVENT_BLE_DISCONNECTED:
                if (messageEvent.getMessage().equals(currentMac)) {
                    Log.e("MainActivity", currentMac + "--->BLE Disconnected");
                    earphone.setOnline(1);
                    // Disconnect zeroes the battery in the view model, puts both battery views
                    // offline and shows the disconnected text, which bleConnectSuccess hides
                    // again.
                    QCYCmdManager.removeJLDevice(currentMac);
                    mViewModel.setBattery(0, 0, 0);
                    activityMainBinding.leftBatteryView.setOffLine();
                    activityMainBinding.rightBatteryView.setOffLine();
                    activityMainBinding.disconnectedText.setVisibility(View.VISIBLE);
                    Log.e("MainActivity", "BLE连接断开了！=>" + currentMac);
                }
                break;
            case EventBusMessage.EVENT_BLE_ON_NOTIFY_NOSIC:
                String anCmac = messageEvent.getMessage();
                if (currentMac.equals(anCmac)) {
                    // The payload is an int array with the mode at index 0 and a value at index 1;
                    // only the mode is kept, in curANCMode.
                    int[] anc = (int[]) messageEvent.getObj();
                    //处理ANC的显示
                    curANCMode = anc[0];
                    int ancmode = anc[0];
                    int ancvalue = anc[1];
                }
                break;
            case EventBusMessage.EVENT_BLE_ON_NOTIFY_VOLUME:
                String voiceMac = messageEvent.getMessage();
                if (currentMac.equals(voiceMac)) {
                    int[] voice = (int[]) messageEvent.getObj();
                    // The payload's three ints are passed in order as vol, volmax and totalmax.
                    onVoiceValueChange(voice[0], voice[1], voice[2]);
                }
                break;
            case EventBusMessage.EVENT_BLE_ON_NOTIFY_RUER:
                String rulemac = messageEvent.getMessage();
                if (currentMac.equals(rulemac)) {
                    boolean ruer = (boolean) messageEvent.getObj();
                    onRuerChange(ruer);
                }
                break;
            case EventBusMessage.EVENT_BLE_ON_NOTIFY_SLEEP:
                String sleepmac = messageEvent.getMessage();
                if (currentMac.equals(sleepmac)) {
                    boolean sleep = (boolean) messageEvent.getObj();
                    onSleepChange(sleep);
                }
                break;
            case EventBusMessage.EVENT_BLE_ON_NOTIFY_DIYANSHI:
                String diyanshimac = messageEvent.getMessage();
                if (currentMac.equals(diyanshimac)) {
                    boolean open = (boolean) messageEvent.getObj();
                    onDiyanshiChangeChange(open);
                }
                break;
            case EventBusMessage.EVENT_BLE_EQ_CHANGE:
                // The event value is matched against each system EQ's index; a match shows that
                // EQ's name and returns from the whole handler, otherwise the "more" text is
                // shown, and with no EQ layout or an empty EQ list the text is left unchanged.
                ControlerPanl.EQLayoutModel eqLayout = controlerPanl.getEqLayout();
                if (eqLayout != null) {
                    ArrayList<SysEQSeted> sysEQs = eqLayout.getSysEQs();
                    if (sysEQs != null && !sysEQs.isEmpty()) {
                        int eqvalue = (int) messageEvent.getValue();
                        for (SysEQSeted sysEQSeted : sysEQs) {
                            if (eqvalue == sysEQSeted.getIndex()) {
                                //设置名称
                                mViewModel.setEQString(sysEQSeted.getName());
                                return;
                            }
                        }
                        //默认显示更多的字符串
                        mViewModel.setEQString(getString(R.string.equalizer_more));
                    }
                }
                break;
            // These events need nothing beyond what the base class already did with them.
            case EventBusMessage.EVENT_BLUETOOTH_CONNECTED:
            case EventBusMessage.EVENT_CLEAR_PAIRED:
            case EventBusMessage.EVENT_REMOVE_DELAY:
            case EventBusMessage.EVENT_READ_FUNCTION:
            case EventBusMessage.EVENT_BLE_ON_NOTIFY_BATTERY:
            case EventBusMessage.EVENT_BLE_ON_NOTIFY_VERSION:
                break;
            case EventBusMessage.EVENT_ACTION_VIRTUAL_KEY:
                // A virtual key press is re-posted as a key-function notification for currentMac,
                // carrying a one-entry map from the event value as text to the function's command
                // ID.
                HashMap<String, Object> cmdvalues = new HashMap<>();
                
                ControlerPanl.FunBean funBean = (ControlerPanl.FunBean) messageEvent.getObj();
                cmdvalues.put(messageEvent.getValue() + "", funBean.getCmdID());
                EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_BLE_ON_NOTIFY_KF, currentMac,
                        0, cmdvalues));
                break;
            default:
                break;
        }
    }
    
    @Override
    public void handlerManager(Message message) {
        super.handlerManager(message);
        Log.e("MainActivity", "handlerManager " + message.what);
        switch (message.what) {
            // Message 26 hides the volume overlay with the view_hide animation and sets it to GONE
            // once the animation ends; a hidden overlay is left alone.
            case 26:
                try {
                    if (volumeProgressView != null && volumeProgressView.getVisibility() == View.VISIBLE) {
                        AnimationManager animationTools = new AnimationManager(mContext);
                        animationTools.simpleAnimation(volumeProgressView, R.anim.view_hide, new AnimationManager.AnimationFinishListener() {
                            @Override
                            public void onAnimationFinish(View view) {
                                volumeProgressView.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                }
                
                break;
            default:
                break;
        }
        
    }
    
    private void showConnectingProgress() {
        Log.e("QCYConnectManager", "showConnectingProgress");
        activityMainBinding.connectProgressMask.setVisibility(View.VISIBLE);
        // connectingTextView is assigned in initView, which onCreate runs before any request is
        // made.
        connectingTextView.setText(R.string.dialog_connecting);
    }
    
    private void hideConnectingProgress() {
        Log.e("QCYConnectManager", "hideConnectingProgress");
        activityMainBinding.connectProgressMask.setVisibility(View.GONE);
    }
    
    private void initView() {
        activityMainBinding.connectProgressMask.setVisibility(View.GONE);
        // These views are looked up by ID rather than through the binding.
        connectingTextView = (TextView) findViewById(R.id.dialog_msg);
        virtualTitleView = (TextView) findViewById(R.id.virtual_title);
        if (earphone != null){
            activityMainBinding.earphoneName.setText(earphone.getName());
            virtualTitleView.setText(getString(R.string.virtual_testinfo,earphone.getName()));
        }
        volumeProgressView = (VolumeProgressView) findViewById(R.id.volumeprogress);
        // Drags on the volume view are ignored because the listener has an empty body.
        volumeProgressView.setOnProgressChangeListener((v, moveValue) -> {});
        // The panel is drawn only after the views above are found and after onCreate has set
        // earJsonPath.
        refreshView();
    }
    
    //音量变化
    public void onVoiceValueChange(int vol, int volmax, int totalmax) {
        // The bar shows the average of vol and volmax with integer division, so vol 7 and volmax
        // 10 give 8 on a scale of totalmax.
        volumeProgressView.setMax(totalmax);
        volumeProgressView.setProgress((vol + volmax) / 2);
        
        // Removing first makes only the latest change count, so the overlay hides 6000 ms after
        // the last volume update; this method does not itself make the overlay visible.
        mHandler.removeMessages(26);
        mHandler.sendEmptyMessageDelayed(26, 6000);
    }
    
    
    //tws模式改变
    public void onRuerChange(boolean ruer) {
        // Device switch notifications become EVENT_SWITCH_CHANGE with an empty MAC, switch ID 6
        // and the new state.
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_SWITCH_CHANGE, "", 6,
                ruer));
    }
    
    //睡眠模式改变
    public void onSleepChange(boolean sleep) {
        // Same forwarding as onRuerChange, with switch ID 16.
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_SWITCH_CHANGE, "", 16,
                sleep));
    }
    
    //低延时模式
    public void onDiyanshiChangeChange(boolean open) {
        // Same forwarding as onRuerChange, with switch ID 9.
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_SWITCH_CHANGE, "", 9,
                open));
    }
    
    public void backClick(View view) {
        onBackPressed();
    }//endBack
    
    //点击音量显示或隐藏
    public void volumeAction(View view) {
        // Any pending hide is cancelled; hiding happens at once, while showing schedules message
        // 26 to hide the overlay after 6000 ms.
        mHandler.removeMessages(26);
        if (volumeProgressView.getVisibility() == View.VISIBLE) {
            volumeProgressView.setVisibility(View.GONE);
        } else {
            volumeProgressView.setVisibility(View.VISIBLE);
            mHandler.sendEmptyMessageDelayed(26, 6000);
        }
    } //endvolumeaction
    
    //电量提示说明
    public void onBatteryInfoAction(View view) {
        // Both button texts are passed as empty strings, and each listener method returns true.
        DialogUtilsV2.createMessageDialog(mContext, mContext.getString(R.string.common_tip), mContext.getString(R.string.battery_info_tip), "", "", new DialogUtilsV2.CommonDialogListener() {
            @Override
            public boolean onCancel() {
                return true;
            }
            
            @Override
            public boolean onOk() {
                return true;
            }
        }).show();
    }
    
    //左边更多按钮的事件
    public void onLeftMoreAction(View view) {
        // The state is flipped first and the animation reads the new value; the target height is
        // 50 times the density per row, so three rows at density 2.0 give 300 px.
        mViewModel.changeLeftCallShow();
        //计算布局的总高度
        int childCount = activityMainBinding.leftCallBtnLayout.getChildCount();
        int height = (int) (50 * SCREEN_DENSITY * childCount);
        animationManager.openAnimation(activityMainBinding.leftCallBtnLayout, this.mViewModel.isLeftCallShow(), height, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mViewModel.refreshViewValue();
            }
        });
    }//end左边更多按钮的事件
    
    
    //右边更多按钮的事件
    public void onRightMoreAction(View view) {
        // Mirrors onLeftMoreAction for the right call-key rows and their own show state.
        mViewModel.changeRightCallShow();
        //计算布局的总高度
        int childCount = activityMainBinding.rightCallBtnLayout.getChildCount();
        int height = (int) (50 * SCREEN_DENSITY * childCount);
        animationManager.openAnimation(activityMainBinding.rightCallBtnLayout, this.mViewModel.isRightCallShow(), height, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                mViewModel.refreshViewValue();
            }
        });
    }//end右边更多按钮的事件
    
    //EQ列表的事情
    public void onEqAction(View view) {
        // A QCC device whose connect status is not 3 gets a notice dialog and never opens the
        // equalizer.
        if (earphone.isQCCDevice() && earphone.getEarphoneConnectStatus() != 3) {
            DialogUtilsV2.createMessageDialog(mContext, mContext.getString(R.string.dialog_single_tip),
                    mContext.getString(R.string.dialog_msg_single_tip),
                    mContext.getString(R.string.button_ok), "", new DialogUtilsV2.CommonDialogListener() {
                        @Override
                        public boolean onCancel() {
                            return true;
                        }
                        
                        @Override
                        public boolean onOk() {
                            return true;
                        }
                    }).show();
            
            return;
        }
        
        Intent intent = new Intent(mContext, EqualizerActivity.class);
        intent.putExtra("deviceMac",earphone.getBleMac());
        // The EQ layout object itself travels as an extra, next to the device MAC.
        intent.putExtra("EQlayout",controlerPanl.getEqLayout());
        mContext.startActivity(intent);
    }
    
    //跳转到语音列表
    public void onVoiceAction(View view) {
        Intent intent = new Intent(mContext, VoiceTypeActivity.class);
        intent.putExtra("deviceMac",earphone.getBleMac());
        mContext.startActivity(intent);
    }
    
    //双击测试
    public void onTouchCheckAction(View view) {
        Intent intent = new Intent(mContext, TouchCheckActivity.class);
        intent.putExtra("Devicebind",earphone.getBleMac());
        // The touch-check JSON is passed as text, so the receiving screen must parse it again.
        intent.putExtra("touchCheckJson",controlerPanl.getTouchCheckJson().toString());
        mContext.startActivity(intent);
    }
    
    //跳转到离线地图
    public void onMapShowAction(View view) {
        Intent intent = new Intent(mContext, LocalMapActivity.class);
        // The whole Devicebind is passed, including the image URLs that refreshImageLayout copied
        // into it.
        intent.putExtra("Devicebind",earphone);
        mContext.startActivity(intent);
    }
    
    private void refreshInfoLayout() {
        
    }
    
    //连接成功，刷新显示
    private void bleConnectSuccess(String mac) {
        // Cancels pending what=12 messages, hides the disconnected text, then shows both batteries
        // full in the views and as (100, 100, 0) in the view model.
        mHandler.removeMessages(12);
        
        activityMainBinding.disconnectedText.setVisibility(View.GONE);
        
        Log.e("MainActivity", "BLE连接成功！=>" + mac);
        refreshBattery();
        //把电量设置为最大值
        mViewModel.setBattery(100, 100, 0);

    } //bleconnectsuccess
    
    //更新提示
    public void onWarmCloseAction(View view){
        //通知布局隐藏，并记录当前的显示id
        if (controlerPanl != null && controlerPanl.getInfoLayoutModel() != null){
            // The dismissed notice's index is saved under a vendor-specific key, so vendor ID 5
            // gives "info_showindex5".
            int curIdex = controlerPanl.getInfoLayoutModel().getInfoIndex();
            SPManager.getInstance().setIntValueToSP("info_showindex"+earphone.getVendorIdInt(),curIdex);
            activityMainBinding.infoshowLayout.setVisibility(View.GONE);
        }
    } // end onWarmClicklistener

    // The notice row of the shared activity_main layout calls this, as on the real panel.
    public void onWarmInfoAction(View view) {
        if (controlerPanl != null && controlerPanl.getInfoLayoutModel() != null) {
            // Shows the full notice text in a dialog with only an OK label and no listener.
            DialogUtilsV2.createMessageDialog(mContext, getString(R.string.common_tip), controlerPanl.getInfoLayoutModel().getInfo(),
                    getString(R.string.button_ok), "", null).show();
        }
    }

    //点击不好用跳转到商城
    public void onShopAction(View view){
        // Opens the web screen with an empty title and a fixed shop address as the url extra.
        Intent intent = new Intent(mContext, WebviewActivity.class);
        intent.putExtra("Title", "");
        intent.putExtra("url", "https://shop.example/");
        startActivity(intent);
    }
    
    public void onRetryConnectAction(View view){
    }
}
