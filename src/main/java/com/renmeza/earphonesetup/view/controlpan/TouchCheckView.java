/*
 * Shows one touch-gesture slot of an earphone as a labelled tile and briefly flashes a highlight
 * when the matching touch event arrives. The funcId constructor picks the label from funcStrings
 * and stores the id. While the view is attached to a window it is registered on the default
 * EventBus. onMessageReceive compares each EVENT_TOUCH_RECEIVE value with the stored id. On a
 * match it runs a show animation, waits one second, runs a hide animation and then sets the
 * highlight to GONE.
 */
package com.renmeza.earphonesetup.view.controlpan;

import android.content.Context;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.manager.AnimationManager;
import com.renmeza.earphonesetup.model.EventBusMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 功能 description:触控点显示
 */
public class TouchCheckView extends ConstraintLayout {
    private Context mContext;
    private TextView infoTextView;

    private TextView checkImageview;
    private AnimationManager animationManager;
    private int funcID;
    /**
     * Label resources indexed by funcId minus 3. There are ten entries, so only ids 3 to 12 get a
     * label.
     */
    private final static int[] funcStrings = {
            R.string.funcname_cleft,
            R.string.funcname_cright,
            R.string.funcname_dleft,
            R.string.funcname_dright,
            R.string.funcname_sleft,
            R.string.funcname_sright,
            R.string.funcname_fleft,
            R.string.funcname_fright,
            R.string.funcname_lleft,
            R.string.funcname_lright
    };

    public TouchCheckView(Context context) {
        super(context);
        initView(context);
    }

    public TouchCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TouchCheckView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Example: funcId 5 gives index 2, so funcname_dleft is set on both text views. funcId 2 or 13
     * falls outside the table, so the layout's own text stays but funcID is still stored for event
     * matching.
     */
    public TouchCheckView(Context context, int funcId) {
        super(context);
        initView(context);

        this.funcID = funcId;
        // function IDs start at 3, which maps to the first entry of funcStrings
        if ((funcId - 3) >= 0 &&
                (funcId - 3) < funcStrings.length) {
            infoTextView.setText(funcStrings[funcId - 3]);
            checkImageview.setText(funcStrings[funcId - 3]);
        }
    }

    /**
     * Shared by all constructors. Each tile gets its own AnimationManager, used for both the show
     * and the hide steps.
     */
    private void initView(Context context) {
        mContext = context;
        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_touchitem, this);

        infoTextView = (TextView) this.findViewById(R.id.func_textview);
        checkImageview = (TextView) this.findViewById(R.id.func_bg_textview);
        animationManager = new AnimationManager(context);
    }

    /**
     * Paired with the register call in onAttachedToWindow, so the bus stops delivering to this
     * view once it leaves the window, and a re-attach registers it again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    /**
     * MAIN thread mode delivers on the UI thread, so the view calls below are allowed. Views built
     * without funcId keep funcID at 0, so they only react to a value of 0.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceive(EventBusMessage msg) {
        if (msg.getCode() == EventBusMessage.EVENT_TOUCH_RECEIVE && (int) msg.getValue() == funcID) {
            checkImageview.setVisibility(VISIBLE);

            animationManager.simpleAnimation(checkImageview, R.anim.view_show,
                    new AnimationManager.AnimationFinishListener() {
                @Override
                public void onAnimationFinish(View view) {
                    // The one-second delay keeps the highlight on screen between the end of the
                    // show animation and the start of the hide animation.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animationManager.simpleAnimation(checkImageview, R.anim.view_hide,
                                    new AnimationManager.AnimationFinishListener() {
                                        @Override
                                        public void onAnimationFinish(View view) {
                                            // The highlight is set to GONE only after the hide
                                            // animation finishes, so the animation can play out
                                            // first.
                                            checkImageview.setVisibility(GONE);
                                        }
                                    });
                        }
                    }, 1000);
                }
            });
        }
    }
}
