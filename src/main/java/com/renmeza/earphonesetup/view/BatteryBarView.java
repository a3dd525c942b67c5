/*
 * Shows battery level, charging state and online state for a left earbud, a right earbud and a
 * charging box, taken from a Devicebind snapshot. Each part is addressed by a channel number: 1 is
 * left, 2 is right and 3 is the box. setEarphone maps the snapshot onto setOnLine, setBattery and
 * setChange for each channel. Going offline resets a channel's level to 0 and its charging flag to
 * false. The box row is shown only while the box has a level from 1 to 100 and at least one earbud
 * reports a level.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.utils.DialogUtils;

public class BatteryBarView extends LinearLayout {
    private Context mContext;
    private LeftInfoView leftInfoView;
    private RightInfoView rightInfoView;
    private BoxInfoView boxInfoView;
    private BatteryImageView leftBatteryView, rightBatteryView, boxBatteryView;
    private TextView bBattery, rBattery;
    private BatteryValueTextView lBattery;
    private LinearLayout boxLayout;
    private View boxSpaceView;
    private ImageView batteryInfoImg;

    public BatteryBarView(Context context) {
        super(context);
        initView(context);
    }

    public BatteryBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BatteryBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BatteryBarView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Inflates the layout into this LinearLayout and starts in the all-offline state. Both earbuds
     * are offline with empty level text, and the box row and its spacer are hidden.
     */
    private void initView(Context context) {
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.view_battery_bar, this);
        boxLayout = (LinearLayout) findViewById(R.id.box_layout);
        boxSpaceView = findViewById(R.id.battery_space_view);
        lBattery = (BatteryValueTextView) findViewById(R.id.leftbattery_text);
        rBattery = (TextView) findViewById(R.id.rightbattery_text);
        bBattery = (TextView) findViewById(R.id.boxbattery_text);
        leftBatteryView = (BatteryImageView) findViewById(R.id.leftbattery_view);
        rightBatteryView = (BatteryImageView) findViewById(R.id.rightbattery_view);
        boxBatteryView = (BatteryImageView) findViewById(R.id.boxbattery_view);
        leftInfoView = (LeftInfoView) findViewById(R.id.leftinfo_view);
        rightInfoView = (RightInfoView) findViewById(R.id.rightinfo_view);
        boxInfoView = (BoxInfoView) findViewById(R.id.boxinfo_view);
        batteryInfoImg = (ImageView) findViewById(R.id.boxbattery_info_img);
        if (leftInfoView != null)
            leftInfoView.setOnLine(false);
        if (rightInfoView != null)
            rightInfoView.setOnLine(false);
        if (leftBatteryView != null)
            leftBatteryView.setBatteryValue(0);
        if (rightBatteryView != null)
            rightBatteryView.setBatteryValue(0);
        if (lBattery != null)
            lBattery.setText("");
        if (rBattery != null)
            rBattery.setText("");
        if (boxLayout != null)
            boxLayout.setVisibility(GONE);
        if (boxSpaceView != null)
            boxSpaceView.setVisibility(GONE);

        // Tapping the info icon shows a simple tip dialog about the battery display.
        batteryInfoImg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.createSimpleDialog(mContext, mContext.getString(R.string.common_tip),
                        mContext.getString(R.string.battery_info_tip), null).show();
            }
        });
    }


    /**
     * A level above 0 is what marks an earbud as online. setBattery is called before setChange
     * because BatteryImageView accepts charging = true only while its stored level is 1 to 100.
     */
    public void setEarphone(Devicebind bind) {
        if (bind.getLeftBatterySrc() > 0) {
            setOnLine(1, true);
            setBattery(1, bind.getLeftBatterySrc());
            setChange(1, bind.isLeftCharging());
        } else {
            setOnLine(1, false);
        }
        if (bind.getRightBatterySrc() > 0) {
            setOnLine(2, true);
            setBattery(2, bind.getRightBatterySrc());
            setChange(2, bind.isRightCharging());
        } else {
            setOnLine(2, false);
        }
        // The box row needs its own level plus at least one earbud level. For example, box 80 with
        // both earbuds at 0 hides the row. In that case the box's online state is not switched off
        // here; the row is only hidden.
        if (bind.getBoxBatterySrc() > 0 &&
                (bind.getRightBatterySrc() > 0 || bind.getLeftBatterySrc() > 0)) {
            boxLayout.setVisibility(VISIBLE);
            boxSpaceView.setVisibility(VISIBLE);
            setOnLine(3, true);
            // setBattery rechecks the range and hides the row again if the box level is above 100.
            setBattery(3, bind.getBoxBatterySrc());
            setChange(3, bind.isBoxCharging());
        } else {
            boxLayout.setVisibility(GONE);
            boxSpaceView.setVisibility(GONE);
        }
    }

    /**
     * Channels outside 1 to 3 are ignored.
     */
    public void setChange(int channel, boolean isChanage) {
        switch (channel) {
            case 1:
                leftBatteryView.setChanage(isChanage);
                break;
            case 2:
                rightBatteryView.setChanage(isChanage);
                break;
            case 3:
                boxBatteryView.setChanage(isChanage);
                break;
            default:
                break;
        }
    }

    public void setBattery(int channel, int battery) {
        switch (channel) {
            case 1:
                leftBatteryView.setBatteryValue(battery);
                // Zero or negative clears the text, and any positive value is shown as-is. Only
                // the box channel caps the upper end at 100.
                if (battery <= 0) {
                    lBattery.setText("");
                } else
                    lBattery.setText(battery + "%", TextView.BufferType.NORMAL);
                break;
            case 2:
                rightBatteryView.setBatteryValue(battery);
                if (battery <= 0) {
                    rBattery.setText("");
                } else
                    rBattery.setText(battery + "%", TextView.BufferType.NORMAL);
                break;
            case 3:
                // The box row doubles as the box's on/off indicator. Any level outside 1 to 100
                // hides it, including the 0 that setOnLine(3, false) passes.
                if (battery > 0 && battery <= 100) {
                    boxLayout.setVisibility(VISIBLE);
                    boxSpaceView.setVisibility(VISIBLE);
                    boxBatteryView.setBatteryValue(battery);
                    bBattery.setText(battery + "%",
                            TextView.BufferType.NORMAL);
                } else {
                    boxLayout.setVisibility(GONE);
                    boxSpaceView.setVisibility(GONE);
                }
                break;
            default:
                break;
        }
    }

    public void setOnLine(int channel, boolean isOnLine) {

        switch (channel) {
            case 1:
                leftInfoView.setOnLine(isOnLine);
                break;
            case 2:
                rightInfoView.setOnLine(isOnLine);
                break;
            case 3:
                boxInfoView.setOnLine(isOnLine);
                break;
            default:
                break;
        }
        // Offline means no level and no charging. setBattery(channel, 0) runs first so the image
        // view already holds 0 when setChange is applied.
        if (!isOnLine) {
            setBattery(channel, 0);
            setChange(channel, false);
        }
    }
}
