/*
 * Draws five vertical round-capped bars spaced across the view, and keeps each bar's half-length
 * bouncing between zero and its own peak, like a level meter. Each bar has its own ValueAnimator
 * that runs up and back down once over a random duration. When it ends, it starts a fresh copy of
 * itself, but only while isAnimation is true and the view is visible. setVisibility(VISIBLE)
 * restarts all five loops, while any other visibility or detaching from the window clears
 * isAnimation so each loop stops after its current cycle. Only the first bar's animator calls
 * invalidate(), so all five heights reach the screen on the redraws it requests.
 */
package com.renmeza.earphonesetup.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.renmeza.earphonesetup.R;

public class BalanceAnimationView extends View {
    private Context mContext;
    /**
     * Current half-lengths of the five bars in pixels, from left to right. Each is written only by
     * its own animator and read in onDraw.
     */
    private int height1, height2, height3, height4, height5;
    private Paint mPaint;

    public BalanceAnimationView(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public BalanceAnimationView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    public BalanceAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView();
    }

    public BalanceAnimationView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        initView();
    }

    private void initView() {
        mPaint = new Paint();
        // Width 6 with round caps, so a bar whose height is 0 still shows as a dot of the stroke
        // width.
        mPaint.setStrokeWidth(6);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setColor(mContext.getColor(R.color.colorAccent));
    }

    /**
     * Gate checked by every end listener. While it is false no loop starts a new cycle, so each
     * loop dies after its current run.
     */
    private boolean isAnimation;
    /**
     * Latest animator of each bar, kept so cancelAnimations() can reach it. Every restart replaces
     * the reference with the new animator.
     */
    private ValueAnimator mAnimator1, mAnimator2, mAnimator3, mAnimator4, mAnimator5;

    /**
     * Cancels whichever of the five latest animators exist. Entries are null until their bar has
     * been started once.
     */
    private void cancelAnimations() {
        for (ValueAnimator animator : new ValueAnimator[]{mAnimator1, mAnimator2, mAnimator3, mAnimator4, mAnimator5}) {
            if (animator != null) animator.cancel();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            // The flag is cleared before cancelling because ValueAnimator.cancel() also fires
            // onAnimationEnd. With the flag still set, each end listener would start a second loop
            // beside the one started just below.
            isAnimation = false;
            cancelAnimations();
            // Set again only after the old loops are cancelled; then one fresh loop per bar is
            // started.
            isAnimation = true;
            startAnimation();
            startAnimation2();
            startAnimation3();
            startAnimation4();
            startAnimation5();
        } else {
            // Hiding cancels nothing. Running animators finish their cycle, and their end
            // listeners see the cleared flag and do not restart.
            isAnimation = false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each bar is centred on the vertical middle and spans 2 * height: with getHeight() 100
        // and height1 10, the first bar runs from y 40 to 60. The outer bars sit 10 px in from
        // each edge, and the inner three at a quarter, half and three quarters of the width, using
        // integer division.
        canvas.drawLine(10, (getHeight() / 2 - height1), 10, (getHeight() / 2 + height1), mPaint);
        canvas.drawLine(getWidth() / 4, (getHeight() / 2 - height2), getWidth() / 4, (getHeight() / 2 + height2), mPaint);
        canvas.drawLine(getWidth() / 2, (getHeight() / 2 - height3), getWidth() / 2, (getHeight() / 2 + height3), mPaint);
        canvas.drawLine(getWidth() * 3 / 4, (getHeight() / 2 - height4), getWidth() * 3 / 4, (getHeight() / 2 + height4), mPaint);
        canvas.drawLine((getWidth() - 10), (getHeight() / 2 - height5), (getWidth() - 10), (getHeight() / 2 + height5), mPaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Keeps the loops from restarting once the view has left the window.
        isAnimation = false;
    }

    private void startAnimation() {
        // Runs 0 -> 10 -> 0. The duration is 100 to 599 ms because the cast truncates
        // Math.random() * 500 to 0..499, so each cycle gets a new speed.
        final ValueAnimator animatorRectToRound = ValueAnimator.ofInt(0, 10, 0);
        mAnimator1 = animatorRectToRound;
        animatorRectToRound.setDuration((long) ((Math.random() * 500)) + 100);
        animatorRectToRound.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.e("BalanceAnimation", "startAnimation  " + isAnimation + " " + BalanceAnimationView.this.getVisibility());
                // Restarts with a new animator and a new random duration, rather than repeating
                // this one.
                if (isAnimation && BalanceAnimationView.this.getVisibility() == View.VISIBLE)
                    startAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorRectToRound.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Only this bar checks the state on every tick and cancels itself at once when
                // stopped. The other four just finish their current cycle.
                if (isAnimation && BalanceAnimationView.this.getVisibility() == View.VISIBLE) {
                    height1 = (int) animation.getAnimatedValue();
                    Log.e("BalanceAnimation", "onAnimationUpdate");
                    // The only invalidate() among the five animators, so bars 2 to 5 are redrawn
                    // with their latest heights whenever this one ticks.
                    invalidate();
                } else {
                    animatorRectToRound.cancel();
                }
            }
        });
        animatorRectToRound.start();
    }

    private void startAnimation2() {
        // Peak 25 and a duration of 200 to 899 ms, with the same truncation as the first bar.
        final ValueAnimator animator = ValueAnimator.ofInt(0, 25, 0);
        mAnimator2 = animator;
        animator.setDuration((long) ((Math.random() * 700)) + 200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isAnimation && BalanceAnimationView.this.getVisibility() == View.VISIBLE)
                    startAnimation2();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // No invalidate() here; the new value shows on the next redraw requested by the
                // first bar's animator.
                height2 = (int) animation.getAnimatedValue();
            }
        });
        animator.start();
    }

    private void startAnimation3() {
        // Tallest bar, in the middle: peak 40, duration 300 to 999 ms.
        final ValueAnimator animator = ValueAnimator.ofInt(0, 40, 0);
        mAnimator3 = animator;
        animator.setDuration((long) ((Math.random() * 700)) + 300);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isAnimation && BalanceAnimationView.this.getVisibility() == View.VISIBLE)
                    startAnimation3();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                height3 = (int) animation.getAnimatedValue();
            }
        });
        animator.start();
    }

    private void startAnimation4() {
        // Mirrors the second bar: peak 25, 200 to 899 ms.
        final ValueAnimator animator = ValueAnimator.ofInt(0, 25, 0);
        mAnimator4 = animator;
        animator.setDuration((long) ((Math.random() * 700)) + 200);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isAnimation && BalanceAnimationView.this.getVisibility() == View.VISIBLE)
                    startAnimation4();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                height4 = (int) animation.getAnimatedValue();
            }
        });
        animator.start();
    }

    private void startAnimation5() {
        // Mirrors the first bar: peak 10, 100 to 599 ms, giving a profile of 10, 25, 40, 25, 10
        // across the view.
        final ValueAnimator animator = ValueAnimator.ofInt(0, 10, 0);
        mAnimator5 = animator;
        animator.setDuration((long) ((Math.random() * 500)) + 100);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isAnimation && BalanceAnimationView.this.getVisibility() == View.VISIBLE)
                    startAnimation5();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                height5 = (int) animation.getAnimatedValue();
            }
        });
        animator.start();
    }
}
