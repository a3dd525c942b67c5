/*
 * Shows a plain grid of video entries with no header. The grid starts empty, is then filled from
 * the list cached in json/video.json, and is then filled from a network fetch that rewrites that
 * cache and shows at most six items. mList holds the latest full list, while the adapter holds
 * what is displayed. Row clicks read the adapter's array to open a web page or the video player.
 * Resume and pause are posted on the default EventBus, and a connectivity receiver is registered
 * when the view is created and unregistered in onDestroyView.
 */
package com.renmeza.earphonesetup.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.VideoPlayerActivity;
import com.renmeza.earphonesetup.activity.WebviewActivity;
import com.renmeza.earphonesetup.adapter.ContentAdapter;
import com.renmeza.earphonesetup.manager.JSONPathManager;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.utils.FileStorageHelper;
import com.renmeza.earphonesetup.utils.HTTPApi;
import com.renmeza.earphonesetup.view.HeaderGridView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentFragment2 extends Fragment {

    private HeaderGridView mListView;
    private View mView;

    private ContentAdapter mAdatper;

    private JSONArray mList;

    /**
     * Cap on fetched items displayed: 10 fetched gives 6 shown, and 3 fetched gives 3. Cached data
     * read at startup is shown in full.
     */
    private int showItemCount = 6;

    /**
     * Registered in onCreateView and unregistered in onDestroyView, so the two calls must stay
     * paired.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_content2, null);

        mListView = (HeaderGridView) mView.findViewById(R.id.listview);
        mList = new JSONArray();
        {
            mAdatper = new ContentAdapter(getContext());

            // The adapter starts with an empty array, so the grid has no rows until the cache read
            // or the fetch posts a list.
            mListView.setAdapter(mAdatper);
            mAdatper.setArrayData(mList);

            //从本地数据列表
            readNewFromFile();
            //刷新网络数据列
            refreshVideoFromNetwork();
            // The cache result is posted to the main looper and lands after this method returns.
            // The fetch result replaces it whenever it arrives.
            registerReceiver(getContext());

            // Each handler indexes the adapter's current array by position. A missing key raises
            // JSONException, which is printed, and nothing opens.
            mAdatper.setListener(new ContentAdapter.AdapterListener() {
                @Override
                public void onHelpClick(int position) {
                    try {
                        JSONObject jsonObject = mAdatper.getArrayData().getJSONObject(position);
                        String url = jsonObject.getString("htmlHelpUrl");
                        String title = jsonObject.getString("guideName");
                        Intent intent = new Intent(getContext(),WebviewActivity.class);
                        intent.putExtra("Title", title);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onCzsmClick(int position) {
                    try {
                        JSONObject jsonObject = mAdatper.getArrayData().getJSONObject(position);
                        String url = jsonObject.getString("htmlGuideUrl");
                        String title = jsonObject.getString("helpName");
                        Intent intent = new Intent(getContext(),WebviewActivity.class);
                        intent.putExtra("Title", title);
                        intent.putExtra("url", url);
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onImageClick(int position) {
                    try {
                        JSONObject jsonObject = mAdatper.getArrayData().getJSONObject(position);
                        // Entries without videoSrc do nothing. For the others, the full row is
                        // passed as "Json" along with the URL and title.
                        if (jsonObject.has("videoSrc")){
                            String url = jsonObject.getString("videoSrc");
                            String title = jsonObject.getString("title");
                            Intent intent = new Intent(getContext(),VideoPlayerActivity.class);
                            intent.putExtra("URL", url);
                            intent.putExtra("Title", title);
                            intent.putExtra("Json", jsonObject.toString());
                            startActivity(intent);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        return mView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, with no check that the view exists.
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_MAIN_RESUME));
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_MAIN_PAUSE));
    }

    @Override
    public void onDestroyView() {
        // Removes the receiver registered in onCreateView. Unregistering one that is not
        // registered throws IllegalArgumentException.
        getContext().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /**
     * Only refreshes the video list. refreshVideoFromNetwork itself returns early while mList is
     * still null before onCreateView.
     */
    public void refreshViewFromNetwork(){
            refreshVideoFromNetwork();
    }


    //读取本地的视频缓存
    private void readNewFromFile(){
        // Reads the file the fetch callback writes. When the file is absent, the grid stays empty
        // until a fetch succeeds.
        String path = JSONPathManager.getFilesDir() + "json/video.json";

        File file = new File(path);

        if (file.exists()){
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                byte [] buffer = new byte[fis.available()];
                fis.read(buffer);
                String json = new String(buffer);
                // A parse failure throws before this assignment, so mList and the grid keep their
                // earlier content.
                mList = new JSONArray(json);

                JSONArray finalNewsJson = new JSONArray();
                finalNewsJson = mList;

                // The adapter update is posted even though onCreateView calls this on the main
                // thread, so it runs after view creation finishes.
                Handler handler = new Handler(Looper.getMainLooper());

                JSONArray finalFinalNewsJson = finalNewsJson;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAdatper.setArrayData(finalFinalNewsJson);
                    }
                });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                FileStorageHelper.closeQuietly(fis);
            }
        }
    }

    //刷新视频列表
    public void refreshVideoFromNetwork(){
        if (mList==null){
            return;
        }
        // Failures are only logged, leaving the displayed rows unchanged.
        HTTPApi.getVideo(new HTTPApi.JsonCallback() {
            @Override
            public void onFailure(Call call, int code, String errorMessage) {
                Log.e("Header",errorMessage);
            }

            @Override
            public void onResponse(Call call, JSONObject responseJson) throws IOException {
                String path = JSONPathManager.getFilesDir() + "json/video.json";

                try {
                    // A response without "data" throws JSONException before the cache is touched.
                    // Otherwise the array overwrites json/video.json for the next start.
                    JSONArray jsonArray = responseJson.getJSONArray("data");

                    String fileJson = jsonArray.toString();

                    File file = new File(path);
                    FileOutputStream fos  = new FileOutputStream(file);
                    fos.write(fileJson.getBytes());
                    fos.close();

                    mList = jsonArray;

                    JSONArray finalNewsJson = new JSONArray();
                    // With 8 items, indexes 0 to 5 are copied into a new array. With fewer than 6,
                    // the fetched array itself is displayed.
                    if (mList.length()>=showItemCount){
                        for (int i = 0 ; i<showItemCount ; i++){
                            finalNewsJson.put(mList.getJSONObject(i));
                        }
                    }else {
                        finalNewsJson = mList;
                    }
                    Handler handler = new Handler(Looper.getMainLooper());

                    JSONArray finalFinalNewsJson = finalNewsJson;
                    // Switches to the main looper before touching the adapter, since HTTPApi
                    // decides which thread this callback runs on.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdatper.setArrayData(finalFinalNewsJson);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    //注册网络监听
    public void registerReceiver(Context context){
        // The context passed here must be the one used for unregistering in onDestroyView, which
        // is getContext().
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }
}
