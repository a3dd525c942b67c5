/*
 * Both touch entry points are gated by one flag set from outside. While the flag is false, the
 * view neither intercepts nor handles touches, so every event reaches the children.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be switched off, e.g. while a child (the EQ curve) is dragged.
 */
public class MyScrollView extends ScrollView {
    /**
     * Starts true, so the view scrolls normally until setCanMove(false) is called. Nothing here
     * sets it back.
     */
    private boolean canMove = true;

    public MyScrollView(Context context) {
        super(context);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Short-circuit: when canMove is false the parent's intercept is never called, so a drag
        // inside a child is not taken over.
        return canMove && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canMove && super.onTouchEvent(ev);
    }
}
