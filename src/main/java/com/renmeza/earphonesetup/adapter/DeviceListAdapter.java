/*
 * Shows the stored earphones (Devicebind) as rows with name, shortened MAC, icon, connection state
 * and battery levels for left, right and case. Every notifyDataSetChanged sorts the list by online
 * value, highest first, on API 24 and later. A touch listener on each row tells a quick tap from a
 * hold. A tap opens ControlPanelActivity for that device through EarphoneListManager. A hold that
 * lasts past the press animation turns on edit mode, which shows a delete icon on every row.
 * Delete and disconnect go through confirm dialogs and QCYConnectManager. The press fields
 * downTime, downX, downY and isDown are shared by all rows.
 */
package com.renmeza.earphonesetup.adapter;

import android.content.Context;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renmeza.base.MyApplication;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.databinding.ItemDevicelistBinding;
import com.renmeza.earphonesetup.manager.AnimationManager;
import com.renmeza.earphonesetup.manager.EarphoneListManager;
import com.renmeza.earphonesetup.manager.QCYConnectManager;
import com.renmeza.earphonesetup.model.Devicebind;
import com.renmeza.earphonesetup.ui.device.ControlPanelActivity;
import com.renmeza.earphonesetup.utils.DialogUtilsV2;
import com.renmeza.qcylibrary.worker.WorkerDispatcher;

import java.util.ArrayList;
import java.util.Date;

public class DeviceListAdapter extends BaseAdapter {
    private String TAG = "MotoListAdapter";

    /**
     * Held by reference from setItemDetails. The sort in notifyDataSetChanged reorders the
     * caller's own list in place.
     */
    private ArrayList<Devicebind> itemDetails;
    Context mContext;

    private WorkerDispatcher workerDispatcher;
    private AnimationManager animationUtils;

    /**
     * When true, every row shows its delete icon and taps do not open the control panel.
     */
    boolean isEditMode;

    public DeviceListAdapter(Context context) {
        mContext = context;
        workerDispatcher = WorkerDispatcher.getInstance();
        animationUtils = new AnimationManager(mContext);
    }

    /**
     * Wall-clock milliseconds of the latest ACTION_DOWN on any row; 0 before the first touch.
     */
    public long getDownTime() {
        return downTime;
    }

    /**
     * One set of press fields serves the whole adapter, so they always describe the latest press,
     * whichever row it was on.
     */
    private long downTime;
    private int downX;
    private int downY;
    private boolean isDown;

