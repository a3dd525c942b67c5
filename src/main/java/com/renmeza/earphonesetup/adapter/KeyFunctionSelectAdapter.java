/*
 * Lists the selectable functions of one EarphoneKey, one row per entry of getSelectFunList. The
 * row whose index equals getCurSelect gets the checked icon and the accent color; every other row
 * gets the unchecked icon and colorText2. setEarphoneKey only stores the key and does not redraw,
 * so callers must call notifyDataSetChanged after changing the key or its selection. Rows are
 * reused through a ViewHolder kept in the view tag.
 */
package com.renmeza.earphonesetup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.model.ControlerPanl;
import com.renmeza.earphonesetup.model.controlpanel.EarphoneKey;

public class KeyFunctionSelectAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context mContext;
    private EarphoneKey earphoneKey;

    public KeyFunctionSelectAdapter(Context context){
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public EarphoneKey getEarphoneKey() {
        return earphoneKey;
    }

    public void setEarphoneKey(EarphoneKey earphoneKey) {
        this.earphoneKey = earphoneKey;
    }

    /**
     * Zero rows when no key is set or its function list is null, so getView is never asked for
     * rows in those cases.
     */
    @Override
    public int getCount() {
        if (earphoneKey == null) {
            return 0;
        }
        if (earphoneKey.getSelectFunList() != null) {
            return earphoneKey.getSelectFunList().size();
        }else {
            return 0;
        }
    }

    /**
     * Expects earphoneKey to be set; with no key, this dereferences null.
     */
    @Override
    public Object getItem(int i) {
        if (earphoneKey.getSelectFunList() == null) {
            return null;
        }
        else{
            return earphoneKey.getSelectFunList().get(i);
        }
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null){
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_keyfunction,null);
            holder.checkerImageView = (ImageView) view.findViewById(R.id.checker_imageview);
            holder.titleText = (TextView) view.findViewById(R.id.title_textview);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }
        // Each list entry must be a ControlerPanl.FunBean; any other type throws
        // ClassCastException here.
        ControlerPanl.FunBean fun = (ControlerPanl.FunBean) earphoneKey.getSelectFunList().get(position);
        holder.titleText.setText(fun.getCmdName());
        // Both branches set the icon and the color, so a recycled row never keeps the selection
        // look of its earlier position.
        if (earphoneKey.getCurSelect() == position) {

            holder.checkerImageView.setImageResource(R.mipmap.pic_check_checked);
            holder.titleText.setTextColor(mContext.getColor(com.renmeza.earphonesetup.R.color.colorAccent));
        }else {
            holder.checkerImageView.setImageResource(R.mipmap.pic_check_uncheck);
            holder.titleText.setTextColor(mContext.getColor(R.color.colorText2));
        }
        return view;
    }

    private class ViewHolder{
        private ImageView checkerImageView;
        private TextView titleText;
    }

}
