package com.renmeza.earphonesetup.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView for a battery level such as "80%"; callers set the text themselves.
 */
public class BatteryValueTextView extends TextView {
    public BatteryValueTextView(Context context) {
        super(context);
    }

    public BatteryValueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BatteryValueTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
