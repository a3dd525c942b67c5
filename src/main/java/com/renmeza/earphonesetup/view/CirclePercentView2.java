/*
 * Draws a round-capped circular gauge that is open at the bottom: a 270° background track starting
 * at 135°, and over it a progress arc whose sweep follows the percentage, in one colour or a
 * vertical gradient. Only the two-argument constructor reads XML attributes; the other
 * constructors leave the colours at 0 until the setters run. onMeasure squares the view,
 * onSizeChanged builds the gradient, and onDraw derives the stroke width and arc bounds from the
 * width.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.renmeza.earphonesetup.R;

/**
 * 自定义控件，圆形进度条
 */
public class CirclePercentView2 extends View {
    /**
     * 进度条是否使用渐变色
     */
    private boolean isGradient;
    /**
     * 画笔
     */
    private Paint mPaint;
    /**
     * 背景颜色
     */
    private int bgColor;
    /**
     * 进度条颜色
     */
    private int progressColor;
    /**
     * 半径与圆弧宽度的比例
     */
    private int radius = WIDTH_RADIUS_RATIO;
    /**
     * 进度条所占比例
     */
    private float progressPercent;
    /**
     * 矩形尺寸
     */
    private RectF rectF;
    /**
     * 进度条开始渐变色
     */
    private int startColor;
    /**
     * 进度条结束渐变色
     */
    private int endColor;
    /**
     * 渐变
     */
    private LinearGradient gradient;

    /**
     * 最大（固定值为100）
     */
    public static final int MAX = 100;
    /**
     * Default ratio of half the width to the stroke width: a 400 px wide view gets a 25 px stroke.
     */
    public static final int WIDTH_RADIUS_RATIO = 8;

    public CirclePercentView2(Context context) {
        super(context);
        init();
    }

    public CirclePercentView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Attributes are read by index, so each number here must match the attribute order of the
        // CirclePercentView styleable.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CirclePercentView);
        bgColor = typedArray.getColor(0, 0xfff0f0f0);
        progressColor = typedArray.getColor(3, getResources().getColor(R.color.colorAccent));
        radius = typedArray.getInt(4, WIDTH_RADIUS_RATIO);
        isGradient = typedArray.getBoolean(2, false);
        startColor = typedArray.getColor(5, 0xff3a3d4d);
        endColor = typedArray.getColor(1, getResources().getColor(R.color.colorAccent));
        typedArray.recycle();
        init();
    }

    public CirclePercentView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //重新指定宽高，令其相等
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        //初始化渐变
        gradient = new LinearGradient(getWidth(), 0, getWidth(), getHeight(), startColor, endColor, Shader.TileMode.MIRROR);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //中心点
        int center = getWidth() / 2;
        //线粗细
        int strokeWidth = center / radius;
        /**
         * 绘制背景
         */
        mPaint.setShader(null);
        //设置线宽
        mPaint.setStrokeWidth(strokeWidth);
        //设置线颜色
        mPaint.setColor(bgColor);
        //初始化矩形
        if (rectF == null) {
            // The bounds are inset by half the stroke because a stroke is centred on its path: a
            // 25 px stroke gives 25/2 = 12, so a 400 px view gets bounds 12..388. The rectangle is
            // built once, on the first draw, and reused after that.
            rectF = new RectF(strokeWidth / 2, strokeWidth / 2, center * 2 - strokeWidth / 2, center * 2 - strokeWidth / 2);
        }
        //绘制背景圆弧
        canvas.drawArc(rectF, 135, 270, false, mPaint);

        /**
         * 绘制进度条
         */
        //线宽不变，重用即可
        if (isGradient) {
            mPaint.setShader(gradient);
        } else {
            mPaint.setColor(progressColor);
        }
        //绘制进度圆弧
        canvas.drawArc(rectF, 135, progressPercent * 2.7f, false, mPaint);
    }

    private void init() {
        mPaint = new Paint();
        //设置空心
        mPaint.setStyle(Paint.Style.STROKE);
        //设置线的形状为圆形
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        //设置抗锯齿
        mPaint.setAntiAlias(true);
    }

    @Keep
    public void setPercentage(float progressPercent) {
        this.progressPercent = progressPercent;
        invalidate();
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setProgressColor(int progressColor) {
        this.progressColor = progressColor;
    }

    public void setStartColor(int startColor) {
        this.startColor = startColor;
    }

    public void setEndColor(int endColor) {
        this.endColor = endColor;
    }

    public void setGradient(boolean gradient) {
        this.isGradient = gradient;
    }
}
