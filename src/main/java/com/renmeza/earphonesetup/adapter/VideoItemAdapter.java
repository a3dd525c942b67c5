/*
 * Shows a JSON array of video entries as a list of rows, each with a start time, title,
 * description, play icon and connector lines above and below. The caller loads rows with
 * setArrayData and moves the highlight with setCurSelect, and both call notifyDataSetChanged so
 * the list redraws. getView reuses row views through a ViewHolder kept in the view tag and sets
 * every field again on each call. Taps on a row's title or description go to the ItemClickListener
 * with that row's position.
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoItemAdapter extends BaseAdapter {

    /**
     * Callback for row taps; the position it receives also indexes mData.
     */
    public interface ItemClickListener {
        void onItemClick(int position);
    }
    private ItemClickListener listener;


    /**
     * Backing rows; null until setArrayData is called, and while null getCount reports zero so no
     * rows are drawn.
     */
    JSONArray mData = null;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * Row drawn with the accent colors and the highlighted play icon; it starts at 0, so the first
     * row is highlighted before any selection is made.
     */
    private int curSelect = 0;

    public int getCurSelect() {
        return curSelect;
    }

    public void setCurSelect(int curSelect) {
        this.curSelect = curSelect;
        notifyDataSetChanged();
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public VideoItemAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        mContext = context;
    }


    public JSONArray getArrayData() {
        return mData;
    }

    public void setArrayData(JSONArray arrayData) {
        this.mData = arrayData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if (null != mData) {
            return mData.length();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (null == mData) {
            return null;
        }
        try {
            return mData.getJSONObject(position);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_video_sub, null);
            holder.topLine = convertView.findViewById(R.id.line_top);
            holder.bottomLine = convertView.findViewById(R.id.line_bottom);
            holder.describeText = (TextView) convertView.findViewById(R.id.item_describe);
            holder.timeText = (TextView) convertView.findViewById(R.id.item_time);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_title);
            holder.playIconImg = (ImageView) convertView.findViewById(R.id.play_icon);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject obj = mData.getJSONObject(position);

            // Connector lines are hidden at the ends: with 3 rows, row 0 hides its top line, row 2
            // hides its bottom line and row 1 shows both, while a single row hides both.
            if (position == 0) {
                holder.topLine.setVisibility(View.INVISIBLE);
            } else {
                holder.topLine.setVisibility(View.VISIBLE);

            }

            if (position == mData.length() - 1) {
                holder.bottomLine.setVisibility(View.INVISIBLE);
            } else {
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
            holder.timeText.setText(obj.optString("startTime"));
            holder.titleText.setText(obj.optString("title"));
            String describe = obj.optString("description");
            // A JSON null can come back from optString as the text "null", so it is blanked rather
            // than shown.
            if (describe.equals("null")) {
                describe = "";
            }
            holder.describeText.setText(describe);
            if (curSelect == position) {
                holder.titleText.setTextColor(mContext.getColor(R.color.colorAccent));
                holder.describeText.setTextColor(mContext.getColor(R.color.colorAccent));
                holder.playIconImg.setImageResource(R.drawable.vector_drawable_play_green);
            } else {
                holder.titleText.setTextColor(0xff4d5966);
                holder.describeText.setTextColor(0xff83888d);
                holder.playIconImg.setImageResource(R.drawable.vector_drawable_play1);
            }
            // Listeners are set again on every bind because a recycled view would otherwise report
            // the position it was first built for.
            holder.titleText.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });
            holder.describeText.setOnClickListener(view -> {
                if (listener != null) {
                    listener.onItemClick(position);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return convertView;
    }

    private class ViewHolder {

        private View topLine;

        private View bottomLine;

        private ImageView playIconImg;

        private TextView timeText;

        private TextView titleText;

        private TextView describeText;


    }

}
