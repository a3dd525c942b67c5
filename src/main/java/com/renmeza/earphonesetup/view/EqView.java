/*
 * Draws an equalizer curve with one draggable point per band and maps between pixel rows and gain
 * in dB. onMeasure sets the band x positions and the y range, minY to maxY, which stands for +gain
 * to -gain. setPoints turns gains into y positions, and onDraw fills in any unset point before
 * drawing the grid, a smoothed curve with a gradient fill beneath it, and the points. A drag moves
 * one point vertically inside that range and reports it to the listener: on press, at most once
 * per 300 ms while moving, and 300 ms after release.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Build.VERSION_CODES;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

/**
 * 各个频段
 */

public class EqView extends View {

    /**
     * Per instance, set by setPoints. gain stays static, so setGain on one instance changes all
     * the others.
     */
    protected int bandCount = 7;

    /**
     * Number of dB at the top and bottom lines; it must not be zero, because gain * 2 divides in
     * every gain and pixel conversion.
     */
    protected static int gain = 6;

    protected Paint dbPaint;

    /**
     * Index of the band being dragged, or -1 when none is.
     */
    protected int touchIndex = -1;

    /**
     * Declared after bandCount so this initializer sees 7; setPoints replaces this array and
     * points when the band count changes.
     */
    protected int[] fps_xs = new int[bandCount];

    /**
     * Y pixel of each band's point; onDraw treats values of 0 or less as unset.
     */
    protected float[] points = new float[bandCount];

    protected Paint bgPaint;

    protected Paint fillPaint;

    protected Paint pointPaint;

    protected Paint linePaint;

    protected Paint touchPaint;

    /**
     * Last known gain of each band in dB, set by setPoints or by throttled moves; null until one
     * of them runs.
     */
    protected int gainValues[];

    /**
     * Told to stop intercepting touches once a press lands on this view.
     */
    protected ViewGroup parentView;




    /**
     * Y of the +gain and -gain lines, set in onMeasure 50 px inside the vertical padding; both are
     * 0 before the first measure.
     */
    protected int minY;
    protected int maxY;


    /**
     * Time in milliseconds of the last onTouchMove callback, used to send at most one every 300
     * ms.
     */
    protected long lastTime = 0;

    protected Context mContext;




