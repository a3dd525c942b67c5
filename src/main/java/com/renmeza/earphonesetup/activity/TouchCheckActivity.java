/*
 * Runs a touch test on one earphone: it finds the device by the BLE MAC passed in the intent and
 * reads a JSON extra that supplies the info text and a comma-separated funcIDs list. That list
 * becomes TouchCheckView items laid out two per row, and the activity switches the headset client
 * into test mode and starts a 60-second timeout, posted as handler message 25. Test-mode
 * notifications from EventBus that carry this device's MAC restart or cancel that timeout and
 * drive the exit dialog. Any other touch values are re-posted as EVENT_TOUCH_RECEIVE. Test mode is
 * switched off again in onDestroy.
 */
package com.renmeza.earphonesetup.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.utils.DialogUtilsV2;
import com.renmeza.earphonesetup.view.controlpan.TouchCheckView;
import com.renmeza.manager.ThreadPoolManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class TouchCheckActivity extends BaseActivity {
    private Devicebind earphone;
    /**
     * Timeout in milliseconds: 60 * 1000 = 60000, so 60 seconds. Every reschedule of message 25
     * uses this same delay.
     */
    private static final int TouchTimeOut = 60 * 1000;
    private JSONObject touchJSONObect;
    private TextView infoTextView;
    private LinearLayout touchItemlayout;
    private Dialog exitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "Devicebind" extra holds the BLE MAC, which is resolved to the stored device item.
        // Later code, including onDestroy and the notification filter, reads earphone.getBleMac().
        earphone = EarphoneListManager.getInstance().getDeviceItemFromBleMac(getIntent().getStringExtra("Devicebind"));

        try {
            // If the extra fails to parse, the stack trace is printed and touchJSONObect stays
            // null.
            touchJSONObect = new JSONObject(getIntent().getStringExtra("touchCheckJson"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        initView();
        QCYConnectManager.getInstance(mContext).getQcyHeadsetClient().setTestMode(earphone.getBleMac(),true);
        // Removing pending messages before sending keeps at most one timeout in the handler queue.
        mHandler.removeMessages(25);
        mHandler.sendEmptyMessageDelayed(25, TouchTimeOut);
    }

    @Override
    protected void onResume() {
        super.onResume();
        windowNoShow = true;
        // The pool thread sleeps for 5 seconds off the main thread and then posts
        // EVENT_REMOVE_DELAY. Each resume therefore produces one such post about 5 seconds later.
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
    }

    @Override
    protected void onPause() {
        super.onPause();
        windowNoShow = true;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        QCYConnectManager.getInstance(mContext).getQcyHeadsetClient().setTestMode(earphone.getBleMac(),false);
        windowNoShow = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageReceive(EventBusMessage message) {
        // Only test-mode notifications whose message string equals this earphone's MAC are
        // handled. Notifications from other devices fall through.
        if (message.getCode() == EventBusMessage.EVENT_BLE_ON_NOTIFY_TESTMODE) {
            if (message.getMessage().equals(earphone.getBleMac())) {
                int val = (int) message.getValue();
                // Value 1 restarts the 60-second window and dismisses the exit dialog if it is
                // showing.
                if (val == 1) {
                    mHandler.removeMessages(25);
                    mHandler.sendEmptyMessageDelayed(25, TouchTimeOut);
                    hideDialog();
                } else if (val == 2) {
                    mHandler.removeMessages(25);
                    showDialog();
                }else {
                    Log.e("TouchCheckActivity","touch Mode " + val);
                    EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_TOUCH_RECEIVE, val));
                    mHandler.removeMessages(25);
                    mHandler.sendEmptyMessageDelayed(25, TouchTimeOut);
                }
            }
        }
    }

    private void initView() {
        // 1. show touch detail info
        infoTextView = (TextView) findViewById(R.id.info_text);
        infoTextView.setText(touchJSONObect.optString("info"));
        // 2. show support touch function list, in funcIDs field
        //parse the funcIDs and show
        touchItemlayout = (LinearLayout) findViewById(R.id.content_layout);

        refreshContent();
    }

    /**
     * Splits on commas and parses each token; a token that fails to parse becomes -1, so the
     * result always has one entry per token. For example, "1,2,x" gives [1, 2, -1]. A missing
     * funcIDs field reaches here as "", which splits into one empty token and yields [-1].
     */
    public static int[] getSupportFunc(String sourceStr) {
        String[] funcSplitStr = sourceStr.split(",");
        int[] func = new int[funcSplitStr.length];
        for (int i = 0; i < funcSplitStr.length; i++) {
            try {
                func[i] = Integer.parseInt(funcSplitStr[i]);
            } catch (Exception e) {
                func[i] = -1;
            }
        }
        return func;
    }

    private void refreshContent() {
        int[] touchFuncs = getSupportFunc(touchJSONObect.optString("funcIDs"));
        // i advances by two, so each row holds touchFuncs[i] and, when it exists, touchFuncs[i +
        // 1]. For example, five IDs give three rows, and the last row has one view.
        for (int i = 0; i < touchFuncs.length; i = i + 2) {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            // Weight 1.0 with the same params object on both children splits the row width evenly
            // between them.
            LinearLayout.LayoutParams layoutLeftParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            TouchCheckView touchCheckViewLeft = new TouchCheckView(this, touchFuncs[i]);
            layout.addView(touchCheckViewLeft, layoutLeftParams);

            if (i + 1 < touchFuncs.length) {
                TouchCheckView touchCheckViewRight = new TouchCheckView(this, touchFuncs[i + 1]);
                layout.addView(touchCheckViewRight, layoutLeftParams);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            touchItemlayout.addView(layout, layoutParams);
        }
    }

    private void loadGIFImage(SimpleDraweeView gifImageView, String url) {
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(url).setAutoPlayAnimations(true).build();
        gifImageView.setController(controller);
    }

    @Override
    public int getLayoutID() {
        return R.layout.activity_touchcheck;
    }

    @Override
    public void handlerManager(Message msg) {
        super.handlerManager(msg);
        // Message 25 is the timeout scheduled in onCreate and onMessageReceive; when it fires, the
        // exit dialog is shown.
        switch (msg.what) {
            case 25:
                showDialog();
                break;
        }
    }

    private void hideDialog() {
        // The dialog is dismissed only when it is showing, and any exception from the dismiss is
        // ignored.
        try {
            if (exitDialog != null && exitDialog.isShowing()) {
                exitDialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    private void showDialog() {
        try {
            // A new dialog is built only when none is showing, so hideDialog can dismiss the one
            // stored last.
            if (exitDialog != null && exitDialog.isShowing()) {
                return;
            }
            exitDialog = DialogUtilsV2.createExitTouchTest(this, new DialogUtilsV2.CommonDialogListener() {
                @Override
                public boolean onOk() {
                    // OK switches test mode on again for this earphone's MAC.
                    QCYConnectManager.getInstance(mContext).getQcyHeadsetClient().setTestMode(earphone.getBleMac(),true);
                    return true;
                }
                @Override
                public boolean onCancel() {
                    // Cancel goes through onBackPressed, which by default finishes the activity;
                    // onDestroy then switches test mode off.
                    onBackPressed();
                    return true;
                }
            });
            exitDialog.show();
            Log.e("TouchCheckActivity","showdialog");
        } catch (Exception e) {
            Log.e("TouchCheckActivity","error showdialog");
        }
    }

    public void backClick(View view) {
        onBackPressed();
    }

}
