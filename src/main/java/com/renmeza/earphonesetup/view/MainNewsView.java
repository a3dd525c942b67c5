/*
 * A rounded banner that shows a news cover image from JSON stored in shared preferences under
 * "lasNew", and opens its htmlUrl in WebviewActivity when tapped. Closing it stores a true flag
 * under a key made from the MD5_12 digest of the JSON text, and setNewsJson checks that flag, so
 * the same item stays hidden after a reload while a different item shows again. The JSON is
 * reloaded on attach and on EventBus refresh events. The close button posts a hide event, which
 * makes every registered instance hide too.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.inuker.bluetooth.library.utils.ByteUtils;
import com.inuker.bluetooth.library.utils.MD5Utils;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.WebviewActivity;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.utils.SPManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class MainNewsView extends RoundLayout {
    private SimpleDraweeView newsPicView;
    private ImageView closeImageView;
    private JSONObject newsJson;//记录此时的新闻数据
    private Context mContext;


    public MainNewsView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_main_news, this);
        initView(context);
    }

    public MainNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_main_news, this);
        initView(context);
    }

    public MainNewsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_main_news, this);
        initView(context);
    }

    /**
     * The JSON is read again on attach because the stored item may have changed since
     * construction. The EventBus registration here is paired with the unregister in
     * onDetachedFromWindow.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.showADImg();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN delivery runs the view changes on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(EventBusMessage eventBusMessage) {
        if(eventBusMessage.getCode() == EventBusMessage.EVENT_ACTION_REFRESHNEW){
            this.showADImg();
        }else if(eventBusMessage.getCode() == EventBusMessage.EVENT_ACTION_HIDENEWSVIEW) {
            this.setVisibility(GONE);
        }
    }

    /**
     * A missing or empty string leaves the view as it is. A parse error is only logged.
     */
    private void showADImg(){
        String jsonString = SPManager.getInstance().getStringValueFromSP("lasNew");
        if(jsonString != null && ! jsonString.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                this.setNewsJson(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Called after inflating the layout, so findViewById can find its children.
     */
    private void initView(Context context){
        this.mContext = context;
        newsPicView = findViewById(R.id.ad_image_view);
        closeImageView = findViewById(R.id.close_img);
        this.showADImg();
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The link is read from preferences at click time rather than from newsJson. A
                // missing htmlUrl or title key throws JSONException, which is caught, so nothing
                // opens.
                String jsonString = SPManager.getInstance().getStringValueFromSP("lasNew");
                if(jsonString != null && ! jsonString.isEmpty()) {
                    try {
                        JSONObject jsonObject = new JSONObject(jsonString);
                        String htmlUrl = jsonObject.getString("htmlUrl");
                        String title = jsonObject.getString("title");
                        if(! htmlUrl.isEmpty()){
                            Intent intent = new Intent(getContext(), WebviewActivity.class);
                            intent.putExtra("Title", title);
                            intent.putExtra("url",htmlUrl);
                            mContext.startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        closeImageView.setOnClickListener(view -> {
            setVisibility(GONE);
            if(newsJson != null){
                // The key is the digest of newsJson.toString() turned into a string by
                // ByteUtils.byteToString, the same key setNewsJson reads back.
                byte[] md5Bs = MD5Utils.MD5_12(newsJson.toString());
                if(md5Bs != null){
                    SPManager.getInstance().setBooleanValueToSP(ByteUtils.byteToString(md5Bs), true);
                }
            }
            EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_ACTION_HIDENEWSVIEW));

        });


    }

    public JSONObject getNewsJson() {
        return newsJson;
    }

    /**
     * Both outcomes are posted to the main looper, so this method can be called off the UI thread.
     * A flagged item is hidden and returns early, before its image is loaded.
     */
    public void setNewsJson(JSONObject newsJson) {
        this.newsJson =  newsJson;
        if(newsJson != null) {
            byte[] md5Bs = MD5Utils.MD5_12(newsJson.toString());
            if (md5Bs != null) {
                if (SPManager.getInstance().getBooleanValueFromSP(ByteUtils.byteToString(md5Bs), false)) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            setVisibility(GONE);
                        }
                    });
                    return;
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run() {
                setVisibility(VISIBLE);
                // optString gives an empty string when coverUrl is absent.
                newsPicView.setImageURI(newsJson.optString("coverUrl"));
            }
        });
    }
}
