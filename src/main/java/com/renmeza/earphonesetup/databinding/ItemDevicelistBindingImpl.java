/*
 * Concrete binding for the item_devicelist layout: the constructor finds twenty views with
 * mapBindings, hands nineteen to ItemDevicelistBinding and keeps the outer LinearLayout itself,
 * then calls invalidateAll. No variables or observed fields exist, so setVariable stores nothing
 * and executeBindings only clears the dirty bits. The views keep what the layout inflated, and
 * anything shown in them has to be written through the public fields.
 */
package com.renmeza.earphonesetup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import com.renmeza.earphonesetup.R;

public class ItemDevicelistBindingImpl extends ItemDevicelistBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Slots 1 to 19 come from these ids; slot 0, the outermost view, has no entry and is found by
     * its tag.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(R.id.root_view, 1);
        sViewsWithIds.put(R.id.device_imgview, 2);
        sViewsWithIds.put(R.id.devicename_textview, 3);
        sViewsWithIds.put(R.id.connect_status_textview, 4);
        sViewsWithIds.put(R.id.left_battery_layout, 5);
        sViewsWithIds.put(R.id.left_info_text, 6);
        sViewsWithIds.put(R.id.l_battery_view, 7);
        sViewsWithIds.put(R.id.l_battery_text, 8);
        sViewsWithIds.put(R.id.right_battery_layout, 9);
        sViewsWithIds.put(R.id.right_info_text, 10);
        sViewsWithIds.put(R.id.r_battery_view, 11);
        sViewsWithIds.put(R.id.r_battery_text, 12);
        sViewsWithIds.put(R.id.box_battery_layout, 13);
        sViewsWithIds.put(R.id.box_info_text, 14);
        sViewsWithIds.put(R.id.b_battery_view, 15);
        sViewsWithIds.put(R.id.b_warm_info, 16);
        sViewsWithIds.put(R.id.b_battery_text, 17);
        sViewsWithIds.put(R.id.detail_btn, 18);
        sViewsWithIds.put(R.id.delete_img, 19);
    }
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public ItemDevicelistBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 20 is the root slot plus the 19 ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds));
    }
    private ItemDevicelistBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from field order; for example slot 17, b_battery_text, becomes
        // bBatteryText, the first parameter, so a new view needs both an id slot and a parameter
        // in the matching position.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[17]
            , (com.renmeza.earphonesetup.view.BatteryImageView) bindings[15]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.TextView) bindings[14]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[19]
            , (android.widget.TextView) bindings[18]
            , (com.facebook.drawee.view.SimpleDraweeView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[8]
            , (com.renmeza.earphonesetup.view.BatteryImageView) bindings[7]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[12]
            , (com.renmeza.earphonesetup.view.BatteryImageView) bindings[11]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (ConstraintLayout) bindings[1]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Only the root was found by tag, so only its tag is cleared; the views found by id are
        // not touched.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit this class uses; it replaces the all-ones start value of
                // mDirtyFlags.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any id is accepted and the value ignored, yet it is reported as set.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, since the constructor passed 0 local fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are taken and reset under the lock but no view is updated; hasPendingBindings
        // returns false afterwards.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
