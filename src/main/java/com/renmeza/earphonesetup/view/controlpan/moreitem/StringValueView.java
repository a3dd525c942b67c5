/*
 * Shows a control-panel row from the view_keyvalue layout with the item model's title. initView
 * looks up the title, value and red-flag views, but fills only the title, and only when a model is
 * present. The click handler has an empty body.
 */
package com.renmeza.earphonesetup.view.controlpan.moreitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.model.ControlerPanl;

/**
 * 纯数值设置
 */
public class StringValueView extends RootItemView {
    
    private TextView itemTitleText;
    private TextView itemValueText;
    private String itemValue;
    private View flageView;
    
    public StringValueView(Context context) {
        super(context);
    }
    
    public StringValueView(Context context, String address, ControlerPanl.OtherItemModel itemModel) {
        super(context, address, itemModel);
    }
    
    public StringValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public StringValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    
    public StringValueView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
    
    @Override
    protected void initView(Context context) {
        super.initView(context);
        itemTitleText = findViewById(R.id.name_text);
        // itemValueText and flageView are only looked up here and are not changed anywhere in this
        // class.
        itemValueText = findViewById(R.id.value_text);
        flageView = findViewById(R.id.redflage);
    
        if (itemModel != null) {
            itemTitleText.setText(itemModel.getTitle());
        }
        // Setting a listener, even one with an empty body, makes the view clickable, so taps on
        // this row are consumed here.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }

    /**
     * 获取布局的资源ID
     */
    @Override
    protected int getLayoutRes() {
        return R.layout.view_keyvalue;
    }
}
