/*
 * Keeps the page on the loading panel until two things have happened, in either order: the pack is
 * fully written to a private file on a pool thread, and the presenter reports its link up. Both
 * paths end in startIfReady on the UI thread, and the one that completes second starts the
 * install. Presenter callbacks may arrive on other threads, so every view change goes through
 * runOnUiThread. A delayed message 7 shows an error unless onStartOTA, onError or onDestroy
 * removes it first.
 */
package com.renmeza.earphonesetup.ota;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.ota.airoha.AirohaPresenter;
import com.renmeza.earphonesetup.ota.jldevice.JLBLEOTAPresenter;
import com.renmeza.earphonesetup.ota.jldevice.JLOTAPresenter;
import com.renmeza.earphonesetup.ota.qcc3046.QCCOTAPresenter;
import com.renmeza.earphonesetup.ota.rtk.RTKOTAPresenter;
import com.renmeza.earphonesetup.ota.t5.T5OTAPresenter;
import com.renmeza.earphonesetup.utils.DialogUtils;
import com.renmeza.earphonesetup.utils.DialogUtilsV2;
import com.renmeza.earphonesetup.view.CirclePercentView2;
import com.renmeza.manager.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

/**
 * Installs a voice prompt pack chosen in VoiceTypeActivity: downloads it from "url" and writes it
 * with the chip's OTA presenter ("OTAType" as in OTAActivity). The install starts by itself once
 * the file is downloaded and the presenter's link is up; success posts code 37.
 */
public class VoiceOTAActivity extends BaseActivity implements OTAListener {
    private static final String TAG = "VoiceOTAActivity";

    /**
     * Chosen by OTAType in onCreate and possibly replaced by the JL BLE variant in
     * onSPPConnectFail; it stays null for an unknown type, which is why every use checks it.
     */
    private OTAPresenter presenter;
    private Devicebind earphone;
    private String filePath;
    /**
     * Set on the UI thread only after the whole file is written; the timeout message also reads it
     * to choose its text.
     */
    private boolean isFileReady;
    /**
     * Volatile because onSPPConnected can run on a presenter thread while startIfReady reads it on
     * the UI thread.
     */
    private volatile boolean isConnected;
    /**
     * Set before startOta so a second startIfReady call does nothing; while true the back key only
     * shows a tip.
     */
    private boolean isUpdateing;
    /**
     * Retries left for error -10: with 2, the first two such errors send a BLE request and return,
     * and the third shows the error.
     */
    private int count = 2;

