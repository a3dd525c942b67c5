/*
 * Builds a header with a "more" link that opens MoreVideoActivity and a cover-flow ViewPager of
 * news pages that loops and advances on its own. On construction it fetches the news list on a
 * pool thread. A successful response is cached to json/news.json; a failure, or a reply without a
 * data array, falls back to that file. refreshNew runs on the main looper: it saves the first
 * entry, posts a refresh event and rebuilds the pages with two copies at each end. The page-change
 * listener and MyHandler jump between copies and real pages without animation, and message 29
 * advances one page every 10 seconds, pausing while the user drags.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.JSONPathManager;
import com.renmeza.earphonesetup.model.EventBusMessage;
import com.renmeza.earphonesetup.ui.content.MoreVideoActivity;
import com.renmeza.earphonesetup.utils.HTTPApi;
import com.renmeza.manager.ThreadPoolManager;
import com.renmeza.utils.SPManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;

import me.crosswall.lib.coverflow.CoverFlow;
import me.crosswall.lib.coverflow.core.PageItemClickListener;
import me.crosswall.lib.coverflow.core.PagerContainer;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentHeaderView extends LinearLayout {
    private PagerContainer container;
    private ViewPager pager;

    private static final int startNew = 0;
    /**
     * Pages in adapter order for n entries: copies of entries n-2 and n-1, then entries 0..n-1 at
     * indices 2..n+1, then copies of entries 0 and 1, for n+4 pages in all.
     */
    private ArrayList<NewView> newViews;

    private Context mContext;

    /**
     * Owns message 29, the auto-scroll tick; the page-change listener keeps its own MyHandler for
     * message 28.
     */
    private MyHandler autoScrollHandler;

    private TextView videoMoreText;

    public ContentHeaderView(Context context) {
        super(context);
        this.initView(context);
    }

    public ContentHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public ContentHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    public ContentHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.header_content, this);

        videoMoreText = findViewById(R.id.more_btn);
        videoMoreText.setOnClickListener(view -> {
            context.startActivity(new Intent(context, MoreVideoActivity.class));
        });

        autoScrollHandler = new MyHandler(this);

        // The request runs on a pool thread, and each result reaches the views only through a post
        // to the main looper.
        ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                refreshNewsFromNetwork();
            }
        });

        newViews = new ArrayList<NewView>();

        container = (PagerContainer) findViewById(R.id.pager_container);
        pager = container.getViewPager();

        // 设置点击事件监听器
        container.setPageItemClickListener(new PageItemClickListener() {
            public void onItemClick(View view, int position) {
                Toast.makeText(context, "position:" + position, Toast.LENGTH_SHORT).show();
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int index = 0;
            private long lastTime = 0;

            // This is a separate handler from autoScrollHandler, so removeMessages(28) here
            // cancels only this listener's pending jumps.
            private MyHandler handler = new MyHandler(ContentHeaderView.this);

            @Override
            public void onPageSelected(int position) {
                Log.e("setCurrentItem", "position =" + position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 滑到前置的副本页时，稍后跳回末尾对应的真实页，实现循环
                if (position == 1) {
                    long curDateTime = new Date().getTime();
                    Log.e("setCurrentItem",
                            "onPageScrolled position = " + position + ", positionOffset=" + positionOffset + ", " +
                                    "positionOffsetPixels=" + positionOffsetPixels + ", curDateTime - lastTime = " + (curDateTime - lastTime));
                    // Callbacks at position 1 that come less than 50 ms apart drop the earlier
                    // pending jump, so the jump to the real last page (index size-3) happens about
                    // 100 ms after they stop. With 5 entries, position 1 holds a copy of entry 4,
                    // and the jump goes to index 6, the real entry 4.
                    if (curDateTime - lastTime < 50) {
                        handler.removeMessages(28);
                    }
                    lastTime = curDateTime;
                    handler.sendEmptyMessageDelayed(28, 100);
                } else {
                    // Reaching index size-2, the copy of entry 0, jumps at once to index 2, the
                    // real entry 0; with 5 entries that is from 7 to 2.
                    if (position == newViews.size() - 2) {
                        pager.setCurrentItem(2, false);
                    }
                    // Any other position cancels a pending jump, so leaving position 1 before the
                    // jump fires keeps the user on the page they moved to.
                    handler.removeMessages(28);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.e("setCurrentItem", "state =" + state);
                // State 1 is SCROLL_STATE_DRAGGING, and a drag cancels the pending auto-scroll;
                // state 2 is SCROLL_STATE_SETTLING, which replaces the pending tick with a fresh
                // one 10 seconds out.
                if (state == 1) {
                    autoScrollHandler.removeMessages(29);
                } else if (state == 2) {
                    autoScrollHandler.removeMessages(29);
                    autoScrollHandler.sendEmptyMessageDelayed(29, 10000);
                }
            }
        });

        // First auto-scroll tick; MyHandler re-posts message 29 after each tick.
        autoScrollHandler.sendEmptyMessageDelayed(29, 10000);
    }

    private void readNewFromFile() {
        String filePath = JSONPathManager.getFilesDir() + "json/news.json";
        File file = new File(filePath);
        if (file.exists()) {
            try (FileInputStream fis = new FileInputStream(file)) {
                byte[] arrByte = new byte[fis.available()];
                fis.read(arrByte);
                String jsonString = new String(arrByte);
                JSONArray jsonArray = new JSONArray(jsonString);

                // refreshNew changes views, so it is posted to the main looper rather than run on
                // the calling thread.
                Handler x = new Handler(Looper.getMainLooper());

                x.post(new Runnable() {
                    public void run() {
                        refreshNew(jsonArray);
                    }
                });

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void refreshNewsFromNetwork() {
        HTTPApi.getNews(new HTTPApi.JsonCallback() {
            @Override
            public void onFailure(Call call, int errno, String errMessage) {
                Log.e("Header", errMessage);
                // A failed request falls back to the cached copy; if no cache file exists,
                // refreshNew is not called.
                readNewFromFile();
            }

            @Override
            public void onResponse(Call call, final JSONObject object) throws IOException {
                String filePath = JSONPathManager.getFilesDir() + "json/news.json";
                try {
                    // The data array is written to the cache before it is shown, so a later failed
                    // request can still show this list.
                    final JSONArray jsonArray = object.getJSONArray("data");
                    String jsonText = jsonArray.toString();
                    File file = new File(filePath);
                    // An IOException from opening or writing the file leaves this method, as its
                    // signature allows, and refreshNew is not called for this response.
                    FileOutputStream fos = new FileOutputStream(file);
                    fos.write(jsonText.getBytes());
                    fos.close();

                    Handler x = new Handler(Looper.getMainLooper());

                    x.post(new Runnable() {
                        public void run() {
                            refreshNew(jsonArray);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A response without a data array is handled like a failure and uses the
                    // cache.
                    readNewFromFile();
                }
            }
        });
    }

    /**
     * Needs at least two entries: with fewer, the out-of-range getJSONObject calls throw
     * JSONException, which is caught, so those copy pages are added without setJsonObject. A null
     * array changes nothing.
     */
    private void refreshNew(JSONArray jsonArray) {
        if (jsonArray != null) {
            // Stores the first entry's JSON text under the key lasNew, then posts
            // EVENT_ACTION_REFRESHNEW on the default EventBus.
            SPManager spManager = SPManager.getInstance();
            JSONObject firstNew = jsonArray.optJSONObject(0);
            if (firstNew != null) {
                spManager.setStringValueToSP("lasNew", firstNew.toString());
            }
            EventBusMessage message = new EventBusMessage(EventBusMessage.EVENT_ACTION_REFRESHNEW);
            EventBus.getDefault().post(message);

            // 首尾各加两个副本页，用于循环滚动
            newViews.clear();
            NewView view = new NewView(mContext);
            try {
                view.setJsonObject(jsonArray.getJSONObject(jsonArray.length() - 2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            newViews.add(view);

            view = new NewView(mContext);
            try {
                view.setJsonObject(jsonArray.getJSONObject(jsonArray.length() - 1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            newViews.add(view);
            for (int i = 0; i < jsonArray.length(); i++) {
                NewView newView = new NewView(mContext);
                try {
                    newView.setJsonObject(jsonArray.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                newViews.add(newView);
            }

            view = new NewView(mContext);
            try {
                view.setJsonObject(jsonArray.getJSONObject(0));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            newViews.add(view);

            view = new NewView(mContext);
            try {
                view.setJsonObject(jsonArray.getJSONObject(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            newViews.add(view);

            PagerAdapter pagerAdapter = new MyPagerAdapter();
            pager.setAdapter(pagerAdapter);
            pager.setClipChildren(false);
            pager.setOffscreenPageLimit(15);
            new CoverFlow.Builder()
                    .with(pager)
                    .scale(0.3f)
                    .pagerMargin(getResources().getDimensionPixelSize(R.dimen.pager_margin))
                    .spaceSize(0.0f)
                    .build();

            // Index 2 is the first real entry, just after the two leading copies.
            pager.setCurrentItem(2);
        }
    }

    /**
     * Holds the view through a WeakReference, so delayed messages waiting in the queue do not keep
     * a detached header alive; both message kinds do nothing once the view is collected.
     */
    static class MyHandler extends Handler {
        private WeakReference<ContentHeaderView> weakReference;

        MyHandler(ContentHeaderView contentHeaderView) {
            this.weakReference = new WeakReference<>(contentHeaderView);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            ContentHeaderView contentHeaderView = weakReference.get();
            if (msg.what == 28) {
                if (contentHeaderView != null) {
                    // Message 28 jumps without animation to index size-3, the real last entry.
                    contentHeaderView.pager.setCurrentItem(contentHeaderView.newViews.size() - 3, false);
                }
            } else if (msg.what == 29) {
                if (contentHeaderView != null) {
                    int index = contentHeaderView.pager.getCurrentItem();
                    // From the real last entry, index is reset to 1 so that the next line moves to
                    // index 2, the first real entry; from any other page it advances one page with
                    // animation. Each tick re-posts itself 10 seconds out.
                    if (index == contentHeaderView.newViews.size() - 3) {
                        index = 1;
                    }
                    contentHeaderView.pager.setCurrentItem(index + 1);
                    contentHeaderView.autoScrollHandler.sendEmptyMessageDelayed(29, 10000);
                }
            }
        }
    }

    /**
     * Pages are the NewView objects themselves, added in instantiateItem and removed in
     * destroyItem, so isViewFromObject is an identity check.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return newViews.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            NewView view = newViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
