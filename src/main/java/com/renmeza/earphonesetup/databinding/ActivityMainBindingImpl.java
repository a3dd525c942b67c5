/*
 * Applies a ControlPanelViewData to the control-panel screen by turning its flags and strings into
 * view visibilities, texts and arrow images. The constructor picks 46 views out of the inflated
 * tree, keeps the ones it writes to and marks everything dirty. setViewData and invalidateAll set
 * bits in mDirtyFlags and request a rebind. executeBindings then takes and clears those bits under
 * the lock, reads the view data's getters, derives each visibility as VISIBLE or GONE and writes
 * every target in one pass. No observable fields are registered, so a change inside the view data
 * object reaches the views only after setViewData or invalidateAll is called again.
 */
package com.renmeza.earphonesetup.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.ui.device.ControlPanelViewData;
import com.renmeza.earphonesetup.view.BatteryImageView;
import com.renmeza.earphonesetup.view.MyScrollView;
import com.renmeza.earphonesetup.view.RoundLineLayout;
import com.renmeza.earphonesetup.view.VolumeProgressView;
import com.renmeza.earphonesetup.view.controlpan.FindEarphoneView;

public class ActivityMainBindingImpl extends ActivityMainBinding {

    /**
     * No included layouts, so mapBindings has none to resolve.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each listed view id to its slot in the bindings array. The 26 listed views take
        // slots 20 to 45, which leaves slots 0 to 19 for views this map does not list.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_bar, 20);
        sViewsWithIds.put(R.id.back_img, 21);
        sViewsWithIds.put(R.id.earphone_name, 22);
        sViewsWithIds.put(R.id.myscrollview, 23);
        sViewsWithIds.put(R.id.fun_layout, 24);
        sViewsWithIds.put(R.id.left_device_imgview, 25);
        sViewsWithIds.put(R.id.right_device_imgview, 26);
        sViewsWithIds.put(R.id.left_fun_layout, 27);
        sViewsWithIds.put(R.id.left_battery_view, 28);
        sViewsWithIds.put(R.id.left_button_layout, 29);
        sViewsWithIds.put(R.id.right_fun_layout, 30);
        sViewsWithIds.put(R.id.right_battery_view, 31);
        sViewsWithIds.put(R.id.right_button_layout, 32);
        sViewsWithIds.put(R.id.value_switch, 33);
        sViewsWithIds.put(R.id.anc_layout, 34);
        sViewsWithIds.put(R.id.findview_title, 35);
        sViewsWithIds.put(R.id.findearphone_view, 36);
        sViewsWithIds.put(R.id.othersetting_layout, 37);
        sViewsWithIds.put(R.id.tip_layout, 38);
        sViewsWithIds.put(R.id.warminfo_textview, 39);
        sViewsWithIds.put(R.id.virtual_title, 40);
        sViewsWithIds.put(R.id.virtual_tip, 41);
        sViewsWithIds.put(R.id.disconnected_text, 42);
        sViewsWithIds.put(R.id.volumeprogress, 43);
        sViewsWithIds.put(R.id.connect_progress_mask, 44);
        sViewsWithIds.put(R.id.dialog_msg, 45);
    }
    /**
     * Views from slots 0 to 19 that have no field in the parent class are held privately here. All
     * of them except mboundView0 are written by executeBindings.
     */
    @NonNull
    private final ConstraintLayout mboundView0;
    @NonNull
    private final LinearLayout mboundView10;
    @NonNull
    private final LinearLayout mboundView12;
    @NonNull
    private final TextView mboundView13;
    @NonNull
    private final LinearLayout mboundView14;
    @NonNull
    private final TextView mboundView15;
    @NonNull
    private final LinearLayout mboundView16;
    @NonNull
    private final LinearLayout mboundView17;
    @NonNull
    private final TextView mboundView3;
    @NonNull
    private final TextView mboundView4;
    @NonNull
    private final ImageView mboundView6;
    @NonNull
    private final TextView mboundView7;
    @NonNull
    private final ImageView mboundView9;

