/*
 * Shows two kinds of system notification through NotificationUtils, each opening a different
 * screen when tapped. notificationNew waits for RemoteViewManager to prepare a custom view, then
 * shows a dismissible notification that opens a web page. notification shows an ongoing text
 * notification right away that opens the main control screen. Both use the same vibration pattern,
 * the default notification sound and priority 0, and log any exception instead of throwing it.
 */
package com.renmeza.earphonesetup.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.WebviewActivity;
import com.renmeza.earphonesetup.ui.MainControlActivityNoShop;
import com.ycbjie.notificationlib.NotificationUtils;

public class NotificationManager {

    /**
     * Builds the notification only once RemoteViewManager reports the image as loaded. If it never
     * does, nothing is shown. Any exception is logged.
     */
    public static void notificationNew(Context context,String title,String url ,String icon){
        // The title and icon go to the shared RemoteViewManager, and the url is captured by the
        // callback, so the notification is built from whatever view that manager holds once
        // loading ends.
        RemoteViewManager.getInstance().setNewInfo(context, title, icon, new RemoteViewManager.ImageLoadListener() {
            @Override
            public void onImageLoaded() {
                try {
                    // Android vibration patterns alternate off and on times in milliseconds: no
                    // delay, vibrate 500, pause 1000, vibrate 1500, played once.
                    long[] vibrate = {0, 500, 1000, 1500};
                    // 跳转到网页界面
                    Intent skipWeb = new Intent(context, WebviewActivity.class);
                    skipWeb.putExtra("Title", title);
                    skipWeb.putExtra("url", url);
                    // Request code 3 is also used in notification(), but the target activities
                    // differ, so the two PendingIntents stay separate. FLAG_UPDATE_CURRENT puts
                    // the latest title and url extras into any matching PendingIntent that already
                    // exists.
                    PendingIntent intent = PendingIntent.getActivity(context, 3, skipWeb, PendingIntent.FLAG_UPDATE_CURRENT);
                    NotificationUtils notificationUtils = new NotificationUtils(context);
                    // Title and text are passed as empty strings because the custom content view
                    // carries what is shown. The first argument to sendNotification is 4 here and
                    // 3 in notification().
                    notificationUtils.setOngoing(false)
                            .setContentIntent(intent)
                            .setTicker("来通知消息啦")
                            .setContent(RemoteViewManager.getInstance().getNewView())
                            .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                            .setPriority(0)
                            .setVibrate(vibrate)
                            .sendNotification(4,"", "", R.mipmap.ic_launcher);
                } catch (Exception e) {
                    Log.e("NotificationManager", "notificationNew failed", e);
                }
            }
        });
    }

    /**
     * Unlike notificationNew, this one is marked ongoing, carries no extras and shows the given
     * title and content as plain text.
     */
    public static void notification(Context context, String title, String content) {
        try {
            long[] vibrate = {0, 500, 1000, 1500};
            // 跳转到主控制界面
            Intent skipMain = new Intent(context, MainControlActivityNoShop.class);
            PendingIntent intent = PendingIntent.getActivity(context, 3, skipMain, PendingIntent.FLAG_UPDATE_CURRENT);
            // Logs title and content joined with no separator, at error level.
            Log.e("MainController",title + content);
            NotificationUtils notificationUtils = new NotificationUtils(context);
            notificationUtils.setOngoing(true)
                    .setContentIntent(intent)
                    .setTicker("来通知消息啦")
                    .setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                    .setPriority(0)
                    .setVibrate(vibrate)
                    .sendNotification(3, title, content, R.mipmap.ic_launcher);
        } catch (Exception e) {
            Log.e("NotificationManager", "notification failed", e);
        }
    }
}
