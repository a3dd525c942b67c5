/*
 * Lists the functions one earphone key can be assigned and sends the chosen function to the
 * connected device. onCreate reads the key, a click flag and the device MAC from the Intent,
 * builds the title and fills the list. Tapping a row updates the key's selection, sends the
 * command through QCYConnectManager and posts two EventBus messages. Closing runs through
 * hideAnim, whose end finishes the activity; the back button, the back view and a BLE disconnect
 * all start it.
 */
package com.renmeza.earphonesetup.ui.device;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.adapter.KeyFunctionSelectAdapter;
import com.renmeza.earphonesetup.databinding.ActivityKeyfunctionSelectBinding;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.model.ControlerPanl;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.model.controlpanel.EarphoneKey;
import com.renmeza.manager.ToastManager;

import org.greenrobot.eventbus.EventBus;

public class KeyFunctionSelectActivity extends BaseActivity {


    private ActivityKeyfunctionSelectBinding activityKeyfunctionSelectBinding;
    private EarphoneKey earphoneKey;
    private KeyFunctionSelectAdapter mAdapter;
    private String currentMac;

    private QCYConnectManager qcyConnectManager;

    /**
     * Value taken from the Intent and sent back unchanged in the click-change event. It stays 0
     * when the extra is absent.
     */
    private long clickFlag;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityKeyfunctionSelectBinding = ActivityKeyfunctionSelectBinding.inflate(getLayoutInflater());
        setContentView(activityKeyfunctionSelectBinding.getRoot());
        qcyConnectManager = QCYConnectManager.getInstance(this);

        if (getIntent().hasExtra("earphoneKey")) {
            earphoneKey = (EarphoneKey) getIntent().getSerializableExtra("earphoneKey");
        }

        if (getIntent().hasExtra("clickFlag")) {
            clickFlag = getIntent().getLongExtra("clickFlag", 0L);
        }

        // Without a curMac extra, the current device in EarphoneListManager supplies the MAC.
        if (getIntent().hasExtra("curMac")) {
            currentMac = getIntent().getStringExtra("curMac");
        } else {
            currentMac = EarphoneListManager.getInstance().getCurDevice().getBleMac();
        }

        // A missing key closes the screen right away. The return stops the rest of onCreate from
        // using the null key.
        if (earphoneKey==null){
            ToastManager.show(mContext, getString(R.string.toast_getdata_error));
            finish();
            return;
        }

        showAnim();

        // Side 1 gives an "L " prefix, side 2 gives "R ", and any other side gives none. For
        // example, side 2 with name N yields "R " + N + the title string.
        String title = "";
        if (earphoneKey.getSide() == 1) {
            title = "L ";
        } else if (earphoneKey.getSide() == 2) {
            title = "R ";
        }

        title += earphoneKey.getName();

        title += getString(R.string.device_function_select_title);


        activityKeyfunctionSelectBinding.titleTextview.setText(title);

        initListView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        windowNoShow = true;
    }

    @Override
    public void mesReceive(EventBusMessage message) {
        super.mesReceive(message);
        if (message.getCode() == EventBusMessage.EVENT_BLE_DISCONNECTED) {
            onBackPressed();
        }
    }

    private void initListView() {
        mAdapter = new KeyFunctionSelectAdapter(this);
        mAdapter.setEarphoneKey(earphoneKey);
        activityKeyfunctionSelectBinding.funcsListview.setAdapter(mAdapter);
        // The row position indexes both the key's current selection and getSelectFunList, so the
        // adapter's rows must follow that list's order. notifyDataSetChanged redraws the new
        // selection. The virtual-key event carries the key's event ID and the chosen FunBean, and
        // the click-change event returns clickFlag.
        activityKeyfunctionSelectBinding.funcsListview.setOnItemClickListener((adapterView, view, position, l) -> {
            earphoneKey.setCurSelect(position);
            ControlerPanl.FunBean funBean = (ControlerPanl.FunBean) earphoneKey.getSelectFunList().get(position);
            qcyConnectManager.setKeyFunction(currentMac, earphoneKey.getUuidString(), funBean.getCmdBytes(), earphoneKey.getEventID(), funBean.getCmdID());
            mAdapter.notifyDataSetChanged();
            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_ACTION_VIRTUAL_KEY, "", earphoneKey.getEventID(), funBean));
            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_ACTION_CLICK_CHANGE, clickFlag));
        });
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Back does not finish directly: it starts the hide animation, and finish happens in that
     * animation's onAnimationEnd.
     */
    @Override
    public void onBackPressed() {
        hideAnim();
    }

    /**
     * Plays window_show on the content layout as the screen opens; its listener takes no action.
     */
    public void showAnim() {
        Animation showAnimation = AnimationUtils.loadAnimation(KeyFunctionSelectActivity.this, R.anim.window_show);
        activityKeyfunctionSelectBinding.contentLayout.startAnimation(showAnimation);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    Animation hideAnimation;

    /**
     * Plays window_hide on the content layout. When it ends, the layout is hidden, the activity is
     * finished, and overridePendingTransition(0, 0) drops the system exit transition so only this
     * animation is seen.
     */
    public void hideAnim() {
        Log.e("KeyFunctionSelect", "HideAnim");
        hideAnimation = AnimationUtils.loadAnimation(KeyFunctionSelectActivity.this, R.anim.window_hide);
        activityKeyfunctionSelectBinding.contentLayout.startAnimation(hideAnimation);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                activityKeyfunctionSelectBinding.contentLayout.setVisibility(View.GONE);
                KeyFunctionSelectActivity.this.finish();
                KeyFunctionSelectActivity.this.overridePendingTransition(0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Sets the windowNoShow flag inherited from BaseActivity each time the screen comes to the
     * front; onDestroy sets it as well.
     */
    @Override
    protected void onResume() {
        super.onResume();
        windowNoShow = true;
    }
}