    /**
     * Bit 0x1 marks new view data and 0x2 a full invalidation, and executeBindings treats either
     * one as a reason to recompute everything. Starting at -1L keeps hasPendingBindings true from
     * construction until the constructor's invalidateAll replaces the value with 0x2.
     */
    private long mDirtyFlags = -1L;

    public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 46 is the length of the bindings array, one slot for each index from 0 to 45 used by the
        // private constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 46, sIncludes, sViewsWithIds));
    }
    private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Casts each slot to the view type the parent's field expects; a slot holding another type
        // would throw ClassCastException here. The local field count is 0 because no observable
        // fields are watched.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[34]
            , (ImageView) bindings[21]
            , (ConstraintLayout) bindings[44]
            , (TextView) bindings[45]
            , (TextView) bindings[42]
            , (TextView) bindings[22]
            , (TextView) bindings[11]
            , (FindEarphoneView) bindings[36]
            , (TextView) bindings[35]
            , (LinearLayout) bindings[24]
            , (LinearLayout) bindings[18]
            , (LinearLayout) bindings[2]
            , (BatteryImageView) bindings[28]
            , (LinearLayout) bindings[29]
            , (LinearLayout) bindings[5]
            , (SimpleDraweeView) bindings[25]
            , (RoundLineLayout) bindings[27]
            , (MyScrollView) bindings[23]
            , (RoundLineLayout) bindings[37]
            , (BatteryImageView) bindings[31]
            , (LinearLayout) bindings[32]
            , (LinearLayout) bindings[8]
            , (SimpleDraweeView) bindings[26]
            , (RoundLineLayout) bindings[30]
            , (LinearLayout) bindings[38]
            , (ConstraintLayout) bindings[20]
            , (Switch) bindings[33]
            , (LinearLayout) bindings[19]
            , (TextView) bindings[41]
            , (TextView) bindings[40]
            , (ImageView) bindings[1]
            , (VolumeProgressView) bindings[43]
            , (TextView) bindings[39]
            );
        // Every view taken from slots 0 to 19, which covers the root slot and each view
        // executeBindings writes to, has its tag reset to null once it has been read out of the
        // array.
        this.eqlayoutTitleview.setTag(null);
        this.infoshowLayout.setTag(null);
        this.keyfunctionLayout.setTag(null);
        this.leftCallBtnLayout.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView10 = (LinearLayout) bindings[10];
        this.mboundView10.setTag(null);
        this.mboundView12 = (LinearLayout) bindings[12];
        this.mboundView12.setTag(null);
        this.mboundView13 = (TextView) bindings[13];
        this.mboundView13.setTag(null);
        this.mboundView14 = (LinearLayout) bindings[14];
        this.mboundView14.setTag(null);
        this.mboundView15 = (TextView) bindings[15];
        this.mboundView15.setTag(null);
        this.mboundView16 = (LinearLayout) bindings[16];
        this.mboundView16.setTag(null);
        this.mboundView17 = (LinearLayout) bindings[17];
        this.mboundView17.setTag(null);
        this.mboundView3 = (TextView) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (TextView) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView6 = (ImageView) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (TextView) bindings[7];
        this.mboundView7.setTag(null);
        this.mboundView9 = (ImageView) bindings[9];
        this.mboundView9.setTag(null);
        this.rightCallBtnLayout.setTag(null);
        this.virtualLayout.setTag(null);
        this.volImg.setTag(null);
        // Tags root with this binding. invalidateAll then sets the full-invalidation bit and
        // requests a rebind, so the first pass writes every view even if setViewData is never
        // called.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigned rather than or-ed: 0x2 alone already makes executeBindings redo every
                // view, so any earlier bits would add nothing.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts, including the -1L start value and the 0x2 left by invalidateAll,
            // until executeBindings clears them.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Only variable id 1 is recognised: it is routed to setViewData and true is returned. Any
        // other id leaves the binding untouched and returns false. An object of a type other than
        // ControlPanelViewData under id 1 throws ClassCastException at the cast.
        boolean variableSet = true;
        if (1 == variableId) {
            setViewData((ControlPanelViewData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewData(@Nullable ControlPanelViewData ViewData) {
        // The field is written before the dirty bit is set, so the pass triggered by this call
        // sees the new object.
        this.mViewData = ViewData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Uses the same id 1 that setVariable accepts, so property listeners hear of the change
        // before the rebind is requested.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false for every field: with a local field count of 0 no observable fields are
        // registered, so no field change can mark the binding dirty.
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Flags are copied and cleared together under the lock. A setViewData that arrives
            // while this pass runs sets 0x1 again and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once into a local, so every getter below works on the same object even if
        // setViewData swaps it in the meantime.
        ControlPanelViewData viewData = mViewData;
        // Derived values start at false, null or 0. If viewData is null those defaults stand:
        // every visibility becomes GONE, every text null, and both arrows vector_drawable_down.
        boolean viewDataRightMoreShow = false;
        boolean viewDataLeftMoreShow = false;
        String viewDataCurEQString = null;
        String viewDataLeftBatteryString = null;
        boolean viewDataIsInfoShow = false;
        String viewDataCurVoiceString = null;
        int viewDataRightBattery = 0;
        boolean viewDataIsVoiceLayoutShow = false;
        boolean viewDataIsFindEar = false;
        int viewDataLeftBattery = 0;
        boolean viewDataIsEQLayoutShow = false;
        String viewDataEqLayoutTitle = null;
        boolean viewDataIsAncLayoutShow = false;
        boolean viewDataIsKeyFunLayoutShow = false;
        boolean viewDataIsTouchTestShow = false;
        String viewDataRightBatteryString = null;
        boolean viewDataIsVolumeShow = false;
        boolean viewDataIsVirtual = false;
        int rightCallBtnLayoutVisibility = 0;
        Drawable mboundView9Drawable = null;
        int leftCallBtnLayoutVisibility = 0;
        Drawable mboundView6Drawable = null;
        int infoshowLayoutVisibility = 0;
        int mboundView14Visibility = 0;
        int mboundView17Visibility = 0;
        int mboundView12Visibility = 0;
        int mboundView16Visibility = 0;
        int keyfunctionLayoutVisibility = 0;
        int mboundView3Visibility = 0;
        int volImgVisibility = 0;
        int virtualLayoutVisibility = 0;
        int mboundView4Visibility = 0;
        int mboundView7Visibility = 0;
        int voiceLayoutVisibility = 0;
        int mboundView10Visibility = 0;

        // Bits 0x1 and 0x2 are the only triggers. Everything below is recomputed together, with no
        // update of a single property.
        if ((dirtyFlags & 0x3L) != 0) {

                if (viewData != null) {
                    viewDataRightMoreShow = viewData.isRightMoreShow();
                    viewDataLeftMoreShow = viewData.isLeftMoreShow();
                    viewDataCurEQString = viewData.getCurEQString();
                    viewDataLeftBatteryString = viewData.getLeftBatteryString();
                    viewDataIsInfoShow = viewData.isInfoShow();
                    viewDataCurVoiceString = viewData.getCurVoiceString();
                    viewDataRightBattery = viewData.getRightBattery();
                    viewDataIsVoiceLayoutShow = viewData.isVoiceLayoutShow();
                    viewDataIsFindEar = viewData.isFindEar();
                    viewDataLeftBattery = viewData.getLeftBattery();
                    viewDataIsEQLayoutShow = viewData.isEQLayoutShow();
                    viewDataEqLayoutTitle = viewData.getEqLayoutTitle();
                    viewDataIsAncLayoutShow = viewData.isAncLayoutShow();
                    viewDataIsKeyFunLayoutShow = viewData.isKeyFunLayoutShow();
                    viewDataIsTouchTestShow = viewData.isTouchTestShow();
                    viewDataRightBatteryString = viewData.getRightBatteryString();
                    viewDataIsVolumeShow = viewData.isVolumeShow();
                    viewDataIsVirtual = viewData.isVirtual();
                }
                // Bits 0x4 and above are set only in this local copy to record which branch each
                // condition took. The only one read back later is 0x100, set when the EQ layout is
                // hidden.
                if ((dirtyFlags & 0x3L) != 0) {
                    if(viewDataRightMoreShow) {
                            dirtyFlags |= 0x2000L;
                            dirtyFlags |= 0x20000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                            dirtyFlags |= 0x10000L;
                    }
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    if(viewDataLeftMoreShow) {
                            dirtyFlags |= 0x80000000L;
                            dirtyFlags |= 0x800000000L;
                    }
                    else {
                            dirtyFlags |= 0x40000000L;
                            dirtyFlags |= 0x400000000L;
                    }
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    if(viewDataIsInfoShow) {
                            dirtyFlags |= 0x800000L;
                    }
                    else {
                            dirtyFlags |= 0x400000L;
                    }
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    if(viewDataIsVoiceLayoutShow) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    if(viewDataIsFindEar) {
                            dirtyFlags |= 0x20000000L;
                    }
                    else {
                            dirtyFlags |= 0x10000000L;
                    }
                }
                // When the EQ layout is hidden, 0x100 enables the later block that computes
                // voiceLayoutVisibility for mboundView10. When it is shown, that block is skipped.
                if ((dirtyFlags & 0x3L) != 0) {
                    if(viewDataIsEQLayoutShow) {
                            dirtyFlags |= 0x200L;
                            dirtyFlags |= 0x200000000L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                            dirtyFlags |= 0x100000000L;
                    }
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    if(viewDataIsAncLayoutShow) {
                            dirtyFlags |= 0x80L;
                    }
                    else {
                            dirtyFlags |= 0x40L;
                    }
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    if(viewDataIsKeyFunLayoutShow) {
                            dirtyFlags |= 0x80000L;
                    }
                    else {
                            dirtyFlags |= 0x40000L;
                    }
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    if(viewDataIsTouchTestShow) {
                            dirtyFlags |= 0x200000L;
                    }
                    else {
                            dirtyFlags |= 0x100000L;
                    }
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    if(viewDataIsVolumeShow) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    if(viewDataIsVirtual) {
                            dirtyFlags |= 0x8L;
                    }
                    else {
                            dirtyFlags |= 0x4L;
                    }
                }

                // Visibility 0 is View.VISIBLE and 8 is View.GONE, so a hidden section takes no
                // space. Each more-show flag both opens the call button row and flips its arrow:
                // true shows the row with vector_drawable_up, and false hides it with
                // vector_drawable_down.
                rightCallBtnLayoutVisibility = ((viewDataRightMoreShow) ? (0) : (8));
                mboundView9Drawable = ((viewDataRightMoreShow) ? (getDrawableFromResource(mboundView9, R.drawable.vector_drawable_up)) : (getDrawableFromResource(mboundView9, R.drawable.vector_drawable_down)));
                leftCallBtnLayoutVisibility = ((viewDataLeftMoreShow) ? (0) : (8));
                mboundView6Drawable = ((viewDataLeftMoreShow) ? (getDrawableFromResource(mboundView6, R.drawable.vector_drawable_up)) : (getDrawableFromResource(mboundView6, R.drawable.vector_drawable_down)));
                infoshowLayoutVisibility = ((viewDataIsInfoShow) ? (0) : (8));
                // Battery text is shown only for a level above 0. For example, a right level of 0
                // hides mboundView7, while 85 shows it with the text from getRightBatteryString.
                boolean viewDataRightBatteryPositive = viewDataRightBattery > 0;
                mboundView14Visibility = ((viewDataIsVoiceLayoutShow) ? (0) : (8));
                mboundView17Visibility = ((viewDataIsFindEar) ? (0) : (8));
                boolean viewDataLeftBatteryPositive = viewDataLeftBattery > 0;
                mboundView12Visibility = ((viewDataIsEQLayoutShow) ? (0) : (8));
                mboundView16Visibility = ((viewDataIsAncLayoutShow) ? (0) : (8));
                keyfunctionLayoutVisibility = ((viewDataIsKeyFunLayoutShow) ? (0) : (8));
                mboundView3Visibility = ((viewDataIsTouchTestShow) ? (0) : (8));
                volImgVisibility = ((viewDataIsVolumeShow) ? (0) : (8));
                virtualLayoutVisibility = ((viewDataIsVirtual) ? (0) : (8));
                // Like the branch bits above, 0x1000000 to 0x8000000 record the battery branches
                // but nothing reads them back.
                if ((dirtyFlags & 0x3L) != 0) {
                    if(viewDataRightBatteryPositive) {
                            dirtyFlags |= 0x2000000L;
                    }
                    else {
                            dirtyFlags |= 0x1000000L;
                    }
                }
                if ((dirtyFlags & 0x3L) != 0) {
                    if(viewDataLeftBatteryPositive) {
                            dirtyFlags |= 0x8000000L;
                    }
                    else {
                            dirtyFlags |= 0x4000000L;
                    }
                }
                mboundView4Visibility = ((viewDataLeftBatteryPositive) ? (0) : (8));
                mboundView7Visibility = ((viewDataRightBatteryPositive) ? (0) : (8));
        }

        // only needed when the EQ layout is hidden
        if ((dirtyFlags & 0x100L) != 0) {

                // isVoiceLayoutShow is read a second time here. If viewData is null, the false
                // default stays, so the voice layout's visibility becomes GONE.
                if (viewData != null) {
                    viewDataIsVoiceLayoutShow = viewData.isVoiceLayoutShow();
                }
                if ((dirtyFlags & 0x100L) != 0) {
                    if(viewDataIsVoiceLayoutShow) {
                            dirtyFlags |= 0x20L;
                    }
                    else {
                            dirtyFlags |= 0x10L;
                    }
                }

                // Example: with EQ hidden and voice shown, voiceLayoutVisibility is 0 and
                // mboundView10 stays visible; with both hidden it is 8 and mboundView10 is GONE.
                // With EQ shown this block never runs and the initial 0 is not used.
                voiceLayoutVisibility = ((viewDataIsVoiceLayoutShow) ? (0) : (8));
        }

        if ((dirtyFlags & 0x3L) != 0) {
                // visible when either the EQ layout or the voice layout is shown
                mboundView10Visibility = ((viewDataIsEQLayoutShow) ? (0) : (voiceLayoutVisibility));

            // Every target view is written in this single pass whenever 0x1 or 0x2 was set, even
            // when its value has not changed since the previous pass.
            TextViewBindingAdapter.setText(this.eqlayoutTitleview, viewDataEqLayoutTitle);
            this.infoshowLayout.setVisibility(infoshowLayoutVisibility);
            this.keyfunctionLayout.setVisibility(keyfunctionLayoutVisibility);
            this.leftCallBtnLayout.setVisibility(leftCallBtnLayoutVisibility);
            this.mboundView10.setVisibility(mboundView10Visibility);
            this.mboundView12.setVisibility(mboundView12Visibility);
            TextViewBindingAdapter.setText(this.mboundView13, viewDataCurEQString);
            this.mboundView14.setVisibility(mboundView14Visibility);
            TextViewBindingAdapter.setText(this.mboundView15, viewDataCurVoiceString);
            this.mboundView16.setVisibility(mboundView16Visibility);
            this.mboundView17.setVisibility(mboundView17Visibility);
            this.mboundView3.setVisibility(mboundView3Visibility);
            TextViewBindingAdapter.setText(this.mboundView4, viewDataLeftBatteryString);
            this.mboundView4.setVisibility(mboundView4Visibility);
            ImageViewBindingAdapter.setImageDrawable(this.mboundView6, mboundView6Drawable);
            TextViewBindingAdapter.setText(this.mboundView7, viewDataRightBatteryString);
            this.mboundView7.setVisibility(mboundView7Visibility);
            // The right arrow and rightCallBtnLayout both come from isRightMoreShow, just as
            // mboundView6 and leftCallBtnLayout both come from isLeftMoreShow, so each arrow
            // always matches the state of its row.
            ImageViewBindingAdapter.setImageDrawable(this.mboundView9, mboundView9Drawable);
            this.rightCallBtnLayout.setVisibility(rightCallBtnLayoutVisibility);
            this.virtualLayout.setVisibility(virtualLayoutVisibility);
            this.volImg.setVisibility(volImgVisibility);
        }
    }
}
