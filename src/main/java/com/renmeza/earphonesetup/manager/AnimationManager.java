package com.renmeza.earphonesetup.manager;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Runs the view animations of the app. Each listener is called once the animation ends; hiding
 * the view afterwards is left to the caller.
 */
public class AnimationManager {
    private static final long DURATION = 300;

    public interface AnimationFinishListener {
        void onAnimationFinish(View view);
    }

    private final Context mContext;

    public AnimationManager(Context context) {
        mContext = context;
    }

    /**
     * Starts a view animation resource (res/anim) on the view and returns it, so it can be
     * cancelled.
     */
    public Animation simpleAnimation(View view, int animRes, AnimationFinishListener listener) {
        Animation animation = AnimationUtils.loadAnimation(mContext, animRes);
        start(view, animation, listener);
        return animation;
    }

    /**
     * Starts a property animator resource (res/animator) on the view.
     */
    public void simpleObjectAnimation(final View view, int animatorRes, final AnimationFinishListener listener) {
        Animator animator = AnimatorInflater.loadAnimator(mContext, animatorRes);
        animator.setTarget(view);
        if (listener != null) {
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationFinish(view);
                }
            });
        }
        animator.start();
    }

    public void faceIn(ImageView view, AnimationFinishListener listener) {
        start(view, new AlphaAnimation(0f, 1f), listener);
    }

    public void faceout(ImageView view, AnimationFinishListener listener) {
        start(view, new AlphaAnimation(1f, 0f), listener);
    }

    /**
     * The title bar slides in from above and out upwards.
     */
    public void fullTopShow(ConstraintLayout view, AnimationFinishListener listener) {
        start(view, slideY(-1f, 0f), listener);
    }

    public void fullTopHide(ConstraintLayout view, AnimationFinishListener listener) {
        start(view, slideY(0f, -1f), listener);
    }

    /**
     * The tool bar slides in from below and out downwards.
     */
    public void fullToolShow(ConstraintLayout view, AnimationFinishListener listener) {
        start(view, slideY(1f, 0f), listener);
    }

    public void fullToolHide(ConstraintLayout view, AnimationFinishListener listener) {
        start(view, slideY(0f, 1f), listener);
    }

    /**
     * Opening shows the layout and grows it from 0 to height px; closing shrinks it from its
     * current height to 0 (the caller hides it in the listener).
     */
    public void openAnimation(final LinearLayout layout, boolean open, int height, AnimatorListenerAdapter listener) {
        if (open) {
            layout.setVisibility(View.VISIBLE);
        }
        ValueAnimator animator = open ? ValueAnimator.ofInt(0, height) : ValueAnimator.ofInt(layout.getHeight(), 0);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                params.height = (Integer) animation.getAnimatedValue();
                layout.setLayoutParams(params);
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    private static Animation slideY(float fromYDelta, float toYDelta) {
        return new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);
    }

    private static void start(final View view, Animation animation, final AnimationFinishListener listener) {
        if (animation.getDuration() == 0) {
            animation.setDuration(DURATION);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onAnimationFinish(view);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(animation);
    }
}
