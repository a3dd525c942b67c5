/*
 * Runs process-wide setup before any activity starts. It stores the application context
 * statically, initializes storage, preferences, image loading, file logging, crash reporting, and
 * the Bluetooth, audio and OTA managers, and copies bundled JSON assets on a worker thread. Only
 * in the main process does it launch ServiceLaunchActivity, when the stored flag allows it, and
 * queue the offline-data download. On API 28 and later, other processes get their own WebView data
 * directory. The HTTP cache proxy is built on the first getProxy call and kept on the application
 * instance.
 */
package com.renmeza.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.danikula.videocache.HttpProxyCacheServer;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.renmeza.earphonesetup.ServiceLaunchActivity;
import com.renmeza.earphonesetup.manager.BleScanManager;
import com.renmeza.earphonesetup.manager.ClassisBluetoothManager;
import com.renmeza.earphonesetup.manager.JSONPathManager;
import com.renmeza.earphonesetup.ota.qcc3046.repository.upgrade.UpgradeRepository;
import com.renmeza.earphonesetup.utils.FileStorageHelper;
import com.renmeza.manager.ThreadPoolManager;
import com.renmeza.utils.DownLoadAndDecZip;
import com.renmeza.utils.LogToFile;
import com.renmeza.utils.MusicControlUtils;
import com.renmeza.utils.SPManager;
import com.realsil.sdk.core.RtkConfigure;
import com.realsil.sdk.core.RtkCore;
import com.qualcomm.qti.gaiaclient.core.publications.PublicationManager;
import com.qualcomm.qti.gaiaclient.core.requests.RequestManager;
import com.squareup.leakcanary.LeakCanary;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.util.Date;

import org.litepal.LitePal;

public class MyApplication extends Application {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    private HttpProxyCacheServer proxy;
    private static Context mContext;
    /**
     * Null until onCreate has run; afterwards it holds the application instance.
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * Finds this process's name by matching its pid among the running processes; returns an empty
     * string when nothing matches or the lookup throws.
     */
    private static String getCurProcessName(Context context) {
        try {
            int pid = android.os.Process.myPid();
            Log.e("tag","===进程id==："+pid);
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo appProcess : activityManager
                    .getRunningAppProcesses()) {
                if (appProcess.pid == pid) {
                    return appProcess.processName;
                }
            }
        } catch (Exception e) {
        }
        return "";
    }


    public  static boolean isCurProcess(Context context){
        // True only in the main process, whose name equals the package name; the name is looked up
        // again for each use.
        if(!TextUtils.isEmpty(getCurProcessName(context))&& getCurProcessName(context).equals(context.getPackageName())){
            Log.e("tag","===进程==："+getCurProcessName(context));
            return true;
        }
        return false;
    }

    @Override
    public void onCreate() {

        Log.e("APPlication","启动"+new Date().getTime());
        super.onCreate();

        // From API 28, WebView does not let processes share one data directory, so each non-main
        // process uses its own name as the suffix; this must happen before that process creates
        // any WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (!isCurProcess(this)) {
                WebView.setDataDirectorySuffix(getProcessName(this));
            }
        }

        // The asset-copy task below reads this field.
        mContext = this;
        LeakCanary.install(this);
        LitePal.initialize(this);
        SPManager.initManager(this);
        // Must come before downLoadOfflineCache, which reads its files directory.
        JSONPathManager.initManager(this);

        Fresco.initialize(this);

        //初始化文件log
        LogToFile.init(this);

        //初始化bugly
        CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false);

        //初始化Ble
        BleScanManager.getInstance(this);
        // Runs only in the main process of the app.
        boolean isWindow = SPManager.getInstance().getBooleanValueFromSP("isShowWindow",true);
            // On by default, as in BaseActivity; failures to launch are swallowed inside
            // startWindow.
            if(isWindow && isCurProcess(this)){
                startWindow();
            }
        ClassisBluetoothManager.getInstance().initBluetoothAdapter(this);

        MusicControlUtils.initManager(this);

        ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                // Runs in every process and does not block startup.
                FileStorageHelper.copyFilesFromAssets(mContext, "json/", MyApplication.this.getFilesDir() + "/json/");
            }
        });
        if (isCurProcess(MyApplication.this)) {
            ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
                @Override
                public void run() {
                    downLoadOfflineCache("", "qt12");
                }
            });
            Log.e("Application","start "+ Thread.currentThread());

        }
        RtkCore.initialize(this,
                new RtkConfigure.Builder()
                        .debugEnabled(false)
                        .printLog(true)
                        .logTag("RTKOTA")
                        .build());
        // The same PublicationManager instance is given both to the RequestManager and to
        // UpgradeRepository.prepare.
        PublicationManager publicationManager = new PublicationManager();
        UpgradeRepository.prepare(publicationManager, new RequestManager(publicationManager));

        Log.e("APPlication","启动完成"+new Date().getTime());

    }


    /**
     * Locks on BaseActivity.class, so concurrent calls run one at a time. It does nothing when
     * there is no files directory or that directory does not exist. The target is the files
     * directory with the lowercased name appended directly (qt12 for the startup call), and
     * DownLoadAndDecZip runs when that folder is missing or holds fewer than 200 entries.
     */
    public static void downLoadOfflineCache(String url, String errName) {
        synchronized (BaseActivity.class) {
            String filesDir = JSONPathManager.getFilesDir();
            if (filesDir == null) {
                return;
            }

            File file;
            if (new File(filesDir).exists()) {


                file = new File(filesDir + errName.toLowerCase());
                if (!file.exists() || file.listFiles().length < 200) {
                    DownLoadAndDecZip worker = new DownLoadAndDecZip(url, filesDir, errName.toLowerCase(), MyApplication.getContext());
                    worker.execute();
                }
            }
        }

    }


    /**
     * Same pid lookup as getCurProcessName, but it returns null instead of an empty string and
     * does not catch exceptions.
     */
    public String getProcessName(Context context) {
        if (context == null) return null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
            if (processInfo.pid == android.os.Process.myPid()) {
                return processInfo.processName;
            }
        }
        return null;
    }

    /**
     * 动作：启动ServiceLaunchActivity
     */
    private void startWindow() {
        // Any exception from the launch is caught and ignored, so the rest of startup continues.
        try{
            Intent intent1 = new Intent(MyApplication.this, ServiceLaunchActivity.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivity(intent1);
        }catch (Exception e){
        }
    }

    public static HttpProxyCacheServer getProxy(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        // Builds the proxy on the first call and returns the same one afterward; the context must
        // lead to this application through getApplicationContext.
        return app.proxy == null ? (app.proxy = app.newProxy()) : app.proxy;
    }

    private HttpProxyCacheServer newProxy() {
        // 1024 * 1024 * 1024 = 1,073,741,824 bytes.
        return new HttpProxyCacheServer.Builder(this)
                .maxCacheSize(1024 * 1024 * 1024)       // 1 Gb for cache
                .build();
    }

}
