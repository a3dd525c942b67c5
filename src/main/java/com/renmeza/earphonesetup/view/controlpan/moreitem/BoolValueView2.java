/*
 * Boolean row that takes only a Context and attributes, so no model, MAC or stored state is
 * involved. It inflates the same layout as BoolValueView and logs every switch change. While it is
 * attached to a window, it listens on the event bus for EVENT_SWITCH_CHANGE events whose value
 * equals cmdID.
 */
package com.renmeza.earphonesetup.view.controlpan.moreitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.model.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BoolValueView2 extends RootItemView {
    private TextView itemTitleText;
    private Switch switchView;

    private int cmdID;
    private boolean itemValue;

    public BoolValueView2(Context context) {
        super(context);
    }

    public BoolValueView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BoolValueView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BoolValueView2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);

        itemTitleText = (TextView) findViewById(R.id.name_text);
        switchView = (Switch) findViewById(R.id.value_switch);

        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Logs both programmatic and touch-driven changes; isPressed tells the two apart.
                Log.e("BoolValueView","buttonView.performClick " + buttonView.isPressed() + ", isChecked "+isChecked);
                if (buttonView.isPressed()) {


                }
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_boolvalue;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the unregister in onDetachedFromWindow, so events reach this view only while
        // it is attached.
        EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceive(final EventBusMessage message) {
        if (message.getCode() == EventBusMessage.EVENT_SWITCH_CHANGE) {
            if ((int) message.getValue() == cmdID) {
                // Unboxing cast: a null or non-Boolean payload throws here, and nothing in this
                // method catches it.
                boolean value = (boolean) message.getObj();

            }
        }
    }
}
