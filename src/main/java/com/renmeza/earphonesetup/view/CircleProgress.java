/*
 * Draws a ring of tick marks, one every mDensity degrees starting at 12 o'clock, with a fading
 * tail of progress ticks that moves clockwise as the progress value grows. onMeasure fixes the
 * size, centre and outer radius from the measure specs and padding. onDraw draws every tick in the
 * background paint and overlays a progress tick whose alpha depends on how far it lies behind the
 * head. startUpdateAnimation drives the value from 0 to 120 in an endless loop, and attaching or
 * detaching the view restarts or cancels that animator.
 */
package com.renmeza.earphonesetup.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;

import com.renmeza.earphonesetup.R;
import com.renmeza.utils.DensityUtil;

public class CircleProgress extends View {
    // 控件宽高
    private float mWidth, mHeight;

    // 刻度间隔角度
    private int mDensity;
    // 黑条淡出的长度
    private int mLength;
    // 手表圆盘半径
    private float mRadius;
    // 刻度的背景颜色
    private int mBackColor;
    // 进度的颜色
    private int mProgressColor;
    // 刻度线条的宽度
    private float mStrokeWidth;

    // view的圆心点坐标
    private int pointX;
    private int pointY;

    private Paint mBGPaint;
    private Paint mProgressPaint;

    // 进度百分比
    private float mProgressValue = 0;

    // view的上下文对象
    private Context mContext;

    private ValueAnimator mAnimator;

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Attributes are read by index from mCircleProgress; the one- and two-argument constructors
     * delegate here with defStyleAttr 0.
     */
    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.mCircleProgress);

        mBackColor = a.getColor(0, Color.GRAY);
        mDensity = a.getInt(3, 10);
        mProgressColor = a.getColor(2, Color.BLUE);
        mStrokeWidth = a.getFloat(4, 1.0f);
        mLength = a.getInt(1, 10);
        a.recycle();

        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        // Reads the same indices as the constructor above, but from the mRippleView styleable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.mRippleView);

        mBackColor = a.getColor(0, Color.GRAY);
        mDensity = a.getInt(3, 10);
        mProgressColor = a.getColor(2, Color.BLUE);
        mStrokeWidth = a.getFloat(4, 1.0f);
        mLength = a.getInt(1, 10);
        a.recycle();

        init();
    }

    private void init() {
        mContext = getContext();
        mBGPaint = new Paint();
        mBGPaint.setColor(mBackColor);
        // mStrokeWidth is in dp and is converted here, so it is fixed at construction; both paints
        // use the same width.
        mBGPaint.setStrokeWidth(DensityUtil.dip2px(mContext, mStrokeWidth));
        // 笔刷风格
        mBGPaint.setStrokeCap(Paint.Cap.ROUND);
        mBGPaint.setAntiAlias(true);// 设置画笔抗锯齿

        mProgressPaint = new Paint();
        mProgressPaint.setColor(mProgressColor);
        mProgressPaint.setStrokeWidth(DensityUtil.dip2px(mContext, mStrokeWidth));
        // 笔刷风格
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgressPaint.setAntiAlias(true);// 设置画笔抗锯齿

    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // 模式
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // 尺寸
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY) {// match_parent or 精确值
            mWidth = widthSize;
        } else {
            // Any spec that is not exact, such as wrap_content or unspecified, falls back to 120
            // dp.
            mWidth = DensityUtil.dip2px(mContext, 120);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            mHeight = heightSize;
        } else {
            mHeight = DensityUtil.dip2px(mContext, 120);
        }

        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        // The largest single padding is subtracted from half the shorter side: a 300×200 px view
        // with 10 px left padding gets radius 90, centred at (150,100).
        mRadius = Math.min(mWidth, mHeight) / 2.0f - Math.max(Math.max(paddingLeft, paddingRight),
                Math.max(paddingTop, paddingBottom));
        pointX = (int) (mWidth / 2.0f);
        pointY = (int) (mHeight / 2.0f);

        setMeasuredDimension((int) mWidth, (int) mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Ticks run from 180° down to just above -180°; with mDensity 10 that is 36 ticks.
        for (int i = 180; i > -180; i -= mDensity) {

            double radians = i * Math.PI / 180;
            drawLine(canvas, radians, mBGPaint);

            // 进度前端的20个刻度逐渐淡出
            for (int j = 0; j < 20; j++) {
                // Band j covers the 3.6° lying j progress units behind the head, and its tick gets
                // alpha 255·(20−j)/20. At progress 50 with density 10, the tick at 0° falls in
                // band 0 (alpha 255) and the tick at 10° in band 2 (alpha 229). Above 100 the head
                // passes the last angle, and at 120 every band lies at or below -180°, so no
                // progress tick is drawn.
                if (i >= (180 - 360f * (mProgressValue - j) / 100) && i < (180 - 360f * (mProgressValue -
                        (j + 1)) / 100)) {
                    mProgressPaint.setAlpha(255 * (20 - j) / 20);
                    drawLine(canvas, radians, mProgressPaint);
                    break;
                }
            }
        }
        super.onDraw(canvas);
    }

    /**
     * Draws one tick from mRadius - mLength out to mRadius. mLength is converted from dp to pixels.
     */
    private void drawLine(Canvas canvas, double radians, Paint paint) {
        float mRadiuss = mRadius - DensityUtil.dip2px(mContext, mLength);
        // sin gives x and cos gives y, so 180° points straight up (y = centre − radius) and 90°
        // points to the right.
        canvas.drawLine((int) (Math.sin(radians) * (mRadiuss)) + pointX,
                (int) (Math.cos(radians) * (mRadiuss)) + pointY,
                (int) (Math.sin(radians) * mRadius) + pointX,
                (int) (Math.cos(radians) * mRadius) + pointY, paint);
    }

    public float getProgressValue() {
        return mProgressValue;
    }

    public void startUpdateAnimation() {
        // Cancels any running animator first, so repeated calls leave only one animator updating
        // mProgressValue.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Integer steps from 0 to 120, one run every 2 seconds, repeated without end (-1 is
        // ValueAnimator.INFINITE) and restarting from 0 each time.
        ValueAnimator animator = ValueAnimator.ofInt(0, 120);
        mAnimator = animator;
        animator.setDuration(2000);

        animator.setRepeatCount(-1);
        animator.setRepeatMode(ValueAnimator.RESTART);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int radius = (int) animation.getAnimatedValue();
                mProgressValue = radius;
                postInvalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The cancel in onDetachedFromWindow leaves the animator not started, so reattaching the
        // view starts it again from 0.
        if (mAnimator != null && !mAnimator.isStarted()) {
            mAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void setProgressValue(float progressValue) {
    }

}
