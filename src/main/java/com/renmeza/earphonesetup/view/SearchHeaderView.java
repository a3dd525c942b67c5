/*
 * Inflates the device-search header, keeps a radar image spinning by restarting its animation from
 * the finish callback, and lists found devices as rows under it. Callers pass each scan result to
 * addDeviceInfo, which adds a row only for a device not already in foundDeviceList, so the list
 * and the row layout stay in step. checkList runs the same membership test without changing
 * anything. Rows are never removed here, so foundDeviceList is the record of every device shown.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.AnimationManager;
import com.renmeza.earphonesetup.model.Devicebind;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SearchHeaderView extends LinearLayout {

    private Context mContext;

    private LinearLayout foundDeviceLayout;
    private AnimationManager animationManager;
    private ImageView leidaImageView;
    //已经扫描到的所有设备信息
    private ArrayList<Devicebind> foundDeviceList;

    public SearchHeaderView(Context context) {
        super(context);
        initView(context);
    }

    public SearchHeaderView(Context context, AttributeSet set) {
        super(context, set);
        initView(context);
    }

    public SearchHeaderView(Context context, AttributeSet set, int defStyleAttrs) {
        super(context, set, defStyleAttrs);
        initView(context);
    }

    public SearchHeaderView(Context context, AttributeSet set, int defStyleAttrs, int defStyle) {
        super(context, set, defStyleAttrs, defStyle);
        initView(context);
    }

    /**
     * All four constructors run this. It inflates the layout into this view itself, so the ids
     * below are looked up among the new children, and the animation starts as soon as the view is
     * constructed.
     */
    private void initView(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.header_search_device, this);
        animationManager = new AnimationManager(mContext);
        foundDeviceList = new ArrayList<>();
        leidaImageView = (ImageView) this.findViewById(R.id.leida_img);
        foundDeviceLayout = (LinearLayout) this.findViewById(R.id.search_result_layout);
        //启动雷达动画
        startLeidaAnimation();
    }

    //启动雷达动画
    private void startLeidaAnimation() {
        Log.e("animation", "动画启动中");
        // The finish listener calls this method again, so the rotation repeats each time
        // AnimationManager reports that a run has finished.
        animationManager.simpleAnimation(leidaImageView, R.anim.view_leida_rotate, new AnimationManager.AnimationFinishListener() {
            @Override
            public void onAnimationFinish(View view) {
                startLeidaAnimation();
            }
        });
    }

    /**
     * 添加设备信息到列表中
     * @param devicebind        设备信息
     */
    public void addDeviceInfo(Devicebind devicebind, String stepID) {
        // ArrayList.contains compares with Devicebind's equals, so a device reported again as an
        // equal object adds no second row.
        if (!foundDeviceList.contains(devicebind)) {
            foundDeviceList.add(devicebind);
            // The row gets this header's context and the stepID, which it later puts into the
            // intent it launches.
            SearchResultItemView itemView = new SearchResultItemView(mContext, devicebind, stepID);
            foundDeviceLayout.addView(itemView);
        }
    }

    /**
     * 检测设备列表中是否已有对应的设备
     * @param devicebind        设备信息
     */
    public boolean checkList(Devicebind devicebind) {
        return foundDeviceList.contains(devicebind);
    }



    /**
     * Holds the header only through a weak reference, so a queued message does not keep the view
     * alive; the get() in handleMessage returns null once the view has been collected.
     */
    static class MyHandler extends Handler {
        //弱引用
        private WeakReference<SearchHeaderView> weakReference;
        //构造方法
        MyHandler(SearchHeaderView searchHeaderView) {
            this.weakReference = new WeakReference<>(searchHeaderView);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            SearchHeaderView searchHeaderView = weakReference.get();
        }
    }
}
