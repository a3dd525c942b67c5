/*
 * Abstract base for rows of a device control panel. Each constructor ends in initView, which
 * inflates the subclass's getLayoutRes into this LinearLayout, and the static factory picks the
 * subclass from the model's type.
 */
package com.renmeza.earphonesetup.view.controlpan.moreitem;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.renmeza.earphonesetup.model.ControlerPanl;

import java.util.ArrayList;

public abstract class RootItemView extends LinearLayout {
    public ArrayList<ControlerPanl.CommonKeyValue> valueList;


    protected String mBleMac;
    protected ControlerPanl.OtherItemModel itemModel;
    protected Context mContext;
    protected String itemTitle;

    public RootItemView(Context context, String _bleMac, ControlerPanl.OtherItemModel _json) {
        super(context);

        mBleMac = _bleMac;
        itemModel = _json;

        // mBleMac and itemModel are assigned before initView because subclasses read them inside
        // initView; the other constructors leave both null.
        initView(context);
    }

    public RootItemView(Context context) {
        super(context);

        initView(context);
    }

    public RootItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initView(context);
    }

    public RootItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    public RootItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView(context);
    }

    /**
     * Runs from the superclass constructor, before subclass field initializers; a subclass field
     * given an initializer would overwrite what its initView assigned.
     */
    protected void initView(Context context) {
        mContext = context;

        LayoutInflater.from(context).inflate(getLayoutRes(), this);
    }

    // Picks the item view class by the model's type and jump flag
    public static RootItemView getRootItemViewInstance(Context context, String _bleMac, ControlerPanl.OtherItemModel _json){
        if (_json != null) {
            int type = _json.getType();
            int jumpFlag = _json.getJumpFlag();
            if(type == 0x01){
                return new ItemOTAView(context,_bleMac,_json);
            }else if(type == 0x02){
                return new StringValueView(context,_bleMac,_json);
            }
            else if (type == 0x03 || type ==0x04) {
                return new SingleButtonView(context,_bleMac,_json);
            }
            else if (type >= 100 && type < 200) {
                // Type 150 with jump flag 0 gives a StringValueView, and any other flag gives a
                // SingleButtonView; type 204 falls through to the boolean branch.
                if(jumpFlag ==0){
                    return new StringValueView(context,_bleMac,_json);
                }else {
                    return new SingleButtonView(context,_bleMac,_json);
                }
            }
            else if (type >= 200 && type < 300) {
                return new BoolValueView(context,_bleMac,_json);
            }
        }

        // A null model or a type outside these ranges, such as 5 or 300, yields null, which
        // callers must check.
        return null;
    }


    /**
     * Called during superclass construction, so implementations must return a fixed resource
     * without relying on subclass state.
     */
    abstract  int getLayoutRes();

    public ControlerPanl.OtherItemModel getItemJson() {
        return itemModel;
    }
}
