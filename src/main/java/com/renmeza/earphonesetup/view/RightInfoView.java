/*
 * Draws a filled circle with a centered "R"; setOnLine switches the circle between green and gray.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class RightInfoView extends View {

    private boolean onLine;
    private Paint mPaint;
    private Paint mTextPaint;



    public RightInfoView(Context context) {
        super(context);
        initView();
    }

    public RightInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RightInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public RightInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }
    private void initView(){
        mPaint = new Paint();
        // This gray matches the offline color in setOnLine, so a new view starts offline.
        mPaint.setColor(0xffd7d6d6);
        mPaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setColor(0xfff7f8fc);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(32);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The smaller side is the diameter, so the circle fits in both directions.
        int radius = height;
        if(width<height){ //宽度更窄
            radius =width;
        }
        // Text size follows the width, overriding the 32 set in initView.
        mTextPaint.setTextSize(width/2);
        Paint.FontMetricsInt fontMetricsInt = mTextPaint.getFontMetricsInt();
        // Centers the glyph box vertically: height 100, top -30, bottom 8 gives (100 - 8 - 30)/2 +
        // 30 = 61.
        int baseY = (int) ((height - fontMetricsInt.bottom + fontMetricsInt.top)/2
                - fontMetricsInt.top);
        canvas.drawCircle(width/2,height/2,radius/2,mPaint);
        canvas.drawText("R",width/2,baseY,mTextPaint);

    }

    public boolean isOnLine() {
        return onLine;
    }

    /**
     * Only the fill color changes; postInvalidate lets this be called off the UI thread.
     */
    public void setOnLine(boolean onLine) {
        this.onLine = onLine;
        if(onLine){
            mPaint.setColor(0xff6ed200);
        }else {
            mPaint.setColor(0xffd7d6d6);
        }
        postInvalidate();
    }
}
