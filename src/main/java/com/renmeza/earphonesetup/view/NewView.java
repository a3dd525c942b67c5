/*
 * A rounded card that shows a news item from a JSONObject: setJsonObject fills the title, cover
 * image and type tag, and a click on the card opens WebviewActivity with the item's htmlUrl and
 * title. The click handler reads the JSONObject kept by the last setJsonObject call.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.WebviewActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class NewView extends RoundLayout {
    private Context mContext;
    private SimpleDraweeView simpleDraweeView;
    private TextView newFlage;
    private JSONObject newJson;
    private TextView titleView;

    public NewView(Context context) {
        super(context);
        initView(context);
    }

    public NewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        // Inflates into this view itself, so the three lookups below find children of this card.
        LayoutInflater.from(context).inflate(R.layout.view_newlayout,this);
        simpleDraweeView =findViewById(R.id.new_img);
        newFlage = findViewById(R.id.new_flag);
        titleView = findViewById(R.id.new_title);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Nothing happens before setJsonObject or without htmlUrl; a missing title
                    // throws JSONException, which is caught, so no page opens.
                    if(newJson!=null && newJson.has("htmlUrl")){
                        String htmlUrl = newJson.getString("htmlUrl");
                        String title = newJson.getString("title");
                        if (htmlUrl!=null && !htmlUrl.isEmpty()){
                            Intent intent = new Intent(mContext, WebviewActivity.class);
                            intent.putExtra("Title",title);
                            intent.putExtra("url",htmlUrl);
                            mContext.startActivity(intent);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * jsonObject must be non-null. Only keys that are present change their views, so keys absent
     * from a later item leave the earlier values on screen.
     */
    public void setJsonObject(JSONObject jsonObject){
        this.newJson = jsonObject;
        if(jsonObject.has("title")){
            String title = jsonObject.optString("title");
            // An empty title hides titleView; a later non-empty title sets the text without making
            // it visible again.
            if(title == null || title.isEmpty()){
                titleView.setVisibility(GONE);
            }else {
                titleView.setText(title);
            }
        }
        if(jsonObject.has("coverUrl")){
            try {
                simpleDraweeView.setImageURI(jsonObject.getString("coverUrl"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(jsonObject.has("newsType")){
            // The tag is shown only for a non-empty newsType.
            if (jsonObject.optString("newsType").isEmpty()){
                newFlage.setVisibility(GONE);
            }else {
                newFlage.setVisibility(VISIBLE);
            }
            newFlage.setText(jsonObject.optString("newsType"));
        }
    }

}
