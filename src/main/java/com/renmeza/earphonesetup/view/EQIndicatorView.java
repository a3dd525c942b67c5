/*
 * Draws a marker bitmap centered on an x position pushed in through setXValue, which
 * EQHorizontalScrollView sets to the selected item's on-screen center. Within half an item width
 * beyond a 50-pixel inset from either edge, the marker is pinned to that inset; farther out it is
 * not drawn.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build.VERSION_CODES;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.renmeza.earphonesetup.R;

public class EQIndicatorView extends View {
    protected Context mContext;
    private Bitmap image;

    public EQIndicatorView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public EQIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public EQIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    public EQIndicatorView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initView();
    }

    protected Paint bgPaint;


    protected void initView() {
        bgPaint = new Paint();
        int gradeActive = 0xf0d5d5d5;
        bgPaint.setColor(gradeActive);
        bgPaint.setTextAlign(Paint.Align.CENTER);
        bgPaint.setTextSize(30);
        bgPaint.setStrokeWidth(1);

        // Decoded once per view; bgPaint's 0xf0 alpha is applied when the bitmap is drawn.
        image = BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.pic_flage_eqview);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
    }



    /**
     * Example with width 1080: itemWidth = (int)(308.57 - 24) = 284, so a left in (-92, 50) is
     * drawn at 50, a left in (980, 1122) is drawn at 980, any other left below 50 or above 980 is
     * not drawn, and 50 to 980 inclusive is drawn where it is.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int left = xValue - image.getWidth() / 2;
        int min = 50;
        int itemWidth = (int)(getWidth() / 3.5 - 24);
        if (left < min  && left  > min - itemWidth / 2) {
            canvas.drawBitmap(image, min, 0, bgPaint);
        } else if (left > getWidth() - 2 * min && left < getWidth() - 2 * min + itemWidth / 2) {
            canvas.drawBitmap(image, getWidth() - 2 * min, 0, bgPaint);
        } else if (left < min || left > getWidth() - 2 * min) {

        } else {
            canvas.drawBitmap(image, left, 0, bgPaint);
        }
    }

    private int xValue;

    /**
     * postInvalidate only queues a redraw, so this may be called from animator callbacks or from
     * threads other than the UI thread.
     */
    public void setXValue(int xValue) {
        this.xValue = xValue;
        postInvalidate();
    }
}
