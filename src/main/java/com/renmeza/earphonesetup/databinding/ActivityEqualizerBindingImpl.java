/*
 * Data-binding implementation for activity_equalizer. The constructor maps the inflated views into
 * slots, passes the id-only views to the base class and schedules a first full pass. setViewData
 * marks its bit and requests a rebind. executeBindings later takes and clears the flags under the
 * lock, then writes the preset title and the visibility of the delete view from whatever viewData
 * holds at that moment.
 */
package com.renmeza.earphonesetup.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.ui.device.EqualizerViewData;

/**
 * Binds activity_equalizer to an EqualizerViewData: the selected preset's title, and the delete
 * button, shown only for a preset the user saved (index above 255). Dirty bit 0x1 means viewData
 * was replaced and 0x2 means a full refresh.
 */
public class ActivityEqualizerBindingImpl extends ActivityEqualizerBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 0–2 hold the root and the two bound views; these views have an id only.
        sViewsWithIds = new SparseIntArray();
        // Each slot number here must match the bindings index cast in the private constructor.
        sViewsWithIds.put(R.id.title_bar, 3);
        sViewsWithIds.put(R.id.deviceicon_img, 4);
        sViewsWithIds.put(R.id.title_text, 5);
        sViewsWithIds.put(R.id.eq_bglayout, 6);
        sViewsWithIds.put(R.id.equalizer_view, 7);
        sViewsWithIds.put(R.id.indicator_view, 8);
        sViewsWithIds.put(R.id.eq_scrollview, 9);
        sViewsWithIds.put(R.id.eq_listlayout, 10);
    }
    // views
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.view.View mboundView2;

    public ActivityEqualizerBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 11 slots: the root, two bound views and eight id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    private ActivityEqualizerBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // A local field count of 0 means nothing in viewData is observed, which is why
        // onFieldChange has no cases.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[4]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[10]
            , (com.renmeza.earphonesetup.view.EQHorizontalScrollView) bindings[9]
            , (com.renmeza.earphonesetup.view.EqViewV2) bindings[7]
            , (com.renmeza.earphonesetup.view.EQIndicatorView) bindings[8]
            , (android.support.constraint.ConstraintLayout) bindings[3]
            , (android.widget.TextView) bindings[5]
            );
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        // Clears the layout tag that mapBindings used to find the view, so the view is not picked
        // up again as a binding target.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.view.View) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // The first pass writes every bound view even when viewData is still null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, dropping a pending 0x1. Both bits lead to the same
                // writes here, so nothing is lost.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Checked under the same lock that setViewData and executeBindings use for the flags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the id of the viewData variable. Any other id is reported as not set.
        if (1 == variableId) {
            setViewData((com.renmeza.earphonesetup.ui.device.EqualizerViewData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewData(@Nullable com.renmeza.earphonesetup.ui.device.EqualizerViewData ViewData) {
        this.mViewData = ViewData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Property id 1 tells any observers of this binding that viewData changed.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // EqualizerViewData is a plain object: changes reach the views only through setViewData.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags together means a setViewData during the pass sets the
            // flag again and causes one more pass rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewDataCurSelectTitle = null;
        int viewDataCurSelect = 0;
        int viewDataCurSelectInt255ViewVISIBLEViewGONE = 0;
        EqualizerViewData viewData = mViewData;

        if ((dirtyFlags & 0x3L) != 0) {
                if (viewData != null) {
                    // read viewData.curSelectTitle
                    viewDataCurSelectTitle = viewData.getCurSelectTitle();
                    // read viewData.curSelect
                    viewDataCurSelect = viewData.getCurSelect();
                }
                // read viewData.curSelect > 255 ? View.VISIBLE : View.GONE
                viewDataCurSelectInt255ViewVISIBLEViewGONE = ((viewDataCurSelect > 255) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewDataCurSelectTitle);
            // The visibility is written on every pass that has a dirty bit, so a selection moving
            // back to a built-in preset hides the view again.
            this.mboundView2.setVisibility(viewDataCurSelectInt255ViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
