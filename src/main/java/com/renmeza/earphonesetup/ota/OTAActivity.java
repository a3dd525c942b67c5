/*
 * Runs a firmware update for one bound earphone: it reads the device MAC, the update type and the
 * current version from the launching intent, builds the matching presenter and switches among five
 * layouts (loading, new version, updating, up to date, error). Presenter callbacks through
 * OTAListener drive the flow. An SPP connection starts copying the bundled update zip from assets
 * into app storage, and the loading screen clears only once both the connection and the copy have
 * counted up loadStatus. The update button starts the presenter with the copied file, or waits for
 * the copy to finish. A 60 s handler message turns a stalled load into the error view, and
 * EventBus events mark the update as open or over.
 */
package com.renmeza.earphonesetup.ota;

import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.ota.airoha.AirohaPresenter;
import com.renmeza.earphonesetup.ota.jldevice.JLBLEOTAPresenter;
import com.renmeza.earphonesetup.ota.jldevice.JLOTAPresenter;
import com.renmeza.earphonesetup.ota.qcc3046.QCCOTAPresenter;
import com.renmeza.earphonesetup.ota.rtk.RTKOTAPresenter;
import com.renmeza.earphonesetup.ota.t5.T5OTAPresenter;
import com.renmeza.earphonesetup.utils.ClassicBtUtil;
import com.renmeza.earphonesetup.utils.DialogUtils;
import com.renmeza.earphonesetup.utils.DialogUtilsV2;
import com.renmeza.earphonesetup.view.CirclePercentView2;
import com.renmeza.manager.ThreadPoolManager;
import com.renmeza.utils.StringUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.greenrobot.eventbus.EventBus;

public class OTAActivity extends BaseActivity implements OTAListener {

    private static final String TAG = "OTAActivity";

    public static final int ANIMATOR_DURATION = 100;
    private int otaType;//1:T5, 2:JL, 3:Airoha, 4:RTK, 5:QCC3046

    private TextView errorInfoTextView;
    private TextView updatePersentView;
    private TextView lastVersionTextView;
    private TextView updateInfo2TextView;
    private TextView updateInfoTextView;
    private TextView otaInfo1Text;
    private TextView otaInfo2Text;
    private TextView otaDescribeTextView;

    private Button updateButton;
    private Button retryButton;

    private View flageView;

    private CirclePercentView2 progressView;
    private ConstraintLayout preUpdateLayout;
    private ConstraintLayout updateingLayout;
    private ConstraintLayout lastLayout;
    private ConstraintLayout errorLayout;
    private ConstraintLayout loadingLayout;


    private String lastVersion = "0.2.0.3";//服务器最新的版本
    /**
     * Replaced in onCreate by the intent's curVersion extra, which is null if that extra is
     * missing.
     */
    private String curVersion = "1.0.0";//当前的版本
    private String versionDescribe = "";//版本更新的描述

    private String newFilePath;//下载到本地最新的OTA文件

    private OTAPresenter presenter;
    /**
     * Set only after the asset copy wrote as many bytes as the stream reported; it gates startOta
     * in the update button and picks message 7's error text.
     */
    private boolean isFileReady;
    /**
     * True from the update click until onFinishOTA, onError or a failed RTK battery check; it
     * blocks back navigation and stops onSPPConnected from re-running the version check.
     */
    private boolean isUpdateing;
    /**
     * Holds the copy result when the copy finishes before the SPP callback has counted, so that
     * callback can pass it to setHasNewVersion.
     */
    private boolean hasNewVersion;

