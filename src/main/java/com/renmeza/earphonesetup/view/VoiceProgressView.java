/*
 * Draws a horizontal progress track near the bottom of the view and prints the percentage above
 * the filled end. setProgressValue stores a value on a 0–100 scale and posts an invalidate, and
 * onDraw reads it back to size the filled line. The value is not clamped, so numbers outside 0–100
 * put the filled end and the label beyond the track ends.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.renmeza.earphonesetup.R;
import com.renmeza.utils.DensityUtil;

public class VoiceProgressView extends View {

    private Context mContext;
    
    /**
     * The background and progress paints share a 10dp width and round caps, so the filled line
     * sits exactly over the track. The text paint is centre-aligned, so the label is centred on
     * the filled end.
     */
    private Paint mBGPaint, mProgressPaint, mTextPaint;
    
    private float mProgressValue = 0f;

    public VoiceProgressView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public VoiceProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public VoiceProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    public VoiceProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        init();
    }
    
    /**
     * 初始化
     */
    private void init() {
        mBGPaint = new Paint();
        mBGPaint.setColor(0x1107C78F);
        mBGPaint.setStrokeWidth(DensityUtil.dip2px(mContext, 10));
        mBGPaint.setStrokeCap(Paint.Cap.ROUND);
        mBGPaint.setAntiAlias(true);

        mProgressPaint = new Paint();
        mProgressPaint.setColor(mContext.getColor(R.color.colorAccent));
        mProgressPaint.setStrokeWidth(DensityUtil.dip2px(mContext, 10));
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setAntiAlias(true);

        mTextPaint = new Paint();
        mTextPaint.setColor(mContext.getColor(R.color.color_primary));
        // The text size 25 is in raw pixels, while the stroke widths are converted from dp.
        mTextPaint.setTextSize(25f);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track runs from x=35 to width-35, inset 35px on each side, 10dp above the bottom
        // edge.
        canvas.drawLine(35f, getHeight() - DensityUtil.dip2px(mContext, 10), getWidth() - 35, getHeight() - DensityUtil.dip2px(mContext, 10), mBGPaint);
        // The filled end is at 35 + (width-70)*progress/100. For example, width 670 and progress
        // 50 give 35 + 600*0.5 = 335, the middle of the track.
        canvas.drawLine(35f, getHeight() - DensityUtil.dip2px(mContext, 10),(getWidth() - 70) * getProgressValue() / 100 + 35, getHeight() - DensityUtil.dip2px(mContext, 10), mProgressPaint);
        // The label is drawn 25dp above the bottom at the same x as the filled end. The float is
        // concatenated as text, so 50 prints as "50.0%".
        canvas.drawText(getProgressValue() + "%", (getWidth() - 70) * getProgressValue() / 100 + 35, getHeight() - DensityUtil.dip2px(mContext, 25), mTextPaint);
        super.onDraw(canvas);
    }

    public float getProgressValue() {
        return mProgressValue;
    }

    public void setProgressValue(float progressValue) {
        // postInvalidate may be called from any thread; the redraw then happens later on the UI
        // thread.
        this.mProgressValue = progressValue;
        this.postInvalidate();
    }
}
