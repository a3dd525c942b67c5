/*
 * Binds a list of maps to rows through SimpleAdapter's from/to key mapping, with getView returning
 * the standard row unchanged. It also keeps a currentSelect index, -1 until a caller sets one, and
 * setting it redraws the list. The constructor casts data to ArrayList, so any other List type
 * throws ClassCastException.
 */
package com.renmeza.earphonesetup.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple案例的自定义Adapter，可根据需要重载成所需的形式
 */
public class EqualizerAdapter extends SimpleAdapter {

    private ArrayList<HashMap<String,Object>> mData;
    private int currentSelect = -1;

    public EqualizerAdapter(Context context,
                           List<? extends Map<String, ?>> data, int resource,
                           String[] from, int[] to) {
        super(context, data, resource, from, to);
        mData = (ArrayList<HashMap<String, Object>>) data;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        return view;
    }

    public int getCurrentSelect() {
        return currentSelect;
    }

    public void setCurrentSelect(int currentSelect) {
        this.currentSelect = currentSelect;
        notifyDataSetChanged();
    }
}
