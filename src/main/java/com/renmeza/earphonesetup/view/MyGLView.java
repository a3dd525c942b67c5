/*
 * Plays a frame-by-frame animation from numbered .webp files. A pool thread started on attach or
 * on becoming visible calls postInvalidate every 10 ms. Each onDraw draws the frame already
 * decoded for playIndex, advances playIndex by elapsed time, and queues a decode of the new index
 * into allBitmap, so a frame appears one draw after it is chosen. Position, range, phase and frame
 * buffer are static and shared by every instance.
 */
package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v4.text.TextUtilsCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.renmeza.manager.ThreadPoolManager;

import java.io.File;
import java.util.Date;
import java.util.Locale;

public class MyGLView extends View {

    /**
     * Milliseconds per frame step. This and the other static fields are shared, so setRootPath or
     * startAnimation on one instance changes what every instance shows.
     */
    private static int intervalTime = 40;
    private static int loopStart;
    private static int loopEnd;
    private static int lastIndex;
    private static int playIndex = 0;
    boolean isDraw;
    private Context mContext;
    private Runnable mRunnable;
    private static Bitmap[] allBitmap;
    private String rootPath;
    /**
     * Phases 0 to 2 loop; phase 3 runs on to lastIndex and stays there.
     */
    private static volatile  int showStep = 0;
    /**
     * Each startDrawLoop increments it; an older loop then sees a mismatch and exits.
     */
    private volatile int drawLoopId;
    public MyGLView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public MyGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }


    /**
     * Phase 3 continues from loopEnd so the end frames follow the loop; any other phase restarts
     * at frame 0.
     */
    public void startAnimation(int showStep){
        synchronized (MyGLView.class) {
            if (showStep == 0) {
                this.playIndex = 0;
                MyGLView.showStep = 0;
            } else if (showStep == 3) { //状态变成结束
                MyGLView.showStep = 3;
                this.playIndex = loopEnd;
            } else {
                this.playIndex = 0;
                MyGLView.showStep = showStep;
            }
            Log.e("MyGLView","startAnimation "+MyGLView.showStep+" "+playIndex);
        }

    }
    /**
     * Scales uniformly by the smaller ratio so the result fits the box: 1000x500 into 800x800
     * gives scale 0.8, so 800x400.
     */
    public Bitmap zoomImage(Bitmap bgimage, double newWidth,
                            double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        float xScale = (float) newWidth / width;
        float yScale = (float) newHeight / height;
        float scale = Math.min(xScale, yScale);
        // 缩放图片动作
        matrix.postScale(scale, scale);
        Bitmap bitmap = Bitmap.createBitmap(bgimage, 0, 0, (int) width,
                (int) height, matrix, true);
        return bitmap;
    }
    private void initView() {
    }
    /**
     * Must run before the first onDraw, which indexes allBitmap. Frames are read as
     * <rootPath><mac>/<mac>00012.webp when that folder holds at least 200 entries, otherwise from
     * the t5 folder laid out the same way.
     */
    public void setRootPath(String rootPath, String macAddress,int loopStart, int loopEnd, int lastIndex) {
        String path = String.format("%s%s", rootPath, macAddress);
        File file = new File(path);
        if (file.exists() && file.listFiles().length >= 200) {   //根据文件夹里面有没有文件来判断
            this.rootPath = String.format("%s%s/%s", rootPath, macAddress, macAddress);
        } else {
            this.rootPath = String.format("%s%s/%s", rootPath, "t5", "t5");
        }
        this.loopStart = loopStart;
        this.loopEnd = loopEnd;
        this.lastIndex = lastIndex;
        // Covers index 0 through lastIndex, every value playIndex can reach.
        allBitmap = new Bitmap[lastIndex + 1];
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public static void resetView(){
        playIndex = 0;
        showStep = 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs until the view is detached, isDraw turns false or a newer loop starts. It is
        // started here and again when the view becomes visible while attached.
        startDrawLoop();
    }

    private void startDrawLoop() {
        final int loopId = ++drawLoopId;
        ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
            @Override
            public void run() {
                isDraw = true;
                Log.e("MyGLView","SetDraw "+isDraw);
                while (isAttachedToWindow() && isDraw && loopId == drawLoopId){
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    postInvalidate();
                }
            }
        });
    }


    @Override
    public void setVisibility(int visibility) {
        // Read before super changes it, so a loop restarts only on a change into VISIBLE; any
        // other value clears isDraw and ends the running loop.
        boolean wasVisible = getVisibility() == View.VISIBLE;
        super.setVisibility(visibility);

        isDraw = visibility == View.VISIBLE;
        if (isDraw && !wasVisible && isAttachedToWindow()) {
            startDrawLoop();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        isDraw = false;
        Log.e("MyGLView","Draw onDetachedFromWindow ");
    }

    long lastTime =0;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (getVisibility() == View.VISIBLE) {
            long nowTime = new Date().getTime();
            if (getWidth() > 0 && getHeight() > 0) {
                if (allBitmap[playIndex] != null) { //先绘制一次 防止原图片闪烁

                    if (lastBitmap != null) {
                        lastBitmap.recycle();
                    }
                    // The old scaled copy is recycled only when a new frame is ready, so the else
                    // branch can keep redrawing it.
                    lastBitmap = zoomImage(allBitmap[playIndex], getWidth() * 0.8, getHeight() * 0.8);
                    canvas.drawBitmap(lastBitmap, (getWidth() - lastBitmap.getWidth()) / 2, (getHeight() - lastBitmap.getHeight()) / 2, new Paint());
                    // Each decoded frame is drawn once; the null slot waits for the next decode of
                    // that index.
                    allBitmap[playIndex].recycle();
                    allBitmap[playIndex] = null;
                } else if (lastBitmap != null && !lastBitmap.isRecycled()) { //绘制上次的图片
                    canvas.drawBitmap(lastBitmap, (getWidth() - lastBitmap.getWidth()) / 2, (getHeight() - lastBitmap.getHeight()) / 2, new Paint());
                }
            }

            // Example: 95 ms elapsed gives diff 2 and lastTime = now - 15, carrying 15 ms; 130 ms
            // gives 3, capped at 2 with no carry. The first draw, with lastTime 0, is capped too.
            if (nowTime - lastTime > intervalTime) {
                long diffTime = nowTime - lastTime;
                int diff = (int) (diffTime/intervalTime);
                if(diff>2){   //防止长时间退出导致动画加快回复
                    diff = 2;
                    lastTime = nowTime;
                }else {
                    lastTime = nowTime - (diffTime) % intervalTime;
                }

                for (int i = 0; i < diff; i++) {
                    if (showStep <= 2) { //开始，使用
                        // With loopStart 10 and loopEnd 50 the index climbs to 49, then wraps to
                        // 11.
                        if (playIndex < loopEnd - 1) {
                            playIndex++;
                        } else {
                            playIndex = loopStart + 1;//循环
                        }
                    } else {  //先走使用（状态停，使用）
                        if (playIndex < lastIndex) {
                            playIndex++;
                        }
                    }
                }

                // Copied because the static playIndex may move before the task runs.
                final int frameIndex = playIndex;
                ThreadPoolManager.getNormalThreadPoolProxy().execute(new Runnable() {
                    @Override
                    public void run() {
                        String path = String.format(rootPath+"%05d.webp", frameIndex);
                        if(TextUtilsCompat.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL){  //阿拉伯语
                            // Builds the same five-digit name by arithmetic: 7 gives 100007, minus
                            // the first character, 00007, avoiding locale-aware digit formatting.
                            path = (100000 + frameIndex + "").substring(1);
                            path = rootPath+path+".webp";
                        }
                        // A missing file leaves the slot null, so the last frame stays on screen.
                        if(new File(path).exists()){
                            allBitmap[frameIndex] = BitmapFactory.decodeFile(path);
                        }
                    }
                });
            }
            isDraw = true;
        }else {
            isDraw = false;
        }
    }
    Bitmap lastBitmap;
}
