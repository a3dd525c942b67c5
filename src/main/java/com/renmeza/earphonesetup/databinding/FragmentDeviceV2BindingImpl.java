/*
 * Binds a DeviceMainFragmentViewData to the device fragment layout. The constructor resolves
 * fourteen views and hands them to the parent type, then forces a first rebind through
 * invalidateAll. setViewData and invalidateAll each OR a bit into mDirtyFlags under the object's
 * lock and request a rebind. executeBindings later takes and clears those bits, reads the view
 * data's flags and device count, and turns them into visibility and text on seven views. The view
 * data is read only at rebind time and is not observed, so later changes inside it appear only
 * after another setViewData or invalidateAll.
 */
package com.renmeza.earphonesetup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.View;

import com.renmeza.earphonesetup.R;

public class FragmentDeviceV2BindingImpl extends FragmentDeviceV2Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slots 0 through 7 have no entry here
     * and are located by mapBindings through tags, which is why the constructor clears those tags.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Id slots start at 8, after the tagged slots, so the array built by mapBindings must hold
        // 14 entries.
        sViewsWithIds.put(R.id.username_textview, 8);
        sViewsWithIds.put(R.id.virtual_tip, 9);
        sViewsWithIds.put(R.id.nodevice_img, 10);
        sViewsWithIds.put(R.id.nodevice_tip, 11);
        sViewsWithIds.put(R.id.adddevice_nodevice, 12);
        sViewsWithIds.put(R.id.sector_menu, 13);
    }
    /**
     * Slot 7 of the bindings array, kept only in this class; executeBindings shows it when the
     * list is empty and hides it otherwise.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView7;

    public FragmentDeviceV2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds));
    }
    private FragmentDeviceV2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are positional and must follow the parent constructor's order; the 0 is the
        // number of observed local fields, matching onFieldChange, which never reports a change.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[2]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ListView) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (ConstraintLayout) bindings[0]
            , (com.rance.library.SectorMenuButton) bindings[13]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            );
        // The tags served only to locate these eight views during mapBindings and are cleared once
        // the references are held.
        this.addBtn.setTag(null);
        this.bluetoothToolview.setTag(null);
        this.deviceListview.setTag(null);
        this.devicecountTextview.setTag(null);
        this.flowwindowToolview.setTag(null);
        this.gpsEnableLayout.setTag(null);
        this.mboundView7 = (android.widget.LinearLayout) bindings[7];
        this.mboundView7.setTag(null);
        this.rootView.setTag(null);
        // Attaches this binding to root so a later bind on the same view can find it.
        setRootTag(root);
        // Comes after every field is assigned because it schedules the first executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Writing 0x2 replaces any earlier bits, including the all-ones start value of
        // mDirtyFlags; it falls inside the 0x3 mask that executeBindings tests, so every bound
        // view is refreshed.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True while any bit is set; executeBindings clears them all, so this stays false after a
        // rebind until the next setViewData or invalidateAll.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any id other than 1 leaves the binding unchanged and returns false so the caller knows
        // this layout does not hold that variable.
        boolean variableSet = true;
        // 1 is the generated id of the viewData variable
        if (1 == variableId) {
            setViewData((com.renmeza.earphonesetup.ui.device.DeviceMainFragmentViewData) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setViewData(@Nullable com.renmeza.earphonesetup.ui.device.DeviceMainFragmentViewData ViewData) {
        this.mViewData = ViewData;
        synchronized(this) {
            // Bit 0x1 marks the view data as changed; the reference itself was stored outside the
            // lock, which guards only mDirtyFlags.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        // Schedules executeBindings instead of running it now, so several setViewData calls before
        // the rebind lead to one pass using the last value.
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Flags are taken and reset under one lock, so a setViewData arriving during this pass
        // sets a fresh bit for the next rebind instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stand when viewData is null: all flags false and the count null.
        java.lang.String viewDataDeviceCount = null;
        boolean viewDataIsEmpty = false;
        int viewDataEmptyViewVISIBLEViewVIEWGONE = 0;
        int viewDataEmptyViewGONEViewVISIBLE = 0;
        int viewDataIsFlowWindowOpenViewGONEViewVISIBLE = 0;
        int viewDataIsBluetoothOpenViewGONEViewVISIBLE = 0;
        boolean viewDataIsBluetoothOpen = false;
        boolean viewDataIsFlowWindowOpen = false;
        boolean viewDataIsGPSOpen = false;
        int viewDataIsGPSOpenViewGONEViewVISIBLE = 0;
        com.renmeza.earphonesetup.ui.device.DeviceMainFragmentViewData viewData = mViewData;

        // Only bits 0x1 and 0x2 drive work; with neither set, every view is left as it is.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null viewData the tool views, GPS layout, list and add button become
                // VISIBLE, mboundView7 GONE, and the count text is set from null.
                if (viewData != null) {
                    // read viewData.isBluetoothOpen
                    viewDataIsBluetoothOpen = viewData.isBluetoothOpen();
                    // read viewData.isFlowWindowOpen
                    viewDataIsFlowWindowOpen = viewData.isFlowWindowOpen();
                    // read viewData.isGPSOpen
                    viewDataIsGPSOpen = viewData.isGPSOpen();
                    // read viewData.isEmpty
                    viewDataIsEmpty = viewData.isEmpty();
                    // read viewData.DeviceCount
                    viewDataDeviceCount = viewData.getDeviceCount();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(viewDataIsBluetoothOpen) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(viewDataIsFlowWindowOpen) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(viewDataIsGPSOpen) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
            if((dirtyFlags & 0x3L) != 0) {
                if(viewDataIsEmpty) {
                        dirtyFlags |= 0x80L;
                        dirtyFlags |= 0x200L;
                }
                else {
                        dirtyFlags |= 0x40L;
                        dirtyFlags |= 0x100L;
                }
            }


                // read viewData.isBluetoothOpen ? View.GONE : View.VISIBLE
                viewDataIsBluetoothOpenViewGONEViewVISIBLE = ((viewDataIsBluetoothOpen) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read viewData.isFlowWindowOpen ? View.GONE : View.VISIBLE
                viewDataIsFlowWindowOpenViewGONEViewVISIBLE = ((viewDataIsFlowWindowOpen) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read viewData.isGPSOpen ? View.GONE : View.VISIBLE
                viewDataIsGPSOpenViewGONEViewVISIBLE = ((viewDataIsGPSOpen) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read viewData.isEmpty ? View.GONE : View.VISIBLE
                viewDataEmptyViewGONEViewVISIBLE = ((viewDataIsEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read viewData.isEmpty ? View.VISIBLE : View.GONE
                viewDataEmptyViewVISIBLEViewVIEWGONE = ((viewDataIsEmpty) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Example: isEmpty true and isBluetoothOpen false give addBtn and deviceListview GONE,
        // mboundView7 VISIBLE and bluetoothToolview VISIBLE.
        if ((dirtyFlags & 0x3L) != 0) {

            // The add button and the list share one visibility value, so they always show and hide
            // together, opposite to mboundView7.
            this.addBtn.setVisibility(viewDataEmptyViewGONEViewVISIBLE);
            this.bluetoothToolview.setVisibility(viewDataIsBluetoothOpenViewGONEViewVISIBLE);
            this.deviceListview.setVisibility(viewDataEmptyViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.devicecountTextview, viewDataDeviceCount);
            this.flowwindowToolview.setVisibility(viewDataIsFlowWindowOpenViewGONEViewVISIBLE);
            this.gpsEnableLayout.setVisibility(viewDataIsGPSOpenViewGONEViewVISIBLE);
            this.mboundView7.setVisibility(viewDataEmptyViewVISIBLEViewVIEWGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
