/*
 * Shows a grid of video entries under a ContentContentHeaderView header. The grid is filled first
 * with four blank rows, then with the list cached in json/video.json, then with the first six
 * items fetched over the network, which are also written back to that cache. mList holds the
 * latest full list read or fetched, while the adapter holds what is displayed. Row clicks read the
 * adapter's array to open a web page or the video player. Resume and pause are posted on the
 * default EventBus, and a connectivity receiver is registered when the view is created and
 * unregistered in onDestroyView.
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
import com.renmeza.earphonesetup.view.ContentHeaderView;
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

public class ContentFragment extends Fragment {

    private HeaderGridView mListView;
    private View mView;

    private ContentAdapter mAdatper;

    private JSONArray mList;

    private ContentHeaderView headerView;

    /**
     * Upper bound on how many fetched items are shown: a fetched list of 10 displays 6, one of 4
     * displays all 4. The cached list read at startup is not cut to this size.
     */
    private int showItemCount = 6;

    /**
     * Registered for connectivity changes in onCreateView and unregistered in onDestroyView, so
     * the two calls must stay paired.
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

            // Four rows with every field set to an empty string give the grid items to draw before
            // cached or fetched data replaces them. They carry no URL or videoSrc keys, so
            // clicking them opens nothing.
            for (int i = 0 ; i< 4 ; i++){
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("title","");
                    jsonObject.put("readNum","");
                    jsonObject.put("imgUrl","");
                    jsonObject.put("guideName","");
                    jsonObject.put("helpName","");
                    jsonObject.put("description","");
                    jsonObject.put("coverUrl","");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mList.put(jsonObject);
            }

            // The placeholders go to the adapter at once. The cache read below posts its list to
            // the main looper, so it replaces them only after onCreateView returns. The network
            // result, when it comes, replaces whatever is shown then.
            mAdatper.setArrayData(mList);
            headerView = new ContentHeaderView(getContext());
            mListView.addHeaderView(headerView);
            mListView.setAdapter(mAdatper);
            //从本地数据列表
            readNewFromFile();
            //刷新网络数据列
            refreshVideoFromNetwork();
            registerReceiver(getContext());

            // Every handler looks up the row by position in the adapter's current array, so it
            // acts on whatever list is displayed at click time. A missing key makes getString
            // throw JSONException, which is caught and printed, and no screen opens.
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
                        // Rows without videoSrc are ignored. For the others, the whole row is also
                        // passed as text under "Json", so the player receives every field and not
                        // just the URL and title.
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

        // headerView is only set in onCreateView, so no resume event is posted until the view has
        // been built.
        if (headerView == null){
            return;
        }
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_MAIN_RESUME));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Posted even when no view was built, unlike the resume event.
        EventBus.getDefault().post(new EventBusMessage(EventBusMessage.EVENT_MAIN_PAUSE));
    }

    @Override
    public void onDestroyView() {
        // Undoes the registration made in onCreateView through the same context. Unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        getContext().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /**
     * Refreshes both the header's news and the video list. Before onCreateView has built the
     * header, the call does nothing.
     */
    public void refreshViewFromNetwork(){
        if (headerView!=null){
            headerView.refreshNewsFromNetwork();
            refreshVideoFromNetwork();
        }
    }


    //读取本地的视频缓存
    private void readNewFromFile(){
        // Reads the file that the network callback writes. If the file is absent, the placeholder
        // rows stay.
        String path = JSONPathManager.getFilesDir() + "json/video.json";

        File file = new File(path);

        if (file.exists()){
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(file);
                byte [] buffer = new byte[fis.available()];
                fis.read(buffer);
                String json = new String(buffer);
                // If parsing fails, the exception is thrown before this assignment, so mList and
                // the displayed rows keep their previous content.
                mList = new JSONArray(json);

                JSONArray finalNewsJson = new JSONArray();
                finalNewsJson = mList;

                // Posting to the main looper defers the adapter update even though onCreateView
                // calls this on the main thread.
                Handler handler = new Handler(Looper.getMainLooper());

                JSONArray finalFinalNewsJson = finalNewsJson;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The whole cached list is shown, without the showItemCount cut applied to
                        // fetched data.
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
        // mList is null only before onCreateView first runs, so an early call starts no request.
        if (mList==null){
            return;
        }
        // HTTPApi.getVideo calls back with the parsed response. Failures are only logged under the
        // tag Header, leaving the current rows in place.
        HTTPApi.getVideo(new HTTPApi.JsonCallback() {
            @Override
            public void onFailure(Call call, int code, String errorMessage) {
                Log.e("Header",errorMessage);
            }

            @Override
            public void onResponse(Call call, JSONObject responseJson) throws IOException {
                // The "data" array from the response overwrites json/video.json, so the next start
                // shows this list from cache. A response without "data" throws JSONException
                // before anything is written or shown.
                String path = JSONPathManager.getFilesDir() + "json/video.json";

                try {
                    JSONArray jsonArray = responseJson.getJSONArray("data");

                    String fileJson = jsonArray.toString();

                    File file = new File(path);
                    FileOutputStream fos  = new FileOutputStream(file);
                    fos.write(fileJson.getBytes());
                    fos.close();

                    // mList keeps the full fetched list while only a prefix of it is displayed.
                    mList = jsonArray;

                    JSONArray finalNewsJson = new JSONArray();
                    // With 10 items, the loop copies indexes 0 to 5 into a new array. With 4,
                    // fewer than 6, the fetched array object itself is shown.
                    if (mList.length()>=showItemCount){
                        for (int i = 0 ; i<showItemCount ; i++){
                            finalNewsJson.put(mList.getJSONObject(i));
                        }
                    }else {
                        finalNewsJson = mList;
                    }
                    // The adapter is updated on the main looper, because the thread this callback
                    // runs on is chosen by HTTPApi.
                    Handler handler = new Handler(Looper.getMainLooper());

                    JSONArray finalFinalNewsJson = finalNewsJson;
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
        // Listens for CONNECTIVITY_ACTION broadcasts. onDestroyView unregisters through
        // getContext(), so the context passed here has to be that same one.
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(receiver, intentFilter);
    }
}
