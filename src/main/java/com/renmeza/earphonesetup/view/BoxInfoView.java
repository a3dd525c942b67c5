/*
 * Draws the case's online state as a filled circle with a lighter rounded rectangle centred inside
 * it. setOnLine recolours the circle's paint and asks for a redraw. onDraw sizes both shapes from
 * the shorter side of the view.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Charging-box marker beside LeftInfoView and RightInfoView: a circle, green when online and grey
 * otherwise, with a small case shape inside.
 */
public class BoxInfoView extends View {
    private Paint mPaint, mShapePaint;
    private boolean onLine;
    private final RectF mRect = new RectF();

    public BoxInfoView(Context context) {
        super(context);
        initView();
    }

    public BoxInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BoxInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public BoxInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    /**
     * The circle starts grey, the same as offline, so a new view looks offline until
     * setOnLine(true) is called.
     */
    private void initView() {
        mPaint = new Paint();
        mPaint.setColor(0xffD7D6D6);
        mPaint.setAntiAlias(true);

        mShapePaint = new Paint();
        mShapePaint.setColor(0xfff7f8fc);
        mShapePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth(), height = getHeight();
        // For a 120x80 view, min is 80, which gives a circle of radius 40 at (60,40). The case is
        // then 40 by about 26.7, with corners of about 6.7.
        int min = Math.min(width, height);
        canvas.drawCircle(width / 2, height / 2, min / 2, mPaint);
        // The case is half the circle wide and a third of it high, centred.
        mRect.set(width / 2f - min / 4f, height / 2f - min / 6f, width / 2f + min / 4f, height / 2f + min / 6f);
        canvas.drawRoundRect(mRect, min / 12f, min / 12f, mShapePaint);
    }

    public boolean isOnLine() {
        return onLine;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
        if (onLine) {
            mPaint.setColor(0xff6ed200);
        } else {
            mPaint.setColor(0xffD7D6D6);
        }
        // postInvalidate, unlike invalidate, may be called off the UI thread, so setOnLine may be
        // called from any thread.
        postInvalidate();
    }
}
