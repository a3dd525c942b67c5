/*
 * Activity that keeps BluetoothDisplayService running while pushing its own task into the
 * background. On creation it replaces all scheduled work with a 15-minute periodic CompressWorker
 * and registers a receiver for screen on and off. It starts the service on resume and on each
 * screen-off broadcast. It hides its task when it is created, resumed, sent back by the back key,
 * or when the screen turns on.
 */
package com.renmeza.earphonesetup;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.renmeza.earphonesetup.activity.BluetoothDisplayService;

import java.util.concurrent.TimeUnit;

public class ServiceLaunchActivity extends Activity {
    private void  log(String message){
        Log.d( "LedLineLog", message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.w( "LedLineLog", "ServiceLaunch LEDlive onResume");
        // Started on every resume, not only once.
        Intent messageIntent = new Intent(this, BluetoothDisplayService.class);
        messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(messageIntent);
        } else {
            startService(messageIntent);
        }
        // Moves the task back right after starting the service, so this screen does not stay in
        // front.
        moveTaskToBack(true);
    }
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w( "LedLineLog", "ServiceLaunch LEDlive onCreate");
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_servicelaunch);
        try {
            // Cancelling all of the app's work first keeps repeated onCreate calls from piling up
            // periodic requests. 15 minutes is the shortest period WorkManager accepts.
            WorkManager.getInstance().cancelAllWork();
            PeriodicWorkRequest compressionWork = new PeriodicWorkRequest.Builder(CompressWorker.class, 15, TimeUnit.MINUTES).build();
            WorkManager.getInstance().enqueue(compressionWork);
        }catch (Exception e){
        }finally {
            // Inside finally, so the receiver is registered and the task hidden even if
            // WorkManager throws. This pairs with the unregisterReceiver call in onDestroy.
            IntentFilter intenFilter = new IntentFilter();
            // Screen on and off broadcasts reach only receivers registered at runtime, which is
            // why this is done in code.
            intenFilter.addAction(Intent.ACTION_SCREEN_ON);
            intenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(mainReceiver, intenFilter);
            moveTaskToBack(true);
        }
    }

    @Override
    public void onBackPressed() {
        // Back moves the task behind others instead of finishing, so a back press does not destroy
        // this activity.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        Intent messageIntent = new Intent("ServiceDestroy");
        sendBroadcast(messageIntent);
        unregisterReceiver(mainReceiver);
        Log.w( "LedLineLog", "ServiceLaunch LEDlive onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.w( "LedLineLog", "ServiceLaunch LEDlive onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.w( "LedLineLog", "ServiceLaunch LEDlive onStop");
    }

    private BroadcastReceiver mainReceiver= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                try {
                    log("serviceLaunch LEDlive Revicve " + intent.getAction());
                    moveTaskToBack(true);
                }catch (Exception e){
                }
            }else if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                // Each screen-off asks for the service again; exceptions from the start call are
                // discarded.
                try {
                    Intent messageIntent = new Intent(ServiceLaunchActivity.this, BluetoothDisplayService.class);
                    messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(messageIntent);
                    } else {
                        startService(messageIntent);
                    }
                }catch (Exception e){
                }
            }
        }
    };
}
