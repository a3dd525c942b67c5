/*
 * Variant of the battery icon with a thicker outline and a small filled terminal rectangle instead
 * of a line. Its charging bolt is drawn to the right of the terminal rather than inside the body.
 * setBatteryValue colours the outline and fill by level and also sets the bolt colour. setChanage
 * keeps charging only while the level is 1 to 100, and setOffLine clears both, after which onDraw
 * uses the offline paint.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.renmeza.earphonesetup.R;

public class BatteryImageViewPop extends View {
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
        // Levels 1 to 10 use the low colour, 11 to 20 the mid colour, and 21 to 100 a fixed colour
        // set here rather than the fullBattery resource used by initView. Any other level drops
        // charging and takes another fixed colour.
        if (batteryValue > 0 && batteryValue <= 100) {
            if (batteryValue <= 10) {
                mPaint.setColor(mContext.getColor(R.color.lowBattery));
                mFillPaint.setColor(mContext.getColor(R.color.lowBattery));
            } else if (batteryValue <= 20) {
                mPaint.setColor(mContext.getColor(R.color.midBattery));
                mFillPaint.setColor(mContext.getColor(R.color.midBattery));
            } else {
                mPaint.setColor(0xff65c466);
                mFillPaint.setColor(0xff65c466);
            }
        } else {
            isChanage = false;
            mPaint.setColor(0xffe0e0e0);
            mFillPaint.setColor(0xffe0e0e0);
        }
        // Replaces the bolt colour chosen in initView on every level update, whatever the level.
        mChangePaint.setColor(0xff000000);
        postInvalidate();
    }

    public BatteryImageViewPop(Context context) {
        super(context);
        initView(context);
    }

    public BatteryImageViewPop(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BatteryImageViewPop(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public BatteryImageViewPop(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Non-zero levels, including out-of-range ones, draw with mPaint; exactly 0 draws with
        // mOffLinePaint.
        if (batteryValue != 0) {
            canvas.drawRoundRect(3, 3, (getWidth() - 20), getHeight() - 3, 5, 5, mPaint);
            // The terminal is a 2 px wide rectangle just right of the body, 8 px tall and centred
            // vertically.
            canvas.drawRect(getWidth() - 19, getHeight() / 2 - 4, getWidth() - 17, getHeight() / 2 + 4, mPaint);
            // Fill spans width - 33 scaled by the level. With a width of 83 the span is 50, so
            // level 40 fills x 8 to 28.
            canvas.drawRoundRect(8, 8, (getWidth() - 33) * (batteryValue) / 100 + 8,
                    getHeight() - 8, 2, 2, mFillPaint);
        } else {
            canvas.drawRoundRect(3, 3, (getWidth() - 20), getHeight() - 3, 5, 5, mOffLinePaint);
            canvas.drawRect(getWidth() - 19, getHeight() / 2 - 4, getWidth() - 17, getHeight() / 2 + 4, mOffLinePaint);
        }
        if (isChanage) {
            android.graphics.Path p = new Path();
            // The bolt is centred on x = width - 5 and spans width - 10 to width, which places it
            // right of the terminal at width - 17.
            p.moveTo((getWidth() - 5) + 5, 9);//此点为多边形的起点
            p.lineTo((getWidth() - 5) - 5, getHeight() / 2 + 1);
            p.lineTo((getWidth() - 5) - 1, getHeight() / 2 + 1);
            p.lineTo((getWidth() - 5) - 5, getHeight() - 9);
            p.lineTo((getWidth() - 5) + 5, getHeight() / 2 - 1);
            p.lineTo((getWidth() - 5) + 1, getHeight() / 2 - 1);
            p.close();
            canvas.drawPath(p, mChangePaint);
        }
    }

    private void initView(Context context) {
        this.mContext = context;
        mPaint = new Paint();
        mPaint.setColor(context.getColor(R.color.fullBattery));
        mPaint.setStrokeWidth(4);
        mPaint.setStyle(Paint.Style.STROKE);

        mFillPaint = new Paint();
        mFillPaint.setColor(context.getColor(R.color.fullBattery));
        mFillPaint.setStyle(Paint.Style.FILL);

        mChangePaint = new Paint();
        mChangePaint.setColor(0xffffffff);
        mChangePaint.setStyle(Paint.Style.FILL);

        mOffLinePaint = new Paint();
        mOffLinePaint.setColor(0xffa0a0a0);
        mOffLinePaint.setStrokeWidth(4);
        mOffLinePaint.setStyle(Paint.Style.STROKE);
    }

    public boolean isChanage() {
        return isChanage;
    }

    /**
     * Order matters: set the level to 1..100 first, otherwise charging is forced to false.
     */
    public void setChanage(boolean changeBat) {
        if (batteryValue > 0 && batteryValue <= 100) {
            isChanage = changeBat;
        } else {
            isChanage = false;
        }
    }

    /**
     * Does not change paint colours; the level of 0 alone switches onDraw to the offline outline.
     */
    public void setOffLine() {
        isChanage = false;
        batteryValue = 0;
        postInvalidate();
    }
}