    private View loadingLayout;
    private View updateingLayout;
    private View errorLayout;
    private CirclePercentView2 progressView;
    private TextView updatePersentView;
    private TextView updateInfo2TextView;
    private TextView errorInfoTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        earphone = (Devicebind) getIntent().getSerializableExtra("Devicebind");
        String url = getIntent().getStringExtra("url");
        // A url with no path segment gives no name, so no suffix is added.
        String name = url == null ? null : Uri.parse(url).getLastPathSegment();
        // For example ID 3 and a url ending in "/pack.bin" give the files dir plus
        // "/voice_3_pack.bin"; without a name it is just "/voice_3".
        filePath = getFilesDir() + "/voice_" + getIntent().getIntExtra("ID", 0) + (name == null ? "" : "_" + name);
        initView();
        ((TextView) findViewById(R.id.updateing_text)).setText(getIntent().getStringExtra("title"));
        // On an unknown type the method returns before the timeout, the download and the OTAING
        // event, leaving only the error panel.
        switch (getIntent().getIntExtra("OTAType", 0)) {
            case 1:
                presenter = new T5OTAPresenter(this, earphone);
                break;
            case 2:
                presenter = new JLOTAPresenter(this, earphone);
                break;
            case 3:
                presenter = new AirohaPresenter(this, earphone);
                break;
            case 4:
                presenter = new RTKOTAPresenter(this, this, earphone);
                break;
            case 5:
                presenter = new QCCOTAPresenter(this, this, earphone);
                break;
            default:
                showError(getString(R.string.ota_noconnect));
                return;
        }
        // The same load timeout as OTAActivity: message 7 unless the install has started.
        mHandler.sendEmptyMessageDelayed(7, 60000);
        // A null url makes new URL throw inside the pool task, so it ends in the network error.
        download(url);
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_OTAING));
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_ota;
    }

    /**
     * Reuses the OTA layout; the pre-update and last-update panels stay hidden, and the retry
     * button only closes the page.
     */
    private void initView() {
        loadingLayout = findViewById(R.id.load_layout);
        updateingLayout = findViewById(R.id.updateing_layout);
        errorLayout = findViewById(R.id.error_update_layout);
        findViewById(R.id.pre_update_layout).setVisibility(View.GONE);
        findViewById(R.id.last_update_layout).setVisibility(View.GONE);
        progressView = findViewById(R.id.circle_percent_progress);
        updatePersentView = findViewById(R.id.updateing_persent);
        updateInfo2TextView = findViewById(R.id.update_step_text);
        errorInfoTextView = findViewById(R.id.ota_info5);
        findViewById(R.id.retry_btn).setOnClickListener(v -> finish());
        showStep(loadingLayout);
    }

    /**
     * Exactly one of the three panels is visible after each call.
     */
    private void showStep(View layout) {
        loadingLayout.setVisibility(layout == loadingLayout ? View.VISIBLE : View.GONE);
        updateingLayout.setVisibility(layout == updateingLayout ? View.VISIBLE : View.GONE);
        errorLayout.setVisibility(layout == errorLayout ? View.VISIBLE : View.GONE);
    }

    /**
     * Each call switches to the updating panel; a null info keeps the step text already shown.
     */
    private void showProgress(int persent, String info) {
        showStep(updateingLayout);
        progressView.setPercentage(persent);
        updatePersentView.setText(persent + "%");
        if (info != null) {
            updateInfo2TextView.setText(info);
        }
    }

    private void showError(String msg) {
        showStep(errorLayout);
        errorInfoTextView.setText(msg);
    }

    private void download(final String url) {
        ThreadPoolManager.getNormalThreadPoolProxy().execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // -1 when the server sends no length, in which case no progress is shown while
                // downloading.
                int length = connection.getContentLength();
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(new File(filePath))) {
                    byte[] buffer = new byte[4096];
                    long done = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (length > 0) {
                            // done is a long, so done * 100 cannot overflow; 40 blocks of 4096
                            // bytes of a 200000-byte file give 163840 * 100 / 200000 = 81.
                            final int persent = (int) (done * 100 / length);
                            runOnUiThread(() -> showProgress(persent, getString(R.string.ota_download)));
                        }
                    }
                }
                // Setting the flag on the UI thread keeps it on the same thread as startIfReady,
                // so the later of download and connect starts the install.
                runOnUiThread(() -> {
                    isFileReady = true;
                    updateInfo2TextView.setText(R.string.update_info);
                    startIfReady();
                });
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "download " + url + " failed", e);
                // Error code 0 never takes the -10 retry path, and onError also drops the pending
                // timeout.
                runOnUiThread(() -> onError(0, getString(R.string.ota_network_bad)));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    private void startIfReady() {
        // The presenter check covers the unknown OTAType case, where no install can start.
        if (isFileReady && isConnected && !isUpdateing && presenter != null) {
            isUpdateing = true;
            presenter.startOta(filePath);
        }
    }

    @Override
    public void handlerManager(Message msg) {
        super.handlerManager(msg);
        // If the file is ready the link never came up, so the text is a timeout; otherwise the
        // download is blamed.
        if (msg.what == 7) {
            showError(getString(isFileReady ? R.string.ota_timeout : R.string.ota_network_bad));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
        windowNoShow = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        windowNoShow = true;
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        // NOT_OTA pairs with the OTAING posted in onCreate.
        super.onDestroy();
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_NOT_OTA));
        // Removed so the timeout cannot show an error on a closing page.
        mHandler.removeMessages(7);
        if (presenter != null) {
            // Clears the presenter's listener, so its late callbacks are dropped.
            presenter.onDestroy();
        }
        windowNoShow = true;
    }

    @Override
    public void onBackPressed() {
        if (isUpdateing) {
            DialogUtils.createSimpleDialog(mContext, getString(R.string.common_tip), getString(R.string.ota_notback), null).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStartOTA() {
        // Also set here for the case where the presenter starts the install itself.
        isUpdateing = true;
        mHandler.removeMessages(7);
        runOnUiThread(() -> showProgress(0, null));
    }

    @Override
    public void onFinishOTA(final int messageRes) {
        isUpdateing = false;
        // Posted from whatever thread the presenter calls on, before the dialog is shown.
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_CHANGE_VOICE_SUCCESS));
        runOnUiThread(() -> {
            showProgress(100, null);
            try {
                DialogUtilsV2.createMessageDialog(mContext, getString(R.string.update_success), getString(messageRes), "", "", new DialogUtilsV2.CommonDialogListener() {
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
            } catch (Exception e) {
                finish();
            }
        });
    }

    @Override
    public void onProgressChange(final int persent) {
        runOnUiThread(() -> showProgress(persent, null));
    }

    @Override
    public void onError(int error, final String msg) {
        // As in OTAActivity: a failed T5 link is retried twice by asking the earphone over BLE to
        // open it.
        if (error == -10 && count > 0) {
            // The pending timeout stays in place during these retries.
            QCYConnectManager.getInstance(mContext).sendBleData(earphone.getBleMac(), "0000000A-0000-1000-8000-00805f9b34fb", new byte[]{5});
            count--;
            return;
        }
        // Clearing the flag lets the back key leave the page again.
        isUpdateing = false;
        mHandler.removeMessages(7);
        runOnUiThread(() -> showError(msg));
    }

    @Override
    public void onInportantInfo(final String msg) {
        runOnUiThread(() -> updateInfo2TextView.setText(msg));
    }

    @Override
    public void onSPPConnected() {
        // Posted, not run at once: a presenter may report this from its constructor, before it is
        // assigned.
        isConnected = true;
        mHandler.post(this::startIfReady);
    }

    @Override
    public void onSPPConnectFail(int error) {
        // As in OTAActivity, only the JL classic presenter falls back to its BLE variant, which
        // reports onSPPConnected itself; with error 1 the classic install was refused and the BLE
        // one takes over.
        mHandler.post(() -> {
            // Only the JL classic presenter is swapped; for any other the page waits on the error
            // the timeout shows. The old presenter's listener is cleared and isUpdateing reset, so
            // the new one can start the install through onSPPConnected.
            if (presenter instanceof JLOTAPresenter) {
                isUpdateing = false;
                presenter.onDestroy();
                presenter = new JLBLEOTAPresenter(this, earphone);
            }
        });
    }
}