    private int loadStatus = 0;//加载中的状态  每获取一个信息就加1 当loadstatus >= 2时 才去掉加载界面
    /**
     * Last percentage accepted by onProgressChange; starts at 0.
     */
    int oldPersent = 0;
    /**
     * Remaining retries for error -10 in onError; two such errors are absorbed before the error
     * view shows.
     */
    int count = 2;
    private Devicebind earphone;
    @Override
    public void handlerManager(Message msg) {
        super.handlerManager(msg);
        // Message 7 is the 60 s load timeout posted in onCreate, also sent at once when the asset
        // copy fails. It is cancelled by
        // setHasNewVersion, onStartOTA and onDestroy. Its text depends on whether the OTA file was
        // already prepared.
        if (msg.what == 7){
            Log.e(TAG, "MESSAGE_WHAT_OTA_LOADDELAY");
            setErrorView();
            if (isFileReady){
                errorInfoTextView.setText(R.string.ota_timeout);
            }else {
                errorInfoTextView.setText(R.string.ota_network_bad);
            }
        }else if (msg.what == 8) {
            progressView.setPercentage(msg.arg1);
            updatePersentView.setText(msg.arg1 + "%");
            updateInfo2TextView.setText(R.string.ota_download);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        String mac = getIntent().getStringExtra("DeviceMac");
        earphone = EarphoneListManager.getInstance().getDeviceItemFromBleMac(mac);
        otaType = getIntent().getIntExtra("OTAType", 0);
        curVersion = getIntent().getStringExtra("curVersion");
        // The lookup by MAC must find a device, since its MACs are read right away.
        boolean classicBtConnected = ClassicBtUtil.isClassicBtConnected(earphone.getMac(), BluetoothAdapter.getDefaultAdapter());
        boolean otherClassicBtConnected = ClassicBtUtil.isClassicBtConnected(earphone.getOtherMac(), BluetoothAdapter.getDefaultAdapter());
        // A missing classic connection only warns: the dialog does nothing on either button and
        // setup continues.
        if(!classicBtConnected && !otherClassicBtConnected) {
            DialogUtils.createSimpleDialog(this, getResources().getString(R.string.ota_connect_bluetooth), "", new DialogUtils.CommonDialogListener() {
                @Override
                public void onOk() {

                }

                @Override
                public void onCancel() {

                }
            }).show();
        }
        initView();
        setLoadingView();
        // Each known type posts the 60 s timeout (message 7). An unknown or absent type (default
        // 0) gets no presenter, so the update button is ignored and the up-to-date view shows the
        // default lastVersion.
        switch (otaType){
            case 1:
                presenter = new T5OTAPresenter(this, earphone);
                mHandler.sendEmptyMessageDelayed(7, 60000);
                break;
            case 2:
                presenter = new JLOTAPresenter(this, earphone);
                mHandler.sendEmptyMessageDelayed(7, 60000);
                break;
            case 3:
                presenter = new AirohaPresenter(this, earphone);
                mHandler.sendEmptyMessageDelayed(7, 60000);
                break;
            case 4:
                presenter = new RTKOTAPresenter(this, this, earphone);
                mHandler.sendEmptyMessageDelayed(7, 60000);
                break;
            case 5:
                presenter = new QCCOTAPresenter(this, this, earphone);
                mHandler.sendEmptyMessageDelayed(7, 60000);
                break;
            default:
                Log.e(TAG, "setNewView-----");
                setLastView();
                break;
        }
        // Tells subscribers an update screen is open; onDestroy posts EVENT_NOT_OTA to undo it.
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_OTAING));
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_ota;
    }

    /**
     * Forwards to the presenter, then sleeps 5 s on a pool thread and posts EVENT_REMOVE_DELAY;
     * this repeats on every resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null){
            presenter.onResume();
        }
        windowNoShow = true;
        ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(5*1000);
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
        windowNoShow = true;
        Log.e(TAG, "Activity on Pause");
        if (presenter != null){
            presenter.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_NOT_OTA));
        // Removing message 7 keeps the load timeout from firing at a closed screen.
        mHandler.removeMessages(7);
        Log.e(TAG, "Activity destroy");
        if (presenter != null){
            presenter.onDestroy();
        }
        windowNoShow = true;
    }

    /**
     * Copies battery levels and charging flags from battery events into this screen's earphone,
     * which checkRTKDeviceOTA reads before starting an RTK update.
     */
    @Override
    protected void onMessageReceive(EventBusMessage message) {
        super.onMessageReceive(message);
        if (message.getCode() == EventBusMessage.EVENT_Battery_CONNECTED){
            Devicebind tmpEarphone = (Devicebind) message.getObj();
            earphone.setLeftBattery(tmpEarphone.getLeftBatterySrc());
            earphone.setRightBattery(tmpEarphone.getRightBatterySrc());
            earphone.setLeftCharging(tmpEarphone.isLeftCharging());
            earphone.setRightCharging(tmpEarphone.isRightCharging());
        }
    }

    public void backClick(View view){
        onBackPressed();
    }

    private void checkNewVersion(){
        downNewFile(curVersion);
    }

    private void initView() {
        //升级前界面
        preUpdateLayout = findViewById(R.id.pre_update_layout);
        updateingLayout = findViewById(R.id.updateing_layout);
        lastLayout = findViewById(R.id.last_update_layout);
        errorLayout = findViewById(R.id.error_update_layout);
        otaInfo1Text = findViewById(R.id.ota_info1);
        otaInfo2Text = findViewById(R.id.ota_info2);
        otaDescribeTextView = findViewById(R.id.describe_text);
        flageView = findViewById(R.id.redflage_view);
        updateButton = findViewById(R.id.update_btn);
        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no presenter the click is ignored. If the file is ready, the RTK battery
                // check decides whether startOta runs; if not, the updating view shows and
                // onFileDowned starts the update once the copy finishes, since isUpdateing is
                // already true.
                if (presenter != null){
                    isUpdateing = true;
                    Log.e(TAG, "update onClick " + isFileReady);
                    if (isFileReady){
                        if (checkRTKDeviceOTA()){
                            presenter.startOta(newFilePath);
                        }else {
                            isUpdateing = false;
                        }
                    }else {
                        setUpdateingView();
                    }
                }

            }
        });

        //升级中界面
        progressView = findViewById(R.id.circle_percent_progress);
        updateInfoTextView = findViewById(R.id.updateing_text);
        updatePersentView = findViewById(R.id.updateing_persent);
        updateInfo2TextView = findViewById(R.id.update_step_text);
        //已升级到最新版本
        lastVersionTextView = findViewById(R.id.ota_info4);
        //升级失败
        errorInfoTextView = findViewById(R.id.ota_info5);
        retryButton = findViewById(R.id.retry_btn);
        // Retry only closes the screen; another attempt needs a fresh launch.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        loadingLayout = findViewById(R.id.load_layout);
    }

    /**
     * Resets the load counter so a later SPP callback starts counting from zero again, and cancels
     * the timeout since loading has ended.
     */
    public void setHasNewVersion(boolean hasNewVersion){
        loadStatus = 0;
        this.hasNewVersion = hasNewVersion;
        mHandler.removeMessages(7);
        if (hasNewVersion){
            setNewView();
        }else {
            setLastView();
        }
    }

    private void setLoadingView(){
        Log.e(TAG, "setLoadingView");
        loadingLayout.setVisibility(View.VISIBLE);
        preUpdateLayout.setVisibility(View.GONE);
        lastLayout.setVisibility(View.GONE);
        updateingLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }

    private void setUpdateingView() {
        Log.e(TAG, "setUpdateingView");
        preUpdateLayout.setVisibility(View.GONE);
        lastLayout.setVisibility(View.GONE);
        updateingLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Shows lastVersion as the installed version; when downNewFile finds no update, lastVersion
     * was first set to curVersion.
     */
    private void setLastView() {
        Log.e(TAG, "setLastView");
        preUpdateLayout.setVisibility(View.GONE);
        updateingLayout.setVisibility(View.GONE);
        lastLayout.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        lastVersionTextView.setText(getResources().getString(R.string.update_curent, lastVersion));
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the current and newest versions; the update button sits in this layout.
     */
    private void setNewView() {
        Log.e(TAG, "setNewView");
        preUpdateLayout.setVisibility(View.VISIBLE);
        updateingLayout.setVisibility(View.GONE);
        lastLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        otaInfo1Text.setText(getResources().getString(R.string.update_curent, curVersion));
        otaInfo2Text.setText(getResources().getString(R.string.update_last, lastVersion));
        loadingLayout.setVisibility(View.GONE);
    }

    private void setErrorView(){
        Log.e(TAG, "setErrorView");
        preUpdateLayout.setVisibility(View.GONE);
        updateingLayout.setVisibility(View.GONE);
        lastLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * Called when the presenter begins; cancelling message 7 keeps the load timeout from ending a
     * long transfer.
     */
    @Override
    public void onStartOTA() {
        isUpdateing = true;
        mHandler.removeMessages(7);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setUpdateingView();
            }
        });
    }

    /**
     * Shows the up-to-date view and a success dialog built from the presenter's message resource;
     * either dialog button closes the screen, and a failure to show the dialog is ignored.
     */
    @Override
    public void onFinishOTA(final int messageRes) {
        isUpdateing = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "finish OTA");
                setLastView();
                try {
                    DialogUtilsV2.createMessageDialog(mContext, getResources().getString(R.string.update_success), getResources().getString(messageRes), "", "", new DialogUtilsV2.CommonDialogListener() {
                        @Override
                        public boolean onOk() {
                            finish();
                            return true;
                        }

                        @Override
                        public boolean onCancel() {
                            finish();
                            return true;
                        }
                    }).show();
                }catch (Exception e){

                }
            }
        });
    }


    /**
     * While isUpdateing is set, back shows a warning instead of leaving; the back arrow through
     * backClick goes through here too.
     */
    @Override
    public void onBackPressed() {
        if(isUpdateing) {
            DialogUtils.createSimpleDialog(mContext, getResources().getString(R.string.common_tip), getResources().getString(R.string.ota_notback), null).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onProgressChange(final int persent) {
        Log.e(TAG, "onProgressChange = " + persent);
        // A jump to 100 or more while the last accepted value is 50 or less is dropped: with
        // oldPersent 40 a report of 100 is ignored and oldPersent stays 40; with 60 it is shown.
        // Since oldPersent starts at 0, an opening 100 is dropped as well.
        if (persent >= 100 && oldPersent <= 50){
            return;
        }
        oldPersent = persent;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressView.setPercentage(persent);
                updatePersentView.setText(persent+"%");
            }
        });

    }

    @Override
    public void onError(int error, final String msg) {
        // Error -10 is retried while count lasts by writing the single byte 5 to the given BLE
        // characteristic on the earphone's BLE MAC, leaving the screen unchanged. With count 2,
        // the third -10 reaches the error view.
        if (error == -10 && count > 0) {
            QCYConnectManager.getInstance(mContext).sendBleData(earphone.getBleMac(), "0000000A-0000-1000-8000-00805f9b34fb", new byte[]{5});
            count --;
            return;
        }
        isUpdateing = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "onerror  " + msg);
                setErrorView();
                errorInfoTextView.setText(msg);
            }
        });
    }

    @Override
    public void onInportantInfo(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateInfo2TextView.setText(msg);
            }
        });

    }

    @Override
    public void onSPPConnected() {
        //连接上SPP
        if (!isUpdateing){
            if (otaType <= 0){
                setNewView();
            }else {
                checkNewVersion();
            }
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "SPP 连接。");
                loadStatus += 1;
                Log.e(TAG, "SPP 连接完成 " + loadStatus + "== " + hasNewVersion);
                if (loadStatus >= 2){
                    setHasNewVersion(hasNewVersion);
                }
            }
        });

    }

    @Override
    public void onSPPConnectFail(int error) {
        Log.e(TAG, "SPP 错误。" + error);
        // Only the JL presenter has a fallback: it is replaced by the BLE variant, and with error
        // 1 the update restarts at once with newFilePath. Failures from other presenters are only
        // logged.
        if (presenter instanceof JLOTAPresenter){
            presenter.onDestroy();
            presenter = new JLBLEOTAPresenter(this, earphone);
            if (error == 1){
                presenter.startOta(newFilePath);
            }
        }
    }

    public void finishAction(View view) {
        finish();
    }


    private void downNewFile(String curVersion){
        Log.e(TAG, "downFile " + curVersion);
        // StringUtils.isAppNewVersion compares the given current version with lastVersion; only
        // when it reports a newer one is the bundled zip copied.
        if (StringUtils.isAppNewVersion(curVersion, lastVersion)){
            // Counts the copy toward the two-step load before it runs; a failed copy takes the
            // count back and sends message 7 at once.
            loadStatus += 1;
            newFilePath = getFilesDir() + "/" + earphone.getName().toLowerCase() + lastVersion + ".zip";
            final File file = new File(newFilePath);
            try {
                if (file.exists()) {
                    //文件存在删除文件
                    file.delete();
                }
                // The asset path uses the vendor id and lastVersion, so each vendor needs its own
                // zip per version under assets/otaFile.
                String otaAdress = "otaFile/" + earphone.getVendorIdInt() + lastVersion + ".zip";
                InputStream inputStream = getAssets().open(otaAdress);
                // available() is the only size used here, both for the logged percentage and for
                // the final length check.
                int streamLength = inputStream.available();
                long downloadedSize = 0;
                File newFile = new File(newFilePath);
                file.createNewFile();
                file.setReadable(true);
                file.setWritable(true);
                file.setExecutable(true);
                FileOutputStream outputStream = new FileOutputStream(file);
                byte[] buffer = new byte[256];
                int readCount = -1;
                while ((readCount = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, readCount);
                    downloadedSize += readCount;
                    Log.e(TAG, newFile + "*************下载中  "+ downloadedSize * 100 / streamLength);
                }
                inputStream.close();
                outputStream.flush();
                outputStream.close();
                // The file is marked ready only when the written length equals available() from
                // before the copy. On a mismatch, isFileReady stays false, but the loading state
                // still advances below. An IOException shows the error view at once instead.
                if (streamLength == file.length()) {
                    isFileReady = true;
                    onFileDowned();
                    Log.i("myTag", "下载成功");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                loadStatus -= 1;
                mHandler.sendEmptyMessage(7);
                return;
            } catch (IOException e){
                e.printStackTrace();
                loadStatus -= 1;
                mHandler.sendEmptyMessage(7);
                return;
            }

            Log.e(TAG, "network loadStatus = " + loadStatus);
            if (loadStatus >= 2){//当联网状态获取完成时 去掉loading界面，否则让界面一直等待
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setHasNewVersion(true);
                    }
                });
            }else {
                hasNewVersion = true;
            }
        }else {
            // No newer version: lastVersion takes the current value so the up-to-date view prints
            // it.
            this.lastVersion = curVersion;
            Log.e(TAG, "网路没有最新" + loadStatus);
            setHasNewVersion(false);
        }

    }

    /**
     * Switches the step label to the ready text and, if update was pressed while the copy ran,
     * starts it now after the RTK check.
     */
    private void onFileDowned() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateInfo2TextView.setText(R.string.update_info);
                if (isUpdateing){
                    if (checkRTKDeviceOTA()){
                        presenter.startOta(newFilePath);
                    }else {
                        isUpdateing = false;
                    }
                }
            }
        });
    }

    /**
     * 对RTK耳机升级，两边电量必须要有一边没有电
     * @return
     */
    private boolean checkRTKDeviceOTA() {
        // Devices that are not RTK always pass. For RTK, both sides above 0 fails, as does left 0
        // or below with right below 0. Otherwise left 0 and right 80 calls setLeft(false), left 70
        // and right 0 calls setLeft(true), and left -1 with right 0 also gives setLeft(false). A
        // false result leaves the update unstarted.
        if (earphone.isRTKDevice()){
            boolean isLeftCharging = earphone.isLeftCharging();
            boolean isRightCharging = earphone.isRightCharging();
            int leftBattery = earphone.getLeftBatterySrc();
            int rightBattery = earphone.getRightBatterySrc();
            if ((leftBattery > 0 && rightBattery > 0)
                    ||(leftBattery <= 0 && rightBattery < 0)){
               return false;
            }else {//一边没电
                if (leftBattery <= 0){
                    presenter.setLeft(false);
                }else if (rightBattery <= 0){
                    presenter.setLeft(true);
                }
            }
        }
        return true;
    }
}
