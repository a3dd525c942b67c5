/*
 * Wraps a view animation as a BaseWorker job whose completion is signalled when the animation
 * ends. The constructor wires the animation's end event to onComplete. process attaches the
 * animation to the view before delegating to the base class. Because equality uses the tag alone,
 * two requests with the same tag count as the same job.
 */
package com.renmeza.earphonesetup.ui.device;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;

import com.renmeza.qcylibrary.worker.BaseWorker;
import com.renmeza.qcylibrary.worker.IWorkerListener;

import java.util.Objects;

public class AnimationRequest extends BaseWorker {
    private View mView;
    private Animation mAnimation;
    private int tag;

    public AnimationRequest(int tag, View view,Animation ani){
        this.tag = tag;
        this.mView = view;
        this.mAnimation = ani;
        // Replaces any listener already on the animation, so one Animation object shared by two
        // requests would report completion only to the last one built.
        this.mAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                onComplete();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        Log.e("AnimatinRequest add",mView.toString());
    }

    @Override
    public void process(IWorkerListener finish) {
        Log.e("AnimatinRequest process",mView.toString());
        // setAnimation attaches without starting, unlike startAnimation, so playback depends on
        // the animation's start time.
        mView.setAnimation(mAnimation);
        super.process(finish);
    }

    @Override
    public void cancel() {
        super.cancel();
    }

    @Override
    public void onComplete() {
        super.onComplete();
    }

    /**
     * Only tag is compared, and the view and animation are ignored. hashCode uses the same field
     * to stay consistent with this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AnimationRequest that = (AnimationRequest) o;
        return tag == that.tag;
    }

    @Override
    public int hashCode() {
        return Objects.hash(tag);
    }
}
