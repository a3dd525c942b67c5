/*
 * A touch-driven equalizer view that draws one vertical line per band with a draggable dot whose
 * height stands for a gain between -gain and +gain. onMeasure works out each band's x position and
 * the vertical range minY..maxY, and turns any stored gainValues back into dot positions. onDraw
 * then paints the band lines, labels and dots. setPoints loads gains from bytes, and touch
 * handling picks the dot under ACTION_DOWN, clamps it while dragging and reports gains to an
 * OnEqViewTouchEvent listener. The arrays points, fps_xs and gainValues share band indexes, and a
 * touchIndex of -1 means no dot is held.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.renmeza.base.BaseActivity;
import com.renmeza.earphonesetup.R;

import java.util.Date;

public class EqViewV2 extends View {

    /**
     * When set, ACTION_DOWN asks this parent not to intercept the gesture, so a scrolling
     * container does not take over the drag.
     */
    protected ViewGroup parentView;
    /**
     * Pixel y of the lowest gain (maxY) and the highest gain (minY); maxY is the larger value
     * because y grows downward. Both stay 0 until onMeasure runs.
     */
    protected int maxY,minY;
    /**
     * gain is static, so setGain on one instance changes the gain range seen by every EqViewV2.
     */
    protected int bandCount=7;
    protected static int gain=6;
    protected Paint touchPaint,linePaint,pointPaint,bgPaint,dbPaint,fillPaint;
    /**
     * Current y pixel of each band's dot. A value of 0 or less counts as unset, and onDraw moves
     * it to the middle of the range.
     */
    protected float[] points = new float[bandCount];
    /**
     * X pixel of each band line, filled by resetXArray.
     */
    protected int[] fps_xs = new int[bandCount];
    protected Context mContext;
    private boolean isTouch;
    /**
     * Last known gain per band, used to place the dots again after onMeasure. It is null until
     * setPoints runs or the first drag is reported.
     */
    protected int[] gainValues;




    /**
     * Index of the dot being dragged, or -1 while no dot is held.
     */
    protected int touchIndex = -1;



    protected OnEqViewTouchEvent listener;
    public void setParentView(ViewGroup p){
        this.parentView = p;
    }


    public EqViewV2(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public EqViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    public EqViewV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initView();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public EqViewV2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        initView();
    }

    /**
     * The paints are created once and only reconfigured later. The gradient set here uses fixed
     * coordinates and is replaced in onMeasure once the vertical range is known.
     */
    protected  void initView(){
        bgPaint = new Paint();
        bgPaint.setColor(0xFFF5F5F5);
        bgPaint.setTextAlign(Paint.Align.CENTER);
        bgPaint.setTextSize(30);
        bgPaint.setStrokeWidth(6);
        dbPaint = new Paint();
        dbPaint.setColor(0xFF5C5857);
        dbPaint.setTextAlign(Paint.Align.CENTER);
        // The label text size is scaled by screen density, so labels keep the same physical size
        // on different screens.
        dbPaint.setTextSize(10*  BaseActivity.SCREEN_DENSITY);
        dbPaint.setStrokeWidth(1);

        pointPaint = new Paint();
        pointPaint.setColor(mContext.getColor(R.color.colorAccent));
        pointPaint.setStrokeWidth(6);
        linePaint = new Paint();
        linePaint.setColor(0xFF6ED200);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(8);
        touchPaint = new Paint();
        touchPaint.setColor(0x5FFFAD00);
        fillPaint = new Paint();

        LinearGradient linearGradient = new LinearGradient( 0, 600, 0, 200,0x506ED200,0x006ED200, Shader.TileMode.CLAMP);
        fillPaint.setShader(linearGradient);
        fillPaint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are used as the view size directly, before any parent adjusts them.
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        int paddingTop = this.getPaddingTop();
        int paddingBotom = this.getPaddingBottom();

        resetXArray(w, bandCount);
        // The 50 px margins leave room for labels and dot halos. Example: h 800 with no padding
        // gives maxY 750 and minY 50, a 700 px range.
        maxY = h - paddingBotom - 50;
        minY = paddingTop + 50;
        // Gains set before the view had its size are mapped again onto the new range.
        for(int i=0;gainValues != null && i<gainValues.length;i++){
            points[i] = gainToY(gainValues[i]);
        }
        // The fill fades from the bottom of the range up to its midpoint.
        LinearGradient linearGradient = new LinearGradient( 0, maxY, 0,(maxY+minY)/2,0x506ED200,0x056ED200, Shader.TileMode.CLAMP);
        fillPaint.setShader(linearGradient);
    }


    /**
     * Spaces the bands evenly, starting at the left padding. The step is found by integer division
     * by bandCount - 1, so at least two bands are needed and the remainder is dropped. Example: a
     * width of 1000 with 7 bands gives a step of 166, which puts the last band at left + 996.
     */
    protected void resetXArray(int w, int bandCount) {
        int paddingleft = this.getPaddingLeft();
        int paddingright = this.getPaddingRight();
        int width = w -paddingright - paddingleft;
        int jg = width/(bandCount-1);
        fps_xs[0] = paddingleft;
        for(int i=1;i<this.bandCount;i++){
            fps_xs[i] = fps_xs[i-1]+jg;
        }
    }








    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A dot that was never placed sits at gain 0. With minY 50 and maxY 750 it goes to y 400.
        for(int i=0;i<bandCount;i++){
            if(points[i] <=0){
                points[i] = (minY+maxY)/2;
            }
        }
        // The background goes first, so the dots are painted on top of the band lines.
        drawBG(canvas);
        drawPoint(canvas);
    }

    /**
     * Builds a smooth curve through the dots and fills the area under it. Each segment's control
     * points are moved 0.2 of the way along the chord between the neighbours before and after it,
     * and at the two ends the missing neighbour is the end dot itself.
     */
    protected void drawLine(Canvas canvas){
        Path path = new Path();
        path.moveTo(fps_xs[0], points[0]);
        for(int i=1;i<bandCount;i++){
            float previous_previous_point = (i>=2) ? points[i-2]:points[0];
            float previous_point = points[i-1];
            float current_point = points[i];
            float next_point = (i<(bandCount-1))?points[i+1]:points[bandCount-1];

            float p1_x = (i>=2) ? fps_xs[i-2]:fps_xs[0];
            float p1_y = previous_previous_point;
            float c1_x = fps_xs[i-1];
            float c1_y = previous_point;
            float c2_x = fps_xs[i];
            float c2_y = current_point;
            float p2_x = (i<(bandCount-1))? fps_xs[i+1]:fps_xs[bandCount-1];
            float p2_y = next_point;

            float c1 =c2_x-p1_x;
            float b1 =c2_y-p1_y;
            float c2 = p2_x - c1_x;
            float b2 = p2_y - c1_y;
            path.cubicTo(c1_x+0.2f*c1,c1_y+0.2f*b1,c2_x-0.2f*c2,c2_y-0.2f*b2,c2_x,c2_y);

        }
        // The outline is stroked before the path is closed, so the line does not include the
        // bottom and side edges added for the fill.
        canvas.drawPath(path, linePaint);
        path.lineTo(fps_xs[bandCount-1],maxY);
        path.lineTo(fps_xs[0],maxY);
        path.close();
        canvas.drawPath(path, fillPaint);
    }

    /**
     * The held dot also gets its gain label above the range and a larger halo, which is drawn
     * before the dot so the dot stays on top.
     */
    protected void drawPoint(Canvas canvas){
        for(int i=0;i<bandCount;i++){
            if(i == touchIndex){
                // The shown gain is recalculated here from the point's current position.
                canvas.drawText(yToGain(points[i])+"db", fps_xs[i], minY-50,dbPaint);
                canvas.drawCircle(fps_xs[i], points[i],13f * BaseActivity.SCREEN_DENSITY,touchPaint);
            }
            canvas.drawCircle(fps_xs[i], points[i],10f *  BaseActivity.SCREEN_DENSITY,pointPaint);
        }
    }
    /**
     * Each band line is split at its dot: the part above uses bgPaint and the part below uses
     * pointPaint, so the line looks filled from the bottom up to the dot. Frequency labels are
     * drawn 20 px above the bottom edge when feqs has an entry for the band.
     */
    protected void drawBG(Canvas canvas){
        int h = getHeight();
        int w = getWidth();
        int paddingleft = this.getPaddingLeft();
        int paddingright = this.getPaddingRight();
        int paddingtop = this.getPaddingTop();
        int paddingbottom = this.getPaddingBottom();

        int uw = (this.getWidth() -paddingleft-paddingright)/2;


        for(int i=0;i<bandCount;i++){
            canvas.drawLine(fps_xs[i], minY-50, fps_xs[i], points[i],bgPaint);
            canvas.drawLine(fps_xs[i], points[i], fps_xs[i], maxY+50, pointPaint);
            if(feqs != null && feqs.length > i){
                canvas.drawText(feqs[i],fps_xs[i],h-20,dbPaint);
            }


        }
    }


    /**
     * Returns the internal array itself, so any changes a caller makes show up in the next draw.
     */
    public float[] getPoints(){
        return points;
    }

    public int getGain() {
        return gain;
    }

    /**
     * Dots that are already placed keep their y. Only later conversions between gain and y use the
     * new value.
     */
    public void setGain(int gain) {
        this.gain = gain;
    }

    /**
     * Loads one signed gain per byte and returns without changes while a dot is held. The band
     * count is capped at feqs.length, so setFeqs must be called first. All three arrays are
     * replaced, so earlier references from getPoints no longer follow the view.
     */
    public void setPoints(byte[] points){
        if(touchIndex != -1){
            return;
        }
        bandCount = points.length;
        if(bandCount > feqs.length){
            bandCount = feqs.length;
        }
        this.points = new float[bandCount];
        this.fps_xs = new int[bandCount];
        this.gainValues = new int[bandCount];
        // Uses the laid-out width and range; before layout both are 0, and onMeasure lays the
        // dots out again from gainValues.
        resetXArray(getWidth(),bandCount);
        // Example: with gain 6, a byte of -3 places the dot three quarters of the way down the
        // range.
        for(int i=0;i<bandCount;i++){
            gainValues[i] = points[i];
            this.points[i] = gainToY(points[i]);

        }


        // postInvalidate can be called from any thread, not only the UI thread.
        postInvalidate();
    }

    /** Maps the gain range [-gain, gain] onto [maxY, minY]. */
    private int gainToY(int value) {
        // Integer arithmetic. Example: with gain 6, minY 50 and maxY 650, a value of 3 gives 3 *
        // 600 / 12 + 50 = 200.
        return ((gain-value)*(maxY-minY)/(2*(gain)))+minY;
    }

    /**
     * The gain a dot at y stands for. perDB is computed with integer division before it is
     * widened to float. Example: a 600 px range with gain 6 gives 50 px per dB, so a dot at off
     * 450 reports 450 / 50 - 6 = 3. The cast truncates toward zero.
     */
    private int yToGain(float y) {
        float off = maxY - y;
        float perDB = (maxY - minY) / (2 * gain);
        // The ends of the range map to the limits: a dot at maxY gives -gain, and a dot at minY
        // gives +gain.
        return (int) (off / perDB - gain);
    }

    /**
     * Time of the last onTouchMove report, used to send reports at most once every 300 ms.
     */
    protected long lastTime = 0;
    protected int curGain;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN: {
                if (listener != null) {
                    // Every down first reports index 0, then reports either the hit dot's index or
                    // -1, so the listener gets two onTouchDown calls per press.
                    listener.onTouchDown(EqViewV2.this, 0);
                }
                if(parentView != null){
                    parentView.requestDisallowInterceptTouchEvent(true);
                }

                for (int i = 0; i < bandCount; i++) {
                    // The hit box reaches 60 px on each side of a dot. When boxes overlap, the
                    // lowest band index wins.
                    if (touchX > fps_xs[i] - 60 && touchX < (fps_xs[i] + 60) && touchY > points[i] - 60 && touchY < (points[i] + 60)) {
                        touchIndex = i;
                        if (touchY < minY) {
                            this.points[touchIndex] = minY;
                        } else if (touchY > maxY) {
                            this.points[touchIndex] = maxY;
                        } else {
                            points[touchIndex] = touchY;
                        }
                        if (listener != null) {
                            listener.onTouchDown(EqViewV2.this, touchIndex);
                        }
                        postInvalidate();
                        // Consuming the down makes sure the move and up events of this gesture
                        // arrive. With no dot hit, the result comes from View.onTouchEvent.
                        return true;
                    }
                }
                if (listener != null) {
                    listener.onTouchDown(EqViewV2.this, -1);
                }
                touchIndex = -1;

            }break;
            case MotionEvent.ACTION_MOVE:{
                if (touchIndex != -1) {
                    if (touchY < minY) {
                        points[touchIndex] = minY;
                    } else if (touchY > maxY) {
                        points[touchIndex] = maxY;
                    } else {
                        points[touchIndex] = touchY;
                    }

                    if (listener != null) {
                        Date date = new Date();
                        long time = date.getTime();
                        // Only moves more than 300 ms apart update gainValues and notify the
                        // listener. The final position is always recorded on ACTION_UP.
                        if (time - lastTime > 300) {
                            lastTime = time;
                            curGain = yToGain(points[touchIndex]);
                            if(gainValues == null){
                                gainValues = new int[ bandCount];
                            }
                            gainValues[touchIndex] = curGain;
                            listener.onTouchMove(this, touchIndex, curGain);
                        }


                    }
                    postInvalidate();
                    return true;
                }
            }break;
            case MotionEvent.ACTION_UP:{
                if(touchIndex != -1) {
                    if (touchY < minY) {
                        points[touchIndex] = minY;
                    } else if (touchY > maxY) {
                        points[touchIndex] = maxY;
                    } else {
                        points[touchIndex] = touchY;
                    }
                    curGain = yToGain(points[touchIndex]);
                    if(gainValues == null){
                        gainValues = new int[ bandCount];
                    }
                    gainValues[touchIndex] = curGain;
                    if (listener != null) {
                        // The index and gain are copied because touchIndex is reset to -1 before
                        // the delayed callback runs.
                        int tIndex = touchIndex;
                        int lastGain = curGain;

                        // The Handler is bound to the looper of the thread handling the touch, and
                        // onTouchEnd fires 300 ms after the finger lifts.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listener.onTouchEnd(EqViewV2.this, tIndex, lastGain);
                            }
                        },300);

                    }
                    touchIndex = -1;
                }
                postInvalidate();
            }break;
            // A cancel drops the selection without reporting. The dot stays where it was dragged,
            // and gainValues keeps the last reported value.
            case MotionEvent.ACTION_CANCEL:{
                touchIndex = -1;
                postInvalidate();
            }break;
        }


        return super.onTouchEvent(event);
    }

    public void setListener(OnEqViewTouchEvent listener) {
        this.listener = listener;
    }

    /**
     * onTouchDown receives 0, then a dot index or -1. onTouchMove and onTouchEnd receive the band
     * index and its gain in whole dB.
     */
    public interface OnEqViewTouchEvent{
        public void onTouchEnd(EqViewV2 currentView,int selIndex, int perGain );
        public void onTouchDown(EqViewV2 currentView,int selIndex);
        public void onTouchMove(EqViewV2 currentView,int touchIndex, int progress);
    }

    /**
     * Labels drawn under each band. Their count also caps the band count in setPoints.
     */
    private String[] feqs;
    public void setFeqs(String[] feqs) {
        this.feqs = feqs;
    }



}
