/*
 * Shows a JSONArray of content entries as list rows, each with a title, a description and an image
 * loaded from the entry's "remarks" field. Callers hand over the array through setArrayData, which
 * redraws the list. getView reuses row views through a ViewHolder kept in the view tag. Taps on
 * the text area or the image pass the row position to the AdapterListener set through setListener,
 * but only when that row has a non-empty "remarks" value. Of the three listener callbacks, getView
 * calls only onImageClick.
 */
package com.renmeza.earphonesetup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renmeza.earphonesetup.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentAdapter extends BaseAdapter {

    /**
     * May stay null; taps are ignored until a listener is set.
     */
    private AdapterListener listener;

    public void setListener(AdapterListener listener) {
        this.listener = listener;
    }

    public interface AdapterListener {
        void onHelpClick(int position);
        void onImageClick(int position);
        void onCzsmClick(int position);
    }

    private LayoutInflater mInflater;
    JSONArray mData;
    private Context mContext;

    public ContentAdapter(Context context){
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public JSONArray getArrayData() {
        return mData;
    }

    /**
     * The array is kept by reference. notifyDataSetChanged makes the list call getCount again and
     * rebind the visible rows. Passing null shows an empty list, because getCount then returns 0.
     */
    public void setArrayData(JSONArray mData) {
        this.mData = mData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (mData != null){
            return mData.length();
        }else {
            return 0;
        }
    }

    /**
     * Returns null instead of throwing when no data is set, or when the entry at i is not a JSON
     * object (getJSONObject throws JSONException).
     */
    @Override
    public Object getItem(int i) {
        if (mData == null) {
            return null;
        }
        else{
            try {
                return mData.getJSONObject(i);
            } catch (JSONException e) {
                return null;
            }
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
            view = mInflater.inflate(R.layout.item_content_v2,null);
            holder.itemImage = (SimpleDraweeView) view.findViewById(R.id.item_img);
            holder.itemName = (TextView) view.findViewById(R.id.item_title);
            holder.itemTime = (TextView) view.findViewById(R.id.item_time);
            holder.itemTextLayout = (LinearLayout) view.findViewById(R.id.item_layout);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        try {
            // mData is non-null here, because getCount returns 0 when it is null and the list then
            // requests no rows.
            JSONObject jsObj = mData.getJSONObject(position);
            // optString returns "" for a missing key, so a missing title or description shows as
            // empty text instead of failing the row.
            holder.itemName.setText(jsObj.optString("title"));
            holder.itemTime.setText(jsObj.optString("description"));
            try{
                // getString throws when "remarks" is absent. The image is then cleared, so a
                // recycled row does not keep the picture it showed before.
                holder.itemImage.setImageURI(jsObj.getString("remarks"));
            }catch (Exception e){
                holder.itemImage.setImageURI((String) null);
            }
            String helpUrl = null;
            if (jsObj.has("htmlHelpUrl")) {
                helpUrl = jsObj.getString("htmlHelpUrl");
            }
            if (jsObj.has("htmlGuideUrl")) {
                String canSx = jsObj.optString("htmlGuideUrl");
            }
            // optString gives "" when "remarks" is absent, so the isEmpty checks below treat such
            // a row as having no image and skip the callback.
            String imgUrl = jsObj.optString("remarks");

            // Listeners are replaced on every bind, so a recycled row reports the position it now
            // shows and not the one it was created for.
            holder.itemTextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && imgUrl!= null && !imgUrl.isEmpty()){
                        listener.onImageClick(position);
                    }
                }
            });
            holder.itemImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && imgUrl != null && !imgUrl.isEmpty()){
                        listener.onImageClick(position);
                    }
                }
            });
        } catch (JSONException e) {
            // A row whose entry cannot be read is still returned, with only the fields set before
            // the failure updated.
            e.printStackTrace();
        }catch (Exception e){

        }
        return view;
    }

    private class ViewHolder{
        private SimpleDraweeView itemImage;
        private TextView itemName;
        private TextView itemTime;
        private LinearLayout itemTextLayout;
    }
}
