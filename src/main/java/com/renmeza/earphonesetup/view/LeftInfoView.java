/*
 * Draws a filled circle centred in the view with a centred "L" on it. The circle is green while
 * the view is marked online and grey otherwise, and setOnLine switches the colour and redraws.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LeftInfoView extends View {
    private Paint mPaint, mTextPaint;
    private boolean onLine;

    public LeftInfoView(Context context) {
        super(context);
        initView();
    }

    public LeftInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LeftInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public LeftInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        mPaint = new Paint();
        mPaint.setColor(0xffD7D6D6);
        mPaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setColor(0xfff7f8fc);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        // This size only lasts until the first onDraw, which sets it from the view width.
        mTextPaint.setTextSize(32);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth(), height = getHeight();
        int min = Math.min(width, height);
        mTextPaint.setTextSize(width / 2);
        Paint.FontMetricsInt fontMetrics = mTextPaint.getFontMetricsInt();
        // Centres the font box vertically. Example: height 100, top -30 and bottom 8 give (100 - 8
        // - 30) / 2 + 30 = 61, so the text spans y 31 to 69, around y 50.
        int baseline = (height - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;
        // The radius is half the smaller side, so the circle fits even in a view that is not
        // square.
        canvas.drawCircle(width / 2, height / 2, min / 2, mPaint);
        canvas.drawText("L", (width / 2), baseline, mTextPaint);
    }


    public boolean isOnLine() {
        return onLine;
    }

    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
        if (this.onLine) {
            this.mPaint.setColor(0xff6ed200);
        } else {
            this.mPaint.setColor(0xffD7D6D6);
        }
        this.postInvalidate();
    }
}
