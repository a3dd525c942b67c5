/*
 * Custom battery icon: a rounded outline with a terminal line on the right, an inner bar filled in
 * proportion to a 0 to 100 level, and an optional charging bolt in the middle. setBatteryValue
 * picks the outline and fill colour from the level and requests a redraw. setChanage keeps
 * charging on only while the level is 1 to 100, and setOffLine resets both. onDraw uses the
 * offline paint whenever the stored level is exactly 0.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.renmeza.earphonesetup.R;

public class BatteryImageView extends View {
    /**
     * Outline paint for the online state. It shares its colour with mFillPaint, and
     * setBatteryValue recolours both.
     */
    private Paint mPaint;
    private Paint mFillPaint;
    private Paint mChangePaint;
    private Paint mOffLinePaint;
    private int batteryValue;
    private Context mContext;
    private boolean isChanage;

    public int getBatteryValue() {
        return batteryValue;
    }

    public void setBatteryValue(int batteryValue) {
        this.batteryValue = batteryValue;
        // Levels 1 to 10 use the low colour, 11 to 20 the mid colour and 21 to 100 the full
        // colour. Any other level (0, negative or above 100) takes a fixed colour and drops
        // charging.
        if (batteryValue > 0 && batteryValue <= 100) {
            if (batteryValue <= 10) {
                mPaint.setColor(mContext.getColor(R.color.lowBattery));
                mFillPaint.setColor(mContext.getColor(R.color.lowBattery));
            } else if (batteryValue <= 20) {
                mPaint.setColor(mContext.getColor(R.color.midBattery));
                mFillPaint.setColor(mContext.getColor(R.color.midBattery));
            } else {
                mPaint.setColor(mContext.getColor(R.color.fullBattery));
                mFillPaint.setColor(mContext.getColor(R.color.fullBattery));
            }
        } else {
            mPaint.setColor(0xffe2e2e2);
            mFillPaint.setColor(0xffe2e2e2);
            isChanage = false;
        }

        // The bolt colour switches at 60, from one fixed colour below it to another at 60 and
        // above, regardless of the range check above.
        if (batteryValue < 60) {
            mChangePaint.setColor(0xffa0a0a0);
        } else
            mChangePaint.setColor(0xffffffff);
        // postInvalidate() lets this setter be called off the UI thread.
        postInvalidate();
    }

    public BatteryImageView(Context context) {
        super(context);
        initView(context);
    }

    public BatteryImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BatteryImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BatteryImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Any non-zero level, even one outside 1 to 100, draws the online outline with mPaint.
        if (batteryValue != 0) {
            canvas.drawRoundRect(3, 3, getWidth() - 10, getHeight() - 3, 5, 5, mPaint);
            canvas.drawLine(getWidth() - 4, 10, getWidth() - 4, getHeight() - 10, mPaint);
            // Fill width scales the inner span by the level using integer math. For a width of 63
            // the span is 40, so level 50 fills x 8 to 28 and level 100 fills 8 to 48.
            canvas.drawRoundRect(8, 8, (getWidth() - 23) * (batteryValue) / 100 + 8,
                    getHeight() - 8, 2, 2, mFillPaint);
        } else {
            canvas.drawRoundRect(3, 3, getWidth() - 10, getHeight() - 3, 5, 5, mOffLinePaint);
            canvas.drawLine(getWidth() - 4, 10, getWidth() - 4, getHeight() - 10, mOffLinePaint);
        }
        if (isChanage) {
            android.graphics.Path p = new Path();
            // The bolt is a six-point polygon centred on x = (width - 6) / 2, running from 9 px
            // below the top to 9 px above the bottom.
            p.moveTo((getWidth() - 6) / 2 + 5, 9);//此点为多边形的起点
            p.lineTo((getWidth() - 6) / 2 - 5, getHeight() / 2 + 1);
            p.lineTo((getWidth() - 6) / 2 - 1, getHeight() / 2 + 1);
            p.lineTo((getWidth() - 6) / 2 - 5, getHeight() - 9);
            p.lineTo((getWidth() - 6) / 2 + 5, getHeight() / 2 - 1);
            p.lineTo((getWidth() - 6) / 2 + 1, getHeight() / 2 - 1);
            p.close();
            canvas.drawPath(p, mChangePaint);
        }
    }

    private void initView(Context context) {
        this.mContext = context;
        mPaint = new Paint();
        mPaint.setColor(context.getColor(R.color.fullBattery));
        mPaint.setStrokeWidth(2);
        mPaint.setStyle(Paint.Style.STROKE);

        mFillPaint = new Paint();
        mFillPaint.setColor(context.getColor(R.color.fullBattery));
        mFillPaint.setStyle(Paint.Style.FILL);

        mChangePaint = new Paint();
        mChangePaint.setColor(0xffffffff);
        mChangePaint.setStyle(Paint.Style.FILL);

        mOffLinePaint = new Paint();
        mOffLinePaint.setColor(0xffe2e2e2);
        mOffLinePaint.setStrokeWidth(2);
        mOffLinePaint.setStyle(Paint.Style.STROKE);
    }

    public boolean isChanage() {
        return isChanage;
    }

    /**
     * Charging can be set only while the level is 1 to 100, so callers must set the level first.
     */
    public void setChanage(boolean changeBattery) {
        if (batteryValue > 0 && batteryValue <= 100) {
            isChanage = changeBattery;
        } else {
            isChanage = false;
        }
    }

    /**
     * Leaves the paints as they are; onDraw switches to mOffLinePaint because the level is now 0.
     */
    public void setOffLine() {
        isChanage = false;
        batteryValue = 0;
        postInvalidate();
    }

}
