/*
 * Shows a JSON array of voice prompt entries as rows with a background image, a title, a use-state
 * label and either a preview icon or a playing animation. Two indexes drive the row states:
 * curSelect marks the entry in use and curPlayVoice the one whose preview is playing. Both start
 * at -1, so no row matches until the caller sets them, and each setter triggers a redraw. Rows are
 * reused through a ViewHolder kept in the view tag. Only the preview icon is clickable here, and
 * its tap hands the row position to the ItemClickListener.
 */
package com.renmeza.earphonesetup.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.view.BalanceAnimationView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VoiceTypeAdapter extends BaseAdapter {

    public interface ItemClickListener {
        void onItemClick(int position);
    }
    /**
     * Receives the position of the row whose preview icon was tapped.
     */
    private ItemClickListener listener;


    JSONArray mData = null;
    private LayoutInflater mInflater;
    private Context mContext;
    /**
     * -1 means no entry is marked in use; any value outside 0 to count-1 has the same effect.
     */
    private int curSelect = -1;
    /**
     * -1 means no preview is playing, so every row with audio shows its preview icon.
     */
    private int curPlayVoice=-1;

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

    public VoiceTypeAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public int getCurPlayVoice() {
        return curPlayVoice;
    }

    public void setCurPlayVoice(int curPlayVoice) {
        this.curPlayVoice = curPlayVoice;
        notifyDataSetChanged();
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
            convertView = mInflater.inflate(R.layout.item_voicetype, null);
            holder.itemBgView = (SimpleDraweeView) convertView.findViewById(R.id.item_img);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_title);
            holder.balanceAnimationView = (BalanceAnimationView) convertView.findViewById(R.id.balance_view);
            holder.useStateText = (TextView) convertView.findViewById(R.id.item_use_state);
            holder.testTextView = (ImageView) convertView.findViewById(R.id.test_textview);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        try {
            JSONObject obj = mData.getJSONObject(position);

            holder.titleText.setText(obj.optString("prompt"));

            // The selected row gets the check_un_use text in colorText3, while every other row
            // gets check_use in the accent color on the bg_eq_use background.
            if (curSelect == position) {
                holder.useStateText.setText(R.string.check_un_use);
                holder.useStateText.setBackgroundColor(0xffffff);
                holder.useStateText.setTextColor(mContext.getColor(R.color.colorText3));
            }else {
                holder.useStateText.setText(R.string.check_use);
                holder.useStateText.setBackgroundResource(R.drawable.bg_eq_use);
                holder.useStateText.setTextColor(mContext.getColor(R.color.colorAccent));
            }


            String voiceUrl = obj.optString("promptAudio");
            if (curPlayVoice==position) {//是否显示试听播放图标
                holder.balanceAnimationView.setVisibility(View.VISIBLE);
                holder.testTextView.setVisibility(View.GONE);
            }else {
                holder.balanceAnimationView.setVisibility(View.GONE);
                // For a row that is not playing, the preview icon appears only if promptAudio
                // holds non-whitespace text; a missing key gives an empty string and hides it.
                if (voiceUrl.trim().length()==0){
                    holder.testTextView.setVisibility(View.GONE);
                }else {
                    holder.testTextView.setVisibility(View.VISIBLE);
                }
            }

            // Loads the background image from the bgUrl string; a missing key gives an empty
            // string.
            holder.itemBgView.setImageURI(obj.optString("bgUrl"));


            // Set again on each bind so a recycled view reports its current position.
            holder.testTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });


        } catch (JSONException e) {
            e.printStackTrace();
        }


        return convertView;
    }

    private class ViewHolder {

        private BalanceAnimationView balanceAnimationView;

        private SimpleDraweeView itemBgView;

        private TextView titleText;

        private TextView useStateText;

        private ImageView testTextView;


    }

}