    public EqView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public EqView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public EqView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initView();
    }

    @RequiresApi(api = VERSION_CODES.LOLLIPOP)
    public EqView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initView();
    }



    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    protected void initView() {
        bgPaint = new Paint();
        int gradeActive = 0xf0d5d5d5;
        bgPaint.setColor(gradeActive);
        bgPaint.setTextAlign(Paint.Align.CENTER);
        bgPaint.setTextSize(30);
        bgPaint.setStrokeWidth(1);

        dbPaint = new Paint();
        dbPaint.setColor(0xff6ed200);
        dbPaint.setTextAlign(Paint.Align.CENTER);
        dbPaint.setTextSize(30);
        dbPaint.setStrokeWidth(1);

        pointPaint = new Paint();
        pointPaint.setColor(0xff6ed200);
        pointPaint.setStrokeWidth(3);

        linePaint = new Paint();
        linePaint.setColor(0xff6ed200);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(8);

        touchPaint = new Paint();
        touchPaint.setColor(0x5f6ed200);

        fillPaint = new Paint();
        // Placeholder gradient; onMeasure replaces it once the real y range is known.
        Shader shader = new LinearGradient(0, 600, 0, 200, 0x506ed200,0x006ed200 , Shader.TileMode.CLAMP);
        fillPaint.setShader(shader);
        fillPaint.setStyle(Paint.Style.FILL);
    }




    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        int pTop = getPaddingTop();
        int pBottom = getPaddingBottom();

        // X positions are recomputed on every measure, so they follow width changes.
        resetXArray(width, bandCount);


        // Example: height 700 with no padding gives maxY 650 and minY 50; the 50 px margins hold
        // the dB label drawn above minY and the grid lines that extend past both ends.
        maxY = height - pBottom - 50;
        minY = pTop + 50;

        // The fill fades from maxY up to the midline; CLAMP keeps the end colors beyond that span.
        Shader shader = new LinearGradient(0, maxY, 0, (maxY + minY) / 2, 0x506ed200,0x056ed200 , Shader.TileMode.CLAMP);
        fillPaint.setShader(shader);
    }

    /**
     * Example: width 1080 with no padding and 7 bands gives realWidth 960 and dp 160, so the x
     * values are 80, 240, ..., 1040. The loop runs to bandCount, so callers pass bandCount as num.
     */
    protected void resetXArray(int width, int num) {
        int pLeft = getPaddingLeft();
        int pRight = getPaddingRight();

        int realWidth = width - pRight - pLeft - 120;
        int dp = realWidth / (num - 1);

        fps_xs[0] = pLeft + 80;

        for (int i = 1; i < bandCount; i++) {
            fps_xs[i] = fps_xs[i - 1] + dp;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        for (int i = 0; i < bandCount; i++) {
            // A point at or below 0 counts as unset and is placed from gainValues when set, else on
            // the 0 dB midline. Clamped touch values never go below minY, which is at least 50.
            if (points[i] <= 0) {
                // Example with gain 6, minY 50 and maxY 650: gain +6 maps to 50, 0 to 350 and -6
                // to 650; the integer math multiplies before it divides.
                points[i] = gainValues != null ? (gain - gainValues[i]) * (maxY - minY) / (gain * 2) + minY : (minY + maxY) / 2;
            }

        }

        // Points are drawn last so they sit on top of the curve and grid.
        drawBG(canvas);
        drawLine(canvas);
        drawPoint(canvas);

    }

    /**
     * 画贝塞尔曲线
     * @param canvas
     */
    protected void drawLine(Canvas canvas) {
        // Each segment is a cubic from band i-1 to band i. Its control points follow the slope
        // across the neighboring bands, and at either end the missing neighbor is replaced by the
        // end point. The values taken from points are y coordinates, whatever the variable names
        // say.
        Path path = new Path();
        path.moveTo(fps_xs[0], points[0]);

        for (int i = 1; i < bandCount; i++) {

            float preX1 = i >= 2 ? points[i - 2] : points[0];
            float fromX = points[i - 1];
            float fromX1 = points[i];
            float fromX2 = i < bandCount - 1 ? points[i + 1] : points[bandCount - 1];

            float dx1 = (i >= 2 ? fps_xs[i] - fps_xs[i - 2] : fps_xs[i] - fps_xs[0]) ;
            float dy1 = (fromX1 -  preX1);

            float dx2 = (i < bandCount - 1 ? fps_xs[i + 1]  - fps_xs[i - 1]  : fps_xs[bandCount - 1]  - fps_xs[i - 1]);
            float dy2 = (fromX2 -  fromX);

            // Sets how far the control points reach along each slope; 0 would draw straight
            // segments.
            float ydp = 0.2f;

            path.cubicTo(fps_xs[i - 1] + dx1 * ydp, fromX  + dy1 * ydp, fps_xs[i] -  dx2 * ydp, fromX1 - dy2 * ydp, fps_xs[i], fromX1);
        }


        // The stroke is drawn before the next lines extend the same path down to maxY and close
        // it, which turns it into the filled area under the curve.
        canvas.drawPath(path, linePaint);

        path.lineTo(fps_xs[bandCount - 1], maxY);
        path.lineTo(fps_xs[0], maxY);
        path.close();

        canvas.drawPath(path, fillPaint);
    }

    /**
     * 画点
     * @param canvas
     */
    protected void drawPoint(Canvas canvas) {
        for(int i = 0; i < bandCount; i ++) {
            // Example with minY 50, maxY 650 and gain 6: the divisor is 600 / 12 = 50 in integer
            // math, so a point at y 200 shows 450 / 50 - 6 = 3 db, and y 240 shows (int)(8.2 - 6)
            // = 2.
            if (i == touchIndex) {
                // The shown gain is recalculated here from the point's current position.
                int shownGain = (int)((maxY - points[i]) / ((maxY - minY) / (gain * 2)) - gain);
                canvas.drawText(shownGain + "db", fps_xs[i], minY - 50, dbPaint);
                // The 30 px halo is drawn before the 15 px dot, so the dot stays on top.
                canvas.drawCircle(fps_xs[i], points[i], 30, touchPaint);
            }
            canvas.drawCircle(fps_xs[i], points[i], 15, pointPaint);
        }
    }

    /**
     * 画背景
     * @param canvas
     */
    protected void drawBG(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();
        int pLeft = getPaddingLeft();
        int pRight = getPaddingRight();
        int pTop = getPaddingTop();
        int pBottom = getPaddingBottom();

        int lineHeight = (getWidth() - pLeft - pRight) / 2;

        // 1.画最上面的线.
        canvas.drawLine(pLeft , minY, width - pRight, minY, bgPaint);
        // Labels sit 30 px right of the left padding and 5 px above their line.
        canvas.drawText("+" + gain + "db", pLeft + 30, minY - 5, bgPaint);

        // 2.画中间的线.
        canvas.drawLine(pLeft , (minY + maxY) / 2, width - pRight, (minY + maxY) / 2, bgPaint);
        canvas.drawText("0db", pLeft + 30, (minY + maxY) / 2 - 5, bgPaint);

        // 3.画最下面的线.
        canvas.drawLine(pLeft , maxY, width - pRight, maxY, bgPaint);
        canvas.drawText("-" + gain + "db", pLeft + 30, maxY - 5, bgPaint);

        // 4.画垂直线
        for (int i = 0; i < bandCount; i++) {
            // Vertical lines reach 50 px past the +gain and -gain lines, into the margins left by
            // onMeasure.
            canvas.drawLine(fps_xs[i], minY - 50, fps_xs[i], maxY + 50, bgPaint);

            // Only indices covered by feqs get a label; a null or short array leaves the other
            // bands unlabeled.
            if (feqs != null && feqs.length > i) {
                canvas.drawText(feqs[i], fps_xs[i], height - 20, bgPaint);
            }
        }

    }

    /**
     * Returns the live array, so changes made by a caller appear at the next redraw.
     */
    public float[] getPoints() {
        return points;
    }


    public int getGain() {
        return gain;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    /**
     * Gains are signed bytes. Example with gain 6 and the range 50 to 650: gains {6, 0, -6} give y
     * values 50, 350 and 650. If called before the first measure, minY and maxY are 0, so every
     * point is 0, and onDraw later places them again from gainValues.
     */
    public void setPoints(byte[] gains) {
        this.bandCount = gains.length;
        points = new float[this.bandCount];
        fps_xs = new int[this.bandCount];
        gainValues = new int[this.bandCount];

        resetXArray(getWidth(), this.bandCount);

        for (int i = 0; i < this.bandCount; i++) {
            this.gainValues[i] = gains[i];
            int dv = (gain - gains[i]) * (maxY - minY) / (gain * 2) + minY;
            points[i] = dv;
        }

        postInvalidate();
    }

    protected int curGain;

    /**
     * Only vertical movement is used; x matters only when a press picks a band.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {


        float x = event.getX();
        float y = event.getY();


        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:

                // The listener gets onTouchDown with 0 before the hit test, then again with the
                // hit index or -1.
                if (listener != null) {
                    listener.onTouchDown(this, 0);
                }

                if (parentView != null) {
                    // Stops a scrolling parent from taking over the drag.
                    parentView.requestDisallowInterceptTouchEvent(true);
                }

                // The hit box is 120 by 120 px around each point, and the first band in index
                // order that contains the touch wins; y is clamped to minY..maxY before it is
                // stored.
                for(int i = 0; i < bandCount; i ++) {
                    // 点击到屏幕位置的右边的时候.
                    if (x > fps_xs[i] - 60 && x < fps_xs[i] + 60 &&
                            y > points[i] - 60 && y < points[i] + 60) {
                        touchIndex = i;
                        if (y < minY) {
                            points[touchIndex] = minY;
                        } else if(y > maxY) {
                            points[touchIndex] = maxY;
                        } else {
                            points[touchIndex] = y;
                        }


                        if (listener != null) {
                            listener.onTouchDown(this, touchIndex);
                        }
                        postInvalidate();
                        // Returning true claims the gesture so that MOVE and UP reach this view;
                        // on a miss, super.onTouchEvent decides whether later events arrive.
                        return true;
                    }
                }

                if (listener != null) {
                    listener.onTouchDown(this, -1);
                }

                touchIndex = -1;
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchIndex != -1) {
                    if (y < minY) {
                        points[touchIndex] = minY;
                    } else if(y > maxY) {
                        points[touchIndex] = maxY;
                    } else {
                        points[touchIndex] = y;
                    }

                    if (listener != null) {
                        long curTime = new Date().getTime();
                        // Moves within 300 ms of the last report only move the point; the final
                        // value comes through onTouchEnd.
                        if (curTime - lastTime > 300) {
                            lastTime = curTime;

                            // Same conversion as in drawPoint; gainValues is created here if
                            // setPoints never ran.
                            curGain = (int)((maxY - points[touchIndex]) / ((maxY - minY) / (gain * 2)) - gain);
                            if (gainValues == null) {
                                gainValues = new int[bandCount];
                            }
                            gainValues[touchIndex] = curGain;
                            listener.onTouchMove(this, touchIndex, gainValues[touchIndex]);


                        }
                    }

                    postInvalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (touchIndex != -1) {
                    if (y < minY) {
                        points[touchIndex] = minY;
                    } else if(y > maxY) {
                        points[touchIndex] = maxY;
                    } else {
                        points[touchIndex] = y;
                    }


                    if (listener != null) {
                        // The index is copied because touchIndex is reset below before the
                        // runnable runs; Handler() uses the calling thread's looper, which is the
                        // UI thread for touch events.
                        final int tIndex = touchIndex;
                        curGain = (int)((maxY - points[touchIndex]) / ((maxY - minY) / (gain * 2)) - gain);
                        final int lastGain = curGain;
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTouchEnd(EqView.this, tIndex, lastGain);
                            }
                        },300);
                    }

                    touchIndex = -1;
                }

                postInvalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
                // Drops the selection without a listener callback; the point keeps its last
                // dragged position.
                touchIndex = -1;
                postInvalidate();
                break;
        }

        return super.onTouchEvent(event);
    }

    protected OnEqViewTouchEvent listener;

    public void setListener(OnEqViewTouchEvent listener) {
        this.listener = listener;
    }

    /**
     * pos and poss are band indices, -1 when a press hit no point; gain is in dB.
     */
    public interface OnEqViewTouchEvent {
        void onTouchDown(EqView v, int pos);
        void onTouchMove(EqView v, int poss, int gain);
        void onTouchEnd(EqView v, int poss, int gain);
    }


    /**
     * Band labels drawn below each vertical line, 20 px above the bottom edge.
     */
    private String[] feqs;

    public void setFeqs(String[] freqs) {
        this.feqs = freqs;
    }
}
