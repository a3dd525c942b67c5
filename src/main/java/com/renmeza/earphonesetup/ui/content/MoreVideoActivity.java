/*
 * Shows a grid of video entries loaded from a bundled raw JSON resource and routes taps on an
 * entry to a player or a web page. onCreate binds a ContentAdapter to the grid, fills it from the
 * resource's "videos" array, and then installs a listener. Each of the listener's three callbacks
 * reads the tapped entry back from the adapter by position. Image taps open VideoPlayerActivity
 * only when the entry has a videoSrc, and the other two callbacks open WebviewActivity with a URL
 * and a title. If a field is missing in a callback, the JSONException is caught and logged, and no
 * screen opens.
 */
package com.renmeza.earphonesetup.ui.content;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.GridView;

import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.VideoPlayerActivity;
import com.renmeza.earphonesetup.activity.WebviewActivity;
import com.renmeza.earphonesetup.adapter.ContentAdapter;
import com.renmeza.utils.FileUtils;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreVideoActivity extends BaseActivity {
    private GridView mListView = null;
    private JSONArray mList;
    private ContentAdapter mAdatper;

    @Override
    public int getLayoutID() {
        return R.layout.activity_morevideo;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Has the public void (View) signature that a layout onClick handler needs, and simply
     * delegates to back navigation.
     */
    public void backClick(View view) {
        onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListView = findViewById(R.id.listview);

        // readNewFromFile replaces this empty array a few lines below.
        mList = new JSONArray();
        mAdatper = new ContentAdapter(this);
        mListView.setAdapter(mAdatper);
        readNewFromFile();

        mAdatper.setListener(new ContentAdapter.AdapterListener() {
            @Override
            public void onImageClick(int position) {
                try {
                    JSONObject jo = mAdatper.getArrayData().getJSONObject(position);
                    // Entries without videoSrc are ignored silently. title is still required, and
                    // if it is absent, the JSONException is caught below.
                    if(jo.has("videoSrc")) {
                        String url = jo.getString("videoSrc");
                        String title = jo.getString("title");

                        Intent it = new Intent(mContext, VideoPlayerActivity.class);
                        it.putExtra("URL", url);
                        it.putExtra("Title", title);
                        // Passes the whole entry as a JSON string, so the player receives every
                        // field and not just the URL and title.
                        it.putExtra("Json", jo.toString());
                        startActivity(it);
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }

            @Override
            public void onCzsmClick(int position) {
                // There is no has() check here: a missing htmlGuideUrl or helpName throws, is
                // caught, and nothing opens.
                try {
                    JSONObject jo = mAdatper.getArrayData().getJSONObject(position);
                    String url = jo.getString("htmlGuideUrl");
                    String title = jo.getString("helpName");
                    Intent it = new Intent(mContext, WebviewActivity.class);
                    it.putExtra("Title", title);
                    it.putExtra("url", url);
                    startActivity(it);
                } catch (JSONException e) { e.printStackTrace(); }
            }

            @Override
            public void onHelpClick(int position) {
                try {
                    JSONObject jo = mAdatper.getArrayData().getJSONObject(position);
                    String url = jo.getString("htmlHelpUrl");
                    String title = jo.getString("guideName");
                    Intent it = new Intent(mContext, WebviewActivity.class);
                    it.putExtra("Title", title);
                    it.putExtra("url", url);
                    startActivity(it);
                } catch (JSONException e) { e.printStackTrace(); }
            }
        });
    }

    /**
     * Reads the bundled video_list resource and takes its "videos" array. optJSONArray returns
     * null when the key is absent or is not an array, and that null goes to the adapter as it is.
     */
    private void readNewFromFile() {
        InputStream inputStream = this.getResources().openRawResource(R.raw.video_list);
        JSONObject jo = FileUtils.INSTANCE.readJsonFromInputStream(inputStream);

        mList = jo.optJSONArray("videos");
        mAdatper.setArrayData(mList);
    }
}
