/*
 * Background work task that starts BluetoothDisplayService each time it runs, unless that
 * service's static isStarted flag already reports it running. It always returns success, whether
 * or not the start call worked.
 */
package com.renmeza.earphonesetup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.NonNull;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.renmeza.earphonesetup.activity.BluetoothDisplayService;
import com.renmeza.utils.LogToFile;

public class CompressWorker extends Worker {

    Context mContext;

    public CompressWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        mContext = context;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {
        LogToFile.e("MYTest", "doWork" + getId());
        // Checked first so that a service already running is not asked to start again on each run.
        if(!BluetoothDisplayService.isStarted) {
            try {
                Intent messageIntent = new Intent(mContext, BluetoothDisplayService.class);
                messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Android O and later need startForegroundService for a start made from the
                // background. Older versions use startService. Any exception from either call is
                // discarded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mContext.startForegroundService(messageIntent);
                } else {
                    mContext.startService(messageIntent);
                }
            }catch (Exception e){}
        }
        return ListenableWorker.Result.success();
    }
}
