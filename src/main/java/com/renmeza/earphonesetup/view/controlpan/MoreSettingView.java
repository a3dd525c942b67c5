/*
 * Custom ConstraintLayout that inflates view_moresetting into itself and keeps the inner
 * LinearLayout, a Bluetooth client and a bound device. Every constructor runs the same inflation.
 * After construction, callers pass in the client and device through setBluetoothClien. They also
 * pass a JSON object to setOtherJson, which reads the object's "items" array and goes through it
 * one entry at a time.
 */
package com.renmeza.earphonesetup.view.controlpan;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.inuker.bluetooth.library.BluetoothClient;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.model.Devicebind;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreSettingView extends ConstraintLayout {
    private Context mContext;

    private BluetoothClient bluetoothClient;
    private Devicebind earphone;
    private LinearLayout layout;


    public MoreSettingView(Context context) {
        super(context);
        initView(context);
    }

    public MoreSettingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MoreSettingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Inflating with this as the root attaches the layout's children directly to this view, so the
     * later findViewById on this finds R.id.layout.
     */
    private void initView(Context context) {
        mContext = context;
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_moresetting, this);

        layout = (LinearLayout) this.findViewById(R.id.layout);


    }

    /**
     * Only stores the two references; no view is changed here.
     */
    public void setBluetoothClien(BluetoothClient bluetoothClient, Devicebind earphone) {
        this.bluetoothClient = bluetoothClient;
        this.earphone = earphone;
    }


    /**
     * Only acts when json has an "items" key. A JSONException while reading the array or any entry
     * is caught and printed, so the method always returns normally.
     */
    public void setOtherJson(JSONObject json) {
        if (json.has("items")) {
            try {
                JSONArray jsonArray = json.getJSONArray("items");

                // Built once before the loop: full parent width, height wrapped to content.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = jsonArray.getJSONObject(i);


                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setNewVersionFlage(String type, boolean isFoundNew) {

    }


    public void refreshViewShow() {

    }


}
