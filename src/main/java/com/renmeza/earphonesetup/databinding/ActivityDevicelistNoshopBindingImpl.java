/*
 * Binds a MainControlViewData to the activity_devicelist_noshop layout. Three flag images are made
 * visible or invisible, and the root's background colour is chosen, from the view data's booleans.
 * Control follows the same path as the other device-list binding: the constructor maps views into
 * an array and calls invalidateAll; setViewData and invalidateAll mark bits in mDirtyFlags and
 * request a rebind; executeBindings clears those bits under the lock and updates the views. This
 * layout has no redFlageWeb image, so bits 0x4 and 0x8 are reused here for RedFlageFound.
 */
package com.renmeza.earphonesetup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.ui.MainControlViewData;
import com.renmeza.earphonesetup.view.MyRadioGroup;
import com.renmeza.earphonesetup.view.NoScrollViewPager;

public class ActivityDevicelistNoshopBindingImpl extends ActivityDevicelistNoshopBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The id-only views take slots 4 to 8, after the root at 0 and the flag images at 1 to 3; the
     * casts in the private constructor must use these same numbers.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rg_main_tab, 4);
        sViewsWithIds.put(R.id.rb_tab0, 5);
        sViewsWithIds.put(R.id.rb_tab1, 6);
        sViewsWithIds.put(R.id.rb_tab2, 7);
        sViewsWithIds.put(R.id.main_pagerview, 8);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public ActivityDevicelistNoshopBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The bindings array holds 9 slots, 0 to 8: the root, three images, a radio group, three
        // tabs and the pager.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds));
    }
    /**
     * The casts follow the parent constructor's parameter order, so bindings[3] becomes item4Flag;
     * a slot or type mismatch throws ClassCastException.
     */
    private ActivityDevicelistNoshopBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (ImageView) bindings[2]
            , (ImageView) bindings[3]
            , (NoScrollViewPager) bindings[8]
            , (RadioButton) bindings[5]
            , (RadioButton) bindings[6]
            , (RadioButton) bindings[7]
            , (MyRadioGroup) bindings[4]
            );
        // Clears the lookup tags on the bound views before the root is associated with this
        // binding.
        this.item1Flag.setTag(null);
        this.item2Flag.setTag(null);
        this.item4Flag.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigning 0x2 is enough to force a full bind, because executeBindings only tests the
        // mask 0x3.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Returns true from construction until the first executeBindings, because mDirtyFlags
        // starts as all ones.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Variable id 1 is routed to setViewData; any other id returns false without side effects.
     */
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (1 == variableId) {
            setViewData((MainControlViewData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    /**
     * A null value is allowed: it sets bit 0x1 and triggers a rebind that hides every flag image.
     */
    public void setViewData(@Nullable MainControlViewData ViewData) {
        this.mViewData = ViewData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    /**
     * No observable fields are registered (the count passed to the parent is 0), so this never
     * reports a change.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The snapshot-and-clear under the lock ensures a change made during the bind schedules a
        // fresh pass instead of being wiped.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // If viewData is null these false defaults lead to INVISIBLE images and the mainBackground
        // colour.
        boolean viewDataRedFlageUser = false;
        boolean viewDataRedFlageDevice = false;
        boolean viewDataYelloStatusBackground = false;
        boolean viewDataRedFlageFound = false;
        int viewDataRedFlageFound2Visible = 0;
        int viewDataYelloStatusBackgroundColor = 0;
        int viewDataRedFlageUser4Visible = 0;
        int viewDataRedFlageDevice4Visible = 0;
        MainControlViewData viewData = mViewData;

        // Bits 0x1 and 0x2 are the only triggers for recomputing the values.
        if ((dirtyFlags & 0x3L) != 0) {



                // Guards the getters, so a null viewData yields the default values rather than an
                // exception.
                if (viewData != null) {
                    // read viewData.redFlageUser
                    viewDataRedFlageUser = viewData.isRedFlageUser();
                    // read viewData.redFlageDevice
                    viewDataRedFlageDevice = viewData.isRedFlageDevice();
                    // read viewData.yelloStatusBackground
                    viewDataYelloStatusBackground = viewData.isYelloStatusBackground();
                    // read viewData.RedFlageFound
                    viewDataRedFlageFound = viewData.isRedFlageFound();
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(viewDataRedFlageUser) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(viewDataYelloStatusBackground) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(viewDataRedFlageDevice) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                if((dirtyFlags & 0x3L) != 0) {
                    if(viewDataRedFlageFound) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }
            // read viewData.yelloStatusBackground ? colorAccent : mainBackground
            viewDataYelloStatusBackgroundColor = viewDataYelloStatusBackground ? getColorFromResource(mboundView0, R.color.colorAccent) : getColorFromResource(mboundView0, R.color.mainBackground);
                // read viewData.redFlageUser ? View.VISIBLE : View.INVISIBLE
                viewDataRedFlageUser4Visible = viewDataRedFlageUser ? View.VISIBLE : View.INVISIBLE;
                // read viewData.redFlageDevice ? View.VISIBLE : View.INVISIBLE
                viewDataRedFlageDevice4Visible = viewDataRedFlageDevice ? View.VISIBLE : View.INVISIBLE;
                // read viewData.RedFlageFound ? View.VISIBLE : View.INVISIBLE
                viewDataRedFlageFound2Visible = viewDataRedFlageFound ? View.VISIBLE : View.INVISIBLE;
        }
        // Example: with yelloStatusBackground and redFlageUser true, item4Flag is VISIBLE, item1
        // and item2 are INVISIBLE, and the root gets a colorAccent drawable.
        if ((dirtyFlags & 0x3L) != 0) {

            // Each image is paired with one property: item1 shows redFlageDevice, item2
            // RedFlageFound and item4 redFlageUser.
            this.item1Flag.setVisibility(viewDataRedFlageDevice4Visible);
            this.item2Flag.setVisibility(viewDataRedFlageFound2Visible);
            this.item4Flag.setVisibility(viewDataRedFlageUser4Visible);
            // The resolved colour is converted to a Drawable, because the background setter needs
            // one.
            ViewBindingAdapter.setBackground(this.mboundView0, Converters.convertColorToDrawable(viewDataYelloStatusBackgroundColor));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewData
        flag 1 (0x2L): null
        flag 2 (0x4L): viewData.RedFlageFound ? View.VISIBLE : View.INVISIBLE
        flag 3 (0x8L): viewData.RedFlageFound ? View.VISIBLE : View.INVISIBLE
        flag 4 (0x10L): viewData.redFlageUser ? View.VISIBLE : View.INVISIBLE
        flag 5 (0x20L): viewData.redFlageUser ? View.VISIBLE : View.INVISIBLE
        flag 6 (0x40L): viewData.yelloStatusBackground ? colorAccent : mainBackground
        flag 7 (0x80L): viewData.yelloStatusBackground ? colorAccent : mainBackground
        flag 8 (0x100L): viewData.redFlageDevice ? View.VISIBLE : View.INVISIBLE
        flag 9 (0x200L): viewData.redFlageDevice ? View.VISIBLE : View.INVISIBLE
    flag mapping end*/
}