    @Override
    public void notifyDataSetChanged() {

        // o2 minus o1 sorts descending, so online values 0, 2, 1 become 2, 1, 0. List.sort needs
        // API 24, so older devices keep the order the list was given in.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            itemDetails.sort((o1, o2) ->
                    o2.getOnline() - o1.getOnline());
        }
        super.notifyDataSetChanged();
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    /**
     * Redraws so every visible row shows or hides its delete icon at once.
     */
    public void setEditMode(boolean editMode) {
        isEditMode = editMode;
        notifyDataSetChanged();
    }

    public void setItemDetails(ArrayList<Devicebind> itemDetails) {
        this.itemDetails = itemDetails;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemDetails == null ? 0 : itemDetails.size();
    }

    @Override
    public Object getItem(int position) {
        return itemDetails.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ItemViewHolder itemViewHolder;
        View localView = view;
        ItemDevicelistBinding itemCoinsDetailBinding;
        if (view == null) {
            itemViewHolder = new ItemViewHolder();
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            // Passing the parent with attach set to false gives the row the parent's layout params
            // without adding it to the parent.
            itemCoinsDetailBinding = DataBindingUtil.inflate(layoutInflater, R.layout.item_devicelist, parent, false);
            localView = itemCoinsDetailBinding.getRoot();
            itemViewHolder.setItemCoinsDetailBinding(itemCoinsDetailBinding);
            localView.setTag(itemViewHolder);
        } else {
            itemViewHolder = (ItemViewHolder) localView.getTag();
            itemCoinsDetailBinding = itemViewHolder.getItemCoinsDetailBinding();
        }
        // The binding root is captured by the touch listener as the target of the press and
        // release animations.
        View finalLocalView = itemCoinsDetailBinding.rootView;
        Devicebind data = itemDetails.get(position);

        // Set again on each bind so the closures use this position's Devicebind, not the one a
        // recycled row showed before.
        itemCoinsDetailBinding.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.e("AdapterTouch", "touch" + event.getAction());

                switch (event.getAction()) {
                    // Returning true claims the gesture, so UP and CANCEL reach this listener.
                    // The press animation lasts 500 ms, longer than the tap limit; when it ends
                    // with the finger still down, edit mode is switched on. A release before that
                    // leaves edit mode off.
                    case MotionEvent.ACTION_DOWN:
                        isDown = true;
                        downTime = new Date().getTime();
                        Log.e("AdapterTouch", "downTime " + downTime);
                        downX = (int) event.getX();
                        downY = (int) event.getY();
                        animationUtils.simpleObjectAnimation(finalLocalView, R.animator.view_ondown, new AnimationManager.AnimationFinishListener() {
                            @Override
                            public void onAnimationFinish(View view) {
                                if (isDown) {
                                    setEditMode(true);
                                }
                            }
                        });
                        return true;
                    // UP and CANCEL share one path, so a cancelled gesture also clears isDown and
                    // plays the release animation.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isDown = false;
                        long upTime = new Date().getTime();
                        int upX = (int) event.getX();
                        int upY = (int) event.getY();
                        Log.e("AdapterTouch", "touch" + upTime + " - " + downTime + "， " + (upX - downX) + ", " + (upY - downY));
                        // A tap is shorter than 300 ms and moves less than 30 px on each axis.
                        // Example: down at (100,50) at t=1000 and up at (110,60) at t=1200 gives
                        // 200 ms and a 10 px move on each axis, so it counts as a tap. Holding for
                        // 300 ms or more, or moving 30 px, is not a tap. Outside edit mode, a tap
                        // adds the device to EarphoneListManager, makes it current and opens the
                        // control panel.
                        if (upTime - downTime < 300 &&
                                Math.abs(upX - downX) < 30 &&
                                Math.abs(upY - downY) < 30) {
                            if (!isEditMode) {
                                EarphoneListManager.getInstance().addEarphone(data);
                                EarphoneListManager.getInstance().setCurDevice(data);
                                Intent intent = new Intent(mContext, ControlPanelActivity.class);
                                mContext.startActivity(intent);
                            }
                        }
                        // The release animation runs after every UP or CANCEL, whether or not the
                        // gesture was a tap.
                        animationUtils.simpleObjectAnimation(finalLocalView, R.animator.view_onup, null);
                        break;
                }
                return false;
            }
        });

        // Visibility is set on each bind so a recycled row does not keep the icon state of the
        // device it showed before.
        if (isEditMode) {
            itemCoinsDetailBinding.deleteImg.setVisibility(View.VISIBLE);
        } else {
            itemCoinsDetailBinding.deleteImg.setVisibility(View.GONE);
        }

        itemCoinsDetailBinding.deleteImg.setOnClickListener(v -> {
            DialogUtilsV2.createMessageDialog(mContext, mContext.getString(R.string.common_delete),
                    mContext.getString(R.string.dialog_deletedevice),
                    mContext.getString(R.string.button_ok), mContext.getString(R.string.dialog_cancel),
                    new DialogUtilsV2.CommonDialogListener() {
                        @Override
                        public boolean onOk() {
                            // The BLE link is dropped before the device is removed from
                            // EarphoneListManager.
                            QCYConnectManager.getInstance(mContext).disconnectBLE(data.getBleMac());
                            // The size is checked before the delete, so removing the last device
                            // (size 1) turns edit mode off. The field is set directly, without
                            // notifyDataSetChanged.
                            if (EarphoneListManager.getInstance().getSize() <= 1) {
                                isEditMode = false;
                            }
                            EarphoneListManager.getInstance().deleteEarphone(data);
                            return true;
                        }

                        @Override
                        public boolean onCancel() {
                            return true;
                        }
                    }).show();
        });

        // Example: name "Buds" and MAC "AA:BB:CC:DD:EE:FF" give "Buds(EEFF)".
        itemCoinsDetailBinding.devicenameTextview.setText(data.getName() + "(" + formatMac(data.getMac()) + ")");
        itemCoinsDetailBinding.deviceImgview.setImageURI(data.getIcon());

        itemCoinsDetailBinding.bWarmInfo.setOnClickListener(v -> {
            // Both button labels are empty strings for this information-only dialog.
            DialogUtilsV2.createMessageDialog(mContext, mContext.getString(R.string.common_tip),
                    mContext.getString(R.string.battery_info_tip),
                    "", "",
                    new DialogUtilsV2.CommonDialogListener() {
                        @Override
                        public boolean onOk() {
                            return true;
                        }

                        @Override
                        public boolean onCancel() {
                            return true;
                        }
                    }).show();
        });

        // The status icon offers a disconnect only when online is 2; a tap in any other state does
        // nothing.
        itemCoinsDetailBinding.connectStatusTextview.setOnClickListener(v -> {
            if (data.getOnline() == 2) {
                DialogUtilsV2.createMessageDialog(mContext, mContext.getString(R.string.dialog_disconnect_tip),
                        "", mContext.getString(R.string.button_ok), mContext.getString(R.string.dialog_cancel),
                        new DialogUtilsV2.CommonDialogListener() {
                            @Override
                            public boolean onOk() {
                                QCYConnectManager.getInstance(mContext).disconnectBLE(data.getBleMac());
                                return true;
                            }

                            @Override
                            public boolean onCancel() {
                                return true;
                            }
                        }).show();
            }
        });

        // Online values 2 and 1 look the same here. Any other value is drawn as offline: the
        // battery bars are cleared, the texts show "-", the case layout is hidden, and the method
        // returns early without binding battery values.
        if (data.getOnline() == 2) {
            itemCoinsDetailBinding.connectStatusTextview.setImageResource(R.mipmap.ic_status_connected);
            itemViewHolder.setOnlineLayout();
        } else if (data.getOnline() == 1) {
            itemCoinsDetailBinding.connectStatusTextview.setImageResource(R.mipmap.ic_status_connected);
            itemViewHolder.setOnlineLayout();
        } else {
            itemCoinsDetailBinding.connectStatusTextview.setImageResource(R.mipmap.ic_status_disconnected);
            itemCoinsDetailBinding.lBatteryView.setOffLine();
            itemCoinsDetailBinding.rBatteryView.setOffLine();
            itemCoinsDetailBinding.bBatteryView.setOffLine();

            itemCoinsDetailBinding.leftBatteryLayout.setVisibility(View.VISIBLE);
            itemCoinsDetailBinding.rightBatteryLayout.setVisibility(View.VISIBLE);
            itemCoinsDetailBinding.boxBatteryLayout.setVisibility(View.GONE);

            itemCoinsDetailBinding.lBatteryText.setText("-");
            itemCoinsDetailBinding.rBatteryText.setText("-");
            itemCoinsDetailBinding.bBatteryText.setText("-");

            itemViewHolder.setOfflineLayout();
            return localView;
        }

        // For vendor id 0x4D22 only. Because && binds tighter than ||, the test reads "left is 0
        // while right charges, or right is 0 while left charges". Example: left 0 and right
        // charging at 80 gives 80, which is written to both sides through setLeftBattery and
        // setRightBattery.
        if (data.getVendorIdInt() == 0x4D22) {
            if (data.getLeftBatterySrc() == 0 && data.isRightCharging() ||
                    data.getRightBatterySrc() == 0 && data.isLeftCharging()) {
                int v = Math.max(data.getLeftBatterySrc(), data.getRightBatterySrc());
                data.setLeftBattery(v);
                data.setRightBattery(v);
            }
        }

        itemCoinsDetailBinding.lBatteryView.setChanage(data.isLeftCharging());
        itemCoinsDetailBinding.lBatteryView.setBatteryValue(data.getLeftBatterySrc());
        itemCoinsDetailBinding.lBatteryText.setText("" + data.getLeftBatterySrc() + "%");

        itemCoinsDetailBinding.rBatteryView.setChanage(data.isRightCharging());
        itemCoinsDetailBinding.rBatteryView.setBatteryValue(data.getRightBatterySrc());
        itemCoinsDetailBinding.rBatteryText.setText("" + data.getRightBatterySrc() + "%");

        itemCoinsDetailBinding.bBatteryView.setChanage(data.isBoxCharging());
        itemCoinsDetailBinding.bBatteryView.setBatteryValue(data.getBoxBatterySrc());
        itemCoinsDetailBinding.bBatteryText.setText("" + data.getBoxBatterySrc() + "%");

        Log.e("DeviceListAdapter", "deviceMac=" + data.getMac() + ", left=" + data.getLeftBattery() + ", right=" + data.getRightBattery());
        // The case row is shown only for a getBoxBattery value from 1 to 100, so 0 or an
        // out-of-range value hides it, while the text beside it uses getBoxBatterySrc.
        if (data.getBoxBattery() > 0 && data.getBoxBattery() <= 100) {
            itemCoinsDetailBinding.boxBatteryLayout.setVisibility(View.VISIBLE);
        } else {
            itemCoinsDetailBinding.boxBatteryLayout.setVisibility(View.GONE);
        }
        return localView;
    }

    /**
     * For a colon MAC of at least 17 chars, keeps from index 12 on and drops the colons, so
     * "AA:BB:CC:DD:EE:FF" becomes "EEFF". Null or shorter strings come back unchanged.
     */
    private static String formatMac(String mac) {
        String formatMac = mac;
        if (formatMac != null && formatMac.length() >= 17) {
            formatMac = formatMac.substring(12);
            formatMac = formatMac.replace(":", "");
        }
        return formatMac;
    }

    /**
     * Stored in the row's tag so a recycled view gives back its binding without inflating again.
     */
    private static class ItemViewHolder {
        private ItemDevicelistBinding itemCoinsDetailBinding;

        public void setItemCoinsDetailBinding(ItemDevicelistBinding itemCoinsDetailBinding) {
            this.itemCoinsDetailBinding = itemCoinsDetailBinding;
        }

        public ItemDevicelistBinding getItemCoinsDetailBinding() {
            return itemCoinsDetailBinding;
        }

        /**
         * Dims the row: texts turn colorText3 and the icon alpha drops to 128 of 255, about half
         * opacity.
         */
        public void setOfflineLayout() {
            itemCoinsDetailBinding.devicenameTextview.setTextColor(MyApplication.getContext().getColor(R.color.colorText3));
            itemCoinsDetailBinding.deviceImgview.setImageAlpha(128);//设置透明度
            itemCoinsDetailBinding.detailBtn.setTextColor(MyApplication.getContext().getColor(R.color.colorText3));
            itemCoinsDetailBinding.lBatteryText.setTextColor(MyApplication.getContext().getColor(R.color.colorText3));
            itemCoinsDetailBinding.rBatteryText.setTextColor(MyApplication.getContext().getColor(R.color.colorText3));
            itemCoinsDetailBinding.bBatteryText.setTextColor(MyApplication.getContext().getColor(R.color.colorText3));
            itemCoinsDetailBinding.leftInfoText.setTextColor(MyApplication.getContext().getColor(R.color.colorText3));
            itemCoinsDetailBinding.rightInfoText.setTextColor(MyApplication.getContext().getColor(R.color.colorText3));
            itemCoinsDetailBinding.boxInfoText.setTextColor(MyApplication.getContext().getColor(R.color.colorText3));
        }

        /**
         * Sets the same views as setOfflineLayout, back to full opacity and online colors, so a
         * row can switch either way completely.
         */
        public void setOnlineLayout() {
            itemCoinsDetailBinding.devicenameTextview.setTextColor(MyApplication.getContext().getColor(R.color.mainBlack));
            itemCoinsDetailBinding.deviceImgview.setImageAlpha(255);
            itemCoinsDetailBinding.detailBtn.setTextColor(MyApplication.getContext().getColor(R.color.colorAccent));
            itemCoinsDetailBinding.lBatteryText.setTextColor(MyApplication.getContext().getColor(R.color.onlineBattery));
            itemCoinsDetailBinding.rBatteryText.setTextColor(MyApplication.getContext().getColor(R.color.onlineBattery));
            itemCoinsDetailBinding.bBatteryText.setTextColor(MyApplication.getContext().getColor(R.color.onlineBattery));
            itemCoinsDetailBinding.leftInfoText.setTextColor(MyApplication.getContext().getColor(R.color.onlineBattery));
            itemCoinsDetailBinding.rightInfoText.setTextColor(MyApplication.getContext().getColor(R.color.onlineBattery));
            itemCoinsDetailBinding.boxInfoText.setTextColor(MyApplication.getContext().getColor(R.color.onlineBattery));
        }
    }
}
