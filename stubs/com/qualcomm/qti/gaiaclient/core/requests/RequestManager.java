// Plain stand-in for the Qualcomm GAIA client's RequestManager: sends nothing to the device; an upgrade checks its file, then publishes upload progress to 100, asks to confirm the transfer, goes through validation, reboot and verification, asks to confirm the commit and completes; steps run on the main looper.
package com.qualcomm.qti.gaiaclient.core.requests;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.requests.core.Request;
import com.qualcomm.qti.gaiaclient.core.requests.core.RequestListener;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.AbortUpgradeRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.ConfirmUpgradeRequest;
import com.qualcomm.qti.gaiaclient.core.requests.qtil.StartUpgradeRequest;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeConfirmation;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeProgress;
import com.qualcomm.qti.gaiaclient.core.upgrade.data.UpgradeState;

import java.io.File;

/**
 * Start, confirm and abort step a simulated upgrade whose state lives in mRunning and mAwaited,
 * and every delayed step is posted under the mSteps token so that abort can cancel whatever is
 * still pending.
 */
public class RequestManager {
    private static final int STEP_MS = 100;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PublicationManager mPublications;
    /** Token of the running upgrade's pending steps. */
    private final Object mSteps = new Object();
    private boolean mRunning;
    /** The confirmation the running upgrade waits for, or null. */
    private UpgradeConfirmation mAwaited;

    public RequestManager(PublicationManager publications) {
        mPublications = publications;
    }

    public void execute(Context context, final Request request) {
        mHandler.post(() -> {
            boolean ok;
            if (request instanceof StartUpgradeRequest) {
                ok = start(((StartUpgradeRequest) request).getFilePath());
            } else if (request instanceof ConfirmUpgradeRequest) {
                ok = confirm((ConfirmUpgradeRequest) request);
            } else {
                ok = request instanceof AbortUpgradeRequest && abort();
            }
            RequestListener<Void, Void, Void> listener = request.getListener();
            if (listener != null) {
                if (ok) {
                    listener.onComplete(null);
                } else {
                    listener.onError(null);
                }
            }
        });
    }

    private boolean start(String filePath) {
        if (mRunning || filePath == null || !new File(filePath).isFile()) {
            return false;
        }
        mRunning = true;
        // Progress here is timed, not measured from data sent to the device as in the real client:
        // eleven publications of 0, 10 … 100 percent come at 100, 200 … 1100 ms, then the transfer
        // question at 1200 ms.
        for (int i = 0; i <= 10; i++) {
            final double percent = i * 10;
            later(() -> publish(UpgradeProgress.upload(percent)), (i + 1) * STEP_MS);
        }
        later(() -> ask(UpgradeConfirmation.TRANSFER_COMPLETE), 12 * STEP_MS);
        return true;
    }

    private boolean confirm(ConfirmUpgradeRequest request) {
        if (!mRunning || request.getConfirmation() != mAwaited) {
            return false;
        }
        mAwaited = null;
        if (!request.isConfirmed()) {
            return abort();
        }
        if (request.getConfirmation() == UpgradeConfirmation.COMMIT) {
            mRunning = false;
            publish(UpgradeProgress.state(UpgradeState.COMPLETE));
            return true;
        }
        publish(UpgradeProgress.state(UpgradeState.VALIDATION));
        later(() -> publish(UpgradeProgress.state(UpgradeState.REBOOT)), STEP_MS);
        later(() -> publish(UpgradeProgress.state(UpgradeState.VERIFICATION)), 2 * STEP_MS);
        later(() -> ask(UpgradeConfirmation.COMMIT), 3 * STEP_MS);
        return true;
    }

    private boolean abort() {
        if (!mRunning) {
            return false;
        }
        mHandler.removeCallbacksAndMessages(mSteps);
        mRunning = false;
        mAwaited = null;
        publish(UpgradeProgress.state(UpgradeState.ABORTING));
        publish(UpgradeProgress.state(UpgradeState.ABORTED));
        return true;
    }

    private void ask(UpgradeConfirmation confirmation) {
        mAwaited = confirmation;
        publish(UpgradeProgress.confirmation(confirmation));
    }

    private void later(Runnable step, long delayMs) {
        mHandler.postAtTime(step, mSteps, SystemClock.uptimeMillis() + delayMs);
    }

    private void publish(UpgradeProgress progress) {
        mPublications.publishProgress(progress);
    }
}
