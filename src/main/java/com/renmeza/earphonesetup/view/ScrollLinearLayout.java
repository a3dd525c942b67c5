/*
 * A horizontal carousel over this layout's children, moved one page at a time by scrollX through a
 * Scroller, where one page is SCREEN_WIDTH*0.8 + 30 pixels. curShow runs from 1 to childCount-2;
 * wrapping past either end jumps to the page beside the opposite end and animates one step.
 * Message 14 on mHandler turns a page every 5 seconds while isPlay is set; touches, attach and
 * detach, onResume and onPause, and EventBus codes 0x10 and 0x11 stop or restart that timer. A
 * horizontal drag beyond the touch slop is taken from the children, and on release a move of more
 * than 30 pixels turns the page.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.model.EventBusMessage;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScrollLinearLayout extends LinearLayout {
    private Scroller mScroller;
    private float mXLastMove;// 上次触发ACTION_MOVE事件时的屏幕坐标
    private float mXMove;// 当前触发ACTION_MOVE事件时的屏幕坐标
    private float mXDown;// 手指按下时的屏幕坐标
    private int mTouchSlop;// 判断为拖动的最小移动像素数

    private Context mContext;
    private final int DelayTime = 5000;
    /**
     * Index of the page shown; the scroll offset for page n is n page widths.
     */
    private int curShow = 0;
    Handler mHandler = new MyHandler(this);
    private boolean isPlay;

    public ScrollLinearLayout(Context context) {
        super(context);
        initView(context);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ScrollLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }
    private void initView(Context context) {
        mContext = context;
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(ViewConfiguration.get(context));
        autoPlay();
        // Starts on page 1: scrolls from 0 to one page width, for example 830 pixels when
        // SCREEN_WIDTH is 1000.
        curShow = 1;
        mScroller.startScroll(0,0,(int)(BaseActivity.SCREEN_WIDTH*0.8)+30,0);
    }
    private void autoPlay(){
        // Removing before sending keeps at most one pending turn from this path.
        isPlay = true;
        mHandler.removeMessages(14);
        mHandler.sendEmptyMessageDelayed(14,DelayTime);
    }
    private void stopPlay(){
        mHandler.removeMessages(14);
        isPlay = false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Guarded because attach can repeat for the same view and EventBus rejects a second
        // registration.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        Log.e("ScrollVIew","onAttachedToWindow");
        autoPlay();
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMessage(EventBusMessage messageEvent){
        int code = messageEvent.getCode();
        // 0x10 pauses and 0x11 resumes auto-play; other codes are ignored.
        switch (code){
            case 0x10:
                stopPlay();
                break;
            case 0x11:
                autoPlay();
                break;

        }
    }
    @Override
    protected void onDetachedFromWindow() {
        Log.e("ScrollVIew","onDetachedFromWindow");
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
        stopPlay();
    }

    public void onResume() {
        autoPlay();
    }

    public void onPause() {
        stopPlay();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.e("ScrollLinear","========$$$$$$$$$"+ev.getAction()+"$$$$$$$$$==========");
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                mXDown = ev.getRawX();
                mXLastMove = mXDown;
                isMove = false;
                // A touch pauses the timer; dispatchTouchEvent rearms it when the gesture ends.
                mHandler.removeMessages(14);
                break;
            case MotionEvent.ACTION_MOVE:
                mXMove = ev.getRawX();
                float diff = Math.abs(mXMove - mXDown);
                mXLastMove = mXMove;

                // Once past the slop, isMove stays true until the next down, so the rest of the
                // gesture comes to onTouchEvent.
                if (diff > mTouchSlop){ //判断是否拦截这个事件
                    Log.e("ScrollLinear","xMove="+ mXMove);
                    isMove =true;
                }
                return isMove;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Log.e("ScrollLinear","========<<<<"+ev.getAction()+">>>>>>==========");
        boolean handled = super.dispatchTouchEvent(ev);
        int action = ev.getActionMasked();
        // Runs after children have handled the event, so a finished gesture, or a down that no
        // child took, restarts the full 5-second wait while auto-play is on.
        if (isPlay && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || (action == MotionEvent.ACTION_DOWN && !handled))) {
            mHandler.removeMessages(14);
            mHandler.sendEmptyMessageDelayed(14,DelayTime);
        }
        return handled;
    }

    boolean isMove = false;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("ScrollLinear","========\\\\\\\\"+event.getAction()+"/////==========");
        switch (event.getAction()){
            case MotionEvent.ACTION_MOVE:
                mXMove = event.getRawX();
                mXLastMove = mXMove;
                break;
            case MotionEvent.ACTION_UP:
                mHandler.sendEmptyMessageDelayed(14,5000);
                Log.e("ScrollLinear","up======");
                float upX =event.getRawX();
                // Distance is measured from the down point, so a 30-pixel move in either direction
                // turns the page.
                if(upX - mXDown> 30){//向右滑动，显示上一张
                    curShow --;
                    if(curShow<1){ //第一张
                        // Going back from page 1 with 5 children sets curShow to 3 and scrolls
                        // from 4 page widths back to 3.
                        curShow = getChildCount()-2;
                        Log.e("ScrollLinear","first view");
                        mScroller.startScroll(((int)(BaseActivity.SCREEN_WIDTH*0.8)+30)*(getChildCount()-1),0,-((int)(BaseActivity.SCREEN_WIDTH*0.8)+30),0);
                    }else {
                        mScroller.startScroll((curShow+1)*((int)(BaseActivity.SCREEN_WIDTH*0.8)+30),0,-((int)(BaseActivity.SCREEN_WIDTH*0.8)+30),0);
                    }
                }else if(upX - mXDown< -30){//向左滑动，显示下一张
                    curShow ++;
                    // With 5 children, going past page 3 returns to page 1 by animating from 0.
                    if(curShow>getChildCount()-2){//跳转到第一张
                        curShow = 1;
                        mScroller.startScroll(0,0,(int)(BaseActivity.SCREEN_WIDTH*0.8)+30,0);
                    }else {
                        // Animates from page curShow-1 to curShow; with an 830-pixel page, page 2
                        // runs from 830 to 1660.
                        mScroller.startScroll((curShow-1)*((int)(BaseActivity.SCREEN_WIDTH*0.8)+30),0,(int)(BaseActivity.SCREEN_WIDTH*0.8)+30,0);
                    }
                }
                invalidate();
                break;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        // Called during each redraw; every step moves scrollX and requests another redraw until
        // the Scroller finishes.
        if(mScroller.computeScrollOffset()){
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            invalidate();
        }
    }

    private class MyHandler extends Handler{
        private WeakReference<ScrollLinearLayout> scrollLinearLayoutWeakReference;

        public MyHandler(ScrollLinearLayout scrollLinearLayout) {
            scrollLinearLayoutWeakReference = new WeakReference<ScrollLinearLayout>(scrollLinearLayout);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Same advance as a left swipe, then rearms itself only while isPlay is set, so
            // stopPlay ends the cycle.
            if(msg.what == 14){  //循环滚动
                curShow ++;
                if(curShow>getChildCount()-2){//跳转到第一张
                    curShow = 1;
                    mScroller.startScroll(0,0,(int)(BaseActivity.SCREEN_WIDTH*0.8)+30,0);
                }else {
                    mScroller.startScroll((curShow-1)*((int)(BaseActivity.SCREEN_WIDTH*0.8)+30),0,(int)(BaseActivity.SCREEN_WIDTH*0.8)+30,0);
                }
                invalidate();
                if(isPlay){
                    mHandler.removeMessages(14);
                    mHandler.sendEmptyMessageDelayed(14,DelayTime);
                }
            }
        }
    }
}
