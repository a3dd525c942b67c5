/*
 * Inflates the view_add_device layout as children of this RoundLayout in every constructor, so the
 * same content appears whether the view is built in code or from XML.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.renmeza.earphonesetup.R;

public class DeviceListFootView extends RoundLayout {
    public DeviceListFootView(Context context) {
        // Inflation runs after super returns, so the children are added to a fully constructed
        // parent.
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_add_device, this);
    }

    public DeviceListFootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_add_device, this);
    }

    public DeviceListFootView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_add_device, this);
    }
}
