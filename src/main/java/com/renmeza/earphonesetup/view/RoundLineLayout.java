package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout with rounded corners, used for the setting groups of the control panel.
 */
public class RoundLineLayout extends LinearLayout {
    public RoundLineLayout(Context context) {
        super(context);
        RoundLayout.initRound(this);
    }

    public RoundLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        RoundLayout.initRound(this);
    }

    public RoundLineLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RoundLayout.initRound(this);
    }
}
