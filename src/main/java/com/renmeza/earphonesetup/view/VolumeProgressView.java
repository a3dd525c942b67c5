/*
 * A vertical volume bar drawn as stacked horizontal segments, filled from the bottom up and set by
 * touch. XML attributes supply the colours, segment spacing, stroke width and max. setProgress or
 * a touch updates progress and schedules a redraw, and onDraw maps progress onto the number of
 * segments that fit. Touch handling turns the finger's y position into a progress value and
 * reports it to the listener on down, on up, and during a move whenever the integer value changes.
 * The paints are built once, in the two-argument constructor.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renmeza.earphonesetup.R;

public class VolumeProgressView extends View {
    /**
     * 进度值
     */
    private float progress;
    /**
     * 最大值
     */
    private int max;
    /**
     * 背景画笔
     */
    private Paint bgPaint;
    /**
     * 进度画笔
     */
    private Paint progressPaint;
    /**
     * 进度颜色,默认使用主题色
     */
    private int progressColor;
    /**
     * 背景颜色
     */
    private int bgColor;
    /**
     * 圆角弧度
     */
    private int radius;
    /**
     * 画笔宽度
     */
    private int stokeWidth;
    /**
     * 块之间的高度默认8
     */
    private int interval;

    /**
     * 旧的进度
     */
    private int oldProgress;

    private OnVolumeProgressChangeListener listener;

    public void setOnProgressChangeListener(OnVolumeProgressChangeListener listener) {
        this.listener = listener;
    }

    public VolumeProgressView(Context context) {
        // Delegates to the two-argument constructor, where attributes and paints are set up.
        this(context, null);
    }

    /**
     * When an attribute is absent, the defaults are a fixed background colour, the accent colour
     * for progress, radius 0, stroke width 3, interval 8 and max 100.
     */
    public VolumeProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.VolumeProgressView);
        bgColor = ta.getColor(R.styleable.VolumeProgressView_vol_bg_color, 0xFFCFCFCF);
        progressColor = ta.getColor(R.styleable.VolumeProgressView_vol_progress_color, getResources().getColor(R.color.colorAccent));
        radius = ta.getInt(R.styleable.VolumeProgressView_vol_radius, 0);
        stokeWidth = ta.getInt(R.styleable.VolumeProgressView_vol_stoke_width, 3);
        interval = ta.getInt(R.styleable.VolumeProgressView_vol_interval, 8);
        max = ta.getInt(R.styleable.VolumeProgressView_vol_max, 100);
        ta.recycle();
        progressPaint = new Paint();
        progressPaint.setStrokeWidth(stokeWidth);
        progressPaint.setColor(progressColor);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        bgPaint = new Paint();
        bgPaint.setStrokeWidth(stokeWidth);
        bgPaint.setColor(bgColor);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgressColor() {
        return progressColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getStokeWidth() {
        return stokeWidth;
    }

    public void setStokeWidth(int stokeWidth) {
        this.stokeWidth = stokeWidth;
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public Paint getProgressPaint() {
        return progressPaint;
    }

    public void setProgressPaint(Paint progressPaint) {
        this.progressPaint = progressPaint;
    }

    public VolumeProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Delegates to the two-argument constructor, so defStyleAttr is not passed on.
        this(context, attrs);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public int getProgress() {
        return (int) progress;
    }

    public synchronized void setProgress(int progress) {
        this.progress = progress;
        this.postInvalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int bottom = getHeight() - getPaddingBottom();
        int top = getPaddingTop();
        int leftStart = getPaddingLeft(), rightEnd = getWidth() - getPaddingRight();
        //先计算可绘制的块数
        final int num = (bottom - top) / interval;
        // Converts progress to a segment index. With 25 segments, progress 40 and max 100,
        // (int)(25*40/100) = 10.
        final int haveDrawHeight = (int) (num * progress / max);
        for (int i = 0; i < num; i++) {
            // The <= also fills the segment at index haveDrawHeight. With 10 that means indices 0
            // to 10, eleven segments, and at progress 0 the bottom segment is still drawn with the
            // progress paint.
            if (i <= haveDrawHeight) {
                // step is the distance below the top filled segment, capped at 5. The top filled
                // segment is drawn at full width, and segments 5 or more below it are inset 5px on
                // each side, matching the unfilled segments.
                int step = haveDrawHeight - i;
                if (step > 5) {
                    step = 5;
                }
                //绘制了进度画笔
                canvas.drawLine(leftStart + step,bottom - interval*i,rightEnd-step,bottom - interval*i,progressPaint);
            } else {
                canvas.drawLine(leftStart + 5,bottom - interval*i,rightEnd - 5,bottom - interval*i,bgPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int bottom = getHeight() - getPaddingBottom();
        int top = getPaddingTop();

        //根据y坐标换算出progress
        progress = Math.max(0, Math.min(max, (bottom - event.getY()) * max / (bottom - top)));

        switch (event.getAction()){
            // Returning true on down claims the gesture, so the following move and up events are
            // delivered to this view.
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    oldProgress = (int) progress;
                    listener.onProgressChange(this, oldProgress);
                }
                postInvalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                //拖动进度
                if (listener != null && oldProgress != (int)progress) {
                    oldProgress = (int) progress;
                    listener.onProgressChange(this,oldProgress);
                }
                postInvalidate();
                return true;
            // Up always notifies, then breaks out so the event also reaches View's own handling.
            case MotionEvent.ACTION_UP:
                //拖动停止
                if (listener != null) {
                    oldProgress = (int) progress;
                    listener.onProgressChange(this, oldProgress);
                }
                postInvalidate();
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }


    /**
     * Receives the view and the progress truncated to an int, in the range 0..max.
     */
    public interface OnVolumeProgressChangeListener{

        void onProgressChange(VolumeProgressView volumeProgressView, int progress);
    }
}
