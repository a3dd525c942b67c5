package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * Base of the card views (NewView, MainNewsView, DeviceListFootView): a FrameLayout whose
 * children are clipped to rounded corners of CORNER_DP.
 */
public abstract class RoundLayout extends FrameLayout {
    static final float CORNER_DP = 10;

    public RoundLayout(Context context) {
        super(context);
        initRound(this);
    }

    public RoundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRound(this);
    }

    public RoundLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initRound(this);
    }

    /**
     * Clips the view and its children to its bounds with rounded corners. Shared with
     * RoundLineLayout.
     */
    static void initRound(View view) {
        final float radius = CORNER_DP * view.getResources().getDisplayMetrics().density;
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View v, Outline outline) {
                outline.setRoundRect(0, 0, v.getWidth(), v.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
