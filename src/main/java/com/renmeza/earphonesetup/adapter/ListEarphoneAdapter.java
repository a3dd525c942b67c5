/*
 * SimpleAdapter fills the mapped fields of each row from a list of maps. getView then adds the
 * "new" and "hot" badges and loads the row image from the same map's "icon" URI. The constructor
 * casts data to CopyOnWriteArrayList, so any other List type throws ClassCastException. Because
 * that list copies on every write, a read of mData here sees a consistent snapshot even while
 * another thread changes it.
 */
package com.renmeza.earphonesetup.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renmeza.earphonesetup.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class ListEarphoneAdapter extends SimpleAdapter {

    private CopyOnWriteArrayList<HashMap<String,Object>> mData;

    public ListEarphoneAdapter(Context context,
                           List<? extends Map<String, ?>> data, int resource,
                           String[] from, int[] to) {
        super(context, data, resource, from, to);
        mData = (CopyOnWriteArrayList<HashMap<String, Object>>) data;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        //GET REFRENCES TO THE SIMPLE ADAPTER CONVERTVIEW OBJETC AND YOUR ELEMENTS
        View view = super.getView(position, convertView, parent);
        TextView newText = (TextView) view.findViewById(R.id.new_text);
        TextView hotText = (TextView) view.findViewById(R.id.hot_text);

        // Out-of-range positions skip the extras and return the base row as SimpleAdapter built
        // it.
        if (position < mData.size() && position >= 0){
            // A missing "isNew" unboxes null and throws; a non-Boolean value fails the cast. Both
            // are caught and the badge is hidden, so only a true value shows it.
            try{
                Boolean isNew = (Boolean)(mData.get(position).get("isNew"));
                if (isNew) {
                    newText.setVisibility(View.VISIBLE);
                }else {
                    newText.setVisibility(View.GONE);
                }
            }catch (Exception e){
                newText.setVisibility(View.GONE);
            }

            try{
                Boolean isHot = (Boolean)(mData.get(position).get("isHot"));
                if (isHot) {
                    hotText.setVisibility(View.VISIBLE);
                }else {
                    hotText.setVisibility(View.GONE);
                }
            }catch (Exception e){
                hotText.setVisibility(View.GONE);
            }

            SimpleDraweeView itemImg = (SimpleDraweeView) view.findViewById(R.id.item_img);
            // The "icon" value must be a String; a missing key gives null, which is passed to
            // setImageURI as it is.
            String icon = (String)(mData.get(position).get("icon"));

            itemImg.setImageURI(icon);

        }

        return view;
    }

}
