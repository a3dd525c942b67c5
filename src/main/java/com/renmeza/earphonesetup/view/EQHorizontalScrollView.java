/*
 * Keeps a horizontally scrolling list of EQ items animated so that a chosen item ends up centered,
 * and moves a linked EQIndicatorView to follow it. showItem turns an item index into the item's
 * center x in content coordinates, stores it in curSelect, and animates the scroll offset so that
 * center lands mid-screen. Each animation frame calls scrollTo, which reaches onScrollChanged, and
 * that passes curSelect minus the current offset to the indicator. The end and cancel callbacks
 * repeat that step from the final offset, so the indicator rests where the scroll actually
 * stopped.
 */
package com.renmeza.earphonesetup.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.HorizontalScrollView;

import com.renmeza.base.BaseActivity;

/**
 * 水平方向滚动、带动画的EQ列表
 */

public class EQHorizontalScrollView extends HorizontalScrollView {

    private int itemCount = 7;
    /**
     * Center x of the selected item in content coordinates, set by showItem; subtracting the
     * scroll offset gives its on-screen x.
     */
    private int curSelect;
    private EQIndicatorView indicatorView;

    public EQHorizontalScrollView(Context context) {
        super(context);
    }

    public EQHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EQHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EQHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public EQIndicatorView getIndicatorView() {
        return indicatorView;
    }

    public void setIndicatorView(EQIndicatorView indicatorView) {
        this.indicatorView = indicatorView;
    }

    /**
     * Runs for every scroll change, from user drags and from animation frames alike, so the
     * indicator stays over the selected item.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int value = this.curSelect - l;
        if (this.indicatorView != null) {
            this.indicatorView.setXValue(value);
        }
    }

    /**
     * Held so that a new showItem can cancel a scroll animation that is still running.
     */
    private ValueAnimator animatorRectToRound;



    /**
     * 显示指定的item
     *
     * @param position item的索引，从0开始
     */
    public void showItem(int position) {
        // A position of 0xff is shown as the first item.
        if (position == 0xff) {
            position = 0;
        }

        // 一项的长度 = 屏幕宽度的1/3.5 +左右间隔
        int itemWidth = (int)(BaseActivity.SCREEN_WIDTH / 3.5 + 24);

        // 获取到一项的中心点的位置
        int x = (position * itemWidth + itemWidth / 2 ) + 18;

        // 中心的X - 屏幕一半
        int toX = x - BaseActivity.SCREEN_WIDTH / 2;

        // Example with SCREEN_WIDTH 1080 and position 2: itemWidth = (int)(308.57 + 24) = 332, x =
        // 664 + 166 + 18 = 848, toX = 848 - 540 = 308, so at offset 308 the indicator gets 848 -
        // 308 = 540, the screen middle.
        curSelect = x;

        startAnimation(toX);
    }


    /**
     * 开始动画
     *
     * @param value value
     */
    private void startAnimation(int value) {
        // Cancelling fires onAnimationCancel, which syncs the indicator to the offset reached so
        // far; the new animation then starts from getScrollX().
        if (animatorRectToRound != null && animatorRectToRound.isRunning()) {
            animatorRectToRound.cancel();
            animatorRectToRound = null;
        }

        Log.e("EQHorizontalScrollView", value + ", " + getScrollX());
        animatorRectToRound = ValueAnimator.ofInt(getScrollX(), value);
        animatorRectToRound.setDuration(200);
        animatorRectToRound.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            // Uses getScrollX() rather than the target, so the indicator matches the offset the
            // view actually settled at.
            @Override
            public void onAnimationEnd(Animator animator) {
                    if (indicatorView != null) {
                        indicatorView.setXValue(curSelect - getScrollX());
                    }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if (indicatorView != null) {
                    indicatorView.setXValue(curSelect - getScrollX());
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animatorRectToRound.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                Log.e("AnimatedValue", "" + (Integer)animator.getAnimatedValue());
                int value = (Integer) animator.getAnimatedValue();
                // scrollTo leads to onScrollChanged, which moves the indicator on every frame.
                scrollTo(value, 0);
            }
        });
        animatorRectToRound.start();
    }

    public int getItemCount() {
        return itemCount;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }
}
