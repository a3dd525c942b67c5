/*
 * Plain titled row on the single-button layout, built without a panel model; the title comes
 * straight from the constructor.
 */
package com.renmeza.earphonesetup.view.controlpan.moreitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.renmeza.earphonesetup.R;

public class SingleButtonDeviceInfoView extends RootItemView {
    private TextView itemTitleText;

    private String title;


    public SingleButtonDeviceInfoView(Context context, String _bleMac,String _title) {
        super(context, _bleMac,null);

        title = _title;

        // Set after super because initView already ran inside the superclass constructor and found
        // the text view; itemModel stays null, and this class's initView never reads it.
        itemTitleText.setText(_title);

    }


    public SingleButtonDeviceInfoView(Context context) {
        super(context);
    }

    public SingleButtonDeviceInfoView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SingleButtonDeviceInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SingleButtonDeviceInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);

        itemTitleText = (TextView) findViewById(R.id.name_text);


        this.setOnClickListener(v -> {


        });

    }

    @Override
    protected int getLayoutRes() {
        return R.layout.view_singlebuttonvalue;
    }
}
