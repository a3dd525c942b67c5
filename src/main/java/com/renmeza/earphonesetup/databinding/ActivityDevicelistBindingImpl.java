/*
 * Binds a MainControlViewData to the device-list layout. Four flag images are shown or hidden, and
 * the root ConstraintLayout's background colour is switched, according to the view data's boolean
 * properties. The constructor maps the inflated view tree into a bindings array, passes the typed
 * views to the ActivityDevicelistBinding parent, then calls invalidateAll so the first frame is
 * bound. setViewData and invalidateAll only set bits in mDirtyFlags and request a rebind. Later,
 * executeBindings takes and clears those bits under the lock and writes the computed values to the
 * views. Every read and write of mDirtyFlags happens inside a block synchronized on this instance.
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

public class ActivityDevicelistBindingImpl extends ActivityDevicelistBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views that have an id but no binding expression get slots 5 to 10, after the root at 0 and
     * the four flag images at 1 to 4. These numbers are positions in the array that mapBindings
     * fills, and they must match the casts in the private constructor: rb_tab3 is slot 8 and
     * rb_tab2 is slot 9.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.rg_main_tab, 5);
        sViewsWithIds.put(R.id.rb_tab0, 6);
        sViewsWithIds.put(R.id.rb_tab1, 7);
        sViewsWithIds.put(R.id.rb_tab3, 8);
        sViewsWithIds.put(R.id.rb_tab2, 9);
        sViewsWithIds.put(R.id.main_pagerview, 10);
    }
    // views
    @NonNull
    private final ConstraintLayout mboundView0;

    public ActivityDevicelistBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The count 11 is the size of the bindings array, covering slots 0 to 10: the root, four
        // images and six id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    /**
     * Each slot is cast to the type the parent constructor expects, so a layout change that alters
     * a view's type or slot number fails here with a ClassCastException.
     */
    private ActivityDevicelistBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (ImageView) bindings[2]
            , (ImageView) bindings[3]
            , (ImageView) bindings[4]
            , (NoScrollViewPager) bindings[10]
            , (RadioButton) bindings[6]
            , (RadioButton) bindings[7]
            , (RadioButton) bindings[9]
            , (RadioButton) bindings[8]
            , (MyRadioGroup) bindings[5]
            );
        // Clearing the tags on the bound views removes the markers used to locate them; setRootTag
        // then associates the root view with this binding.
        this.item1Flag.setTag(null);
        this.item2Flag.setTag(null);
        this.item3Flag.setTag(null);
        this.item4Flag.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Called last, once every field is assigned, so the first bind sees a fully built object.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Assigns bit 0x2 instead of OR-ing it in; a pending 0x1 bit is not lost, because
        // executeBindings tests both with the mask 0x3.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // mDirtyFlags starts as all ones, so this returns true until the first executeBindings
        // zeroes it.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only variable id 1 is accepted, the same id setViewData notifies; any other id returns false
     * and changes nothing. A value of the wrong type throws ClassCastException at the cast.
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
     * Accepts null, stores the value, sets bit 0x1, notifies listeners of property 1 and schedules
     * a rebind; the views are not touched until executeBindings runs.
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
     * The parent receives a local field count of 0, so no observable fields are registered and a
     * field change never marks this binding dirty.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // The pending bits are copied and zeroed in one locked step. A setViewData that arrives
        // while the views are being written sets new bits and triggers another pass, so its change
        // is not lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when viewData is null: every flag stays false, so each image
        // becomes INVISIBLE and the background uses mainBackground.
        boolean viewDataRedFlageWeb = false;
        boolean viewDataRedFlageUser = false;
        boolean viewDataRedFlageDevice = false;
        boolean viewDataYelloStatusBackground = false;
        boolean viewDataRedFlageFound = false;
        int viewDataRedFlageFound2Visible = 0;
        int viewDataYelloStatusBackgroundColor = 0;
        int viewDataRedFlageWeb4Visible = 0;
        MainControlViewData viewData = mViewData;
        int viewDataRedFlageUser4Visible = 0;
        int viewDataRedFlageDevice4Visible = 0;

        // Bit 0x1 (new view data) and bit 0x2 (invalidateAll) are the only sources of dirty bits
        // here, and either one triggers a full recompute.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null viewData skips the getters entirely instead of throwing.
                if (viewData != null) {
                    // read viewData.redFlageWeb
                    viewDataRedFlageWeb = viewData.isRedFlageWeb();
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
                    if(viewDataRedFlageWeb) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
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
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
            // read viewData.yelloStatusBackground ? colorAccent : mainBackground
            viewDataYelloStatusBackgroundColor = viewDataYelloStatusBackground ? getColorFromResource(mboundView0, R.color.colorAccent) : getColorFromResource(mboundView0, R.color.mainBackground);
                // read viewData.redFlageWeb ? View.VISIBLE : View.INVISIBLE
                viewDataRedFlageWeb4Visible = viewDataRedFlageWeb ? View.VISIBLE : View.INVISIBLE;
                // read viewData.redFlageUser ? View.VISIBLE : View.INVISIBLE
                viewDataRedFlageUser4Visible = viewDataRedFlageUser ? View.VISIBLE : View.INVISIBLE;
                // read viewData.redFlageDevice ? View.VISIBLE : View.INVISIBLE
                viewDataRedFlageDevice4Visible = viewDataRedFlageDevice ? View.VISIBLE : View.INVISIBLE;
                // read viewData.RedFlageFound ? View.VISIBLE : View.INVISIBLE
                viewDataRedFlageFound2Visible = viewDataRedFlageFound ? View.VISIBLE : View.INVISIBLE;
        }
        // Example: with redFlageWeb true and the other flags false, item3Flag becomes VISIBLE,
        // item1, item2 and item4 become INVISIBLE, and the root gets a mainBackground drawable.
        if ((dirtyFlags & 0x3L) != 0) {

            // Each image is paired with one property: item1 shows redFlageDevice, item2
            // RedFlageFound, item3 redFlageWeb and item4 redFlageUser.
            this.item1Flag.setVisibility(viewDataRedFlageDevice4Visible);
            this.item2Flag.setVisibility(viewDataRedFlageFound2Visible);
            this.item3Flag.setVisibility(viewDataRedFlageWeb4Visible);
            this.item4Flag.setVisibility(viewDataRedFlageUser4Visible);
            // The colour int is wrapped into a drawable because setBackground takes a Drawable,
            // not a colour.
            ViewBindingAdapter.setBackground(this.mboundView0, Converters.convertColorToDrawable(viewDataYelloStatusBackgroundColor));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): viewData
        flag 1 (0x2L): null
        flag 2 (0x4L): viewData.redFlageWeb ? View.VISIBLE : View.INVISIBLE
        flag 3 (0x8L): viewData.redFlageWeb ? View.VISIBLE : View.INVISIBLE
        flag 4 (0x10L): viewData.redFlageUser ? View.VISIBLE : View.INVISIBLE
        flag 5 (0x20L): viewData.redFlageUser ? View.VISIBLE : View.INVISIBLE
        flag 6 (0x40L): viewData.yelloStatusBackground ? colorAccent : mainBackground
        flag 7 (0x80L): viewData.yelloStatusBackground ? colorAccent : mainBackground
        flag 8 (0x100L): viewData.redFlageDevice ? View.VISIBLE : View.INVISIBLE
        flag 9 (0x200L): viewData.redFlageDevice ? View.VISIBLE : View.INVISIBLE
        flag 10 (0x400L): viewData.RedFlageFound ? View.VISIBLE : View.INVISIBLE
        flag 11 (0x800L): viewData.RedFlageFound ? View.VISIBLE : View.INVISIBLE
    flag mapping end*/
}
