/*
 * Fades the image between full and 30% opacity while it is both attached and shown, and holds it
 * at full opacity otherwise. The three lifecycle callbacks decide start or stop; a single animator
 * is built lazily and reused, so repeated starts do not stack.
 */
package com.renmeza.earphonesetup.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that pulses (fades in and out) while it is visible, e.g. the speaker icon while the
 * earphone rings.
 */
public class AnimatorImageView extends ImageView {
    private ObjectAnimator animator;

    public AnimatorImageView(Context context) {
        super(context);
    }

    public AnimatorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // isShown also checks every ancestor's visibility, so hiding a parent stops the pulse; the
        // attach check covers visibility changes that arrive before attachment.
        if (isShown() && isAttachedToWindow()) {
            startPulse();
        } else {
            stopPulse();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isShown()) {
            startPulse();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The infinite animator is cancelled before the view leaves the window so it does not keep
        // running on a detached view.
        stopPulse();
        super.onDetachedFromWindow();
    }

    private void startPulse() {
        if (animator == null) {
            animator = ObjectAnimator.ofFloat(this, "alpha", 1f, 0.3f);
            animator.setDuration(600);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
        // isStarted keeps several callbacks in a row from restarting the fade mid-cycle.
        if (!animator.isStarted()) {
            animator.start();
        }
    }

    private void stopPulse() {
        if (animator != null) {
            animator.cancel();
        }
        // cancel leaves alpha wherever the fade stopped, so it is reset to fully opaque.
        setAlpha(1f);
    }
}
