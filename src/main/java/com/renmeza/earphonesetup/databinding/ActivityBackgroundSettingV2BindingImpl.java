/*
 * Concrete binding for the background-setting layout that shows one of six step buttons and a skip
 * text view, according to the BackgroundSettingViewData it holds. setViewData and invalidateAll
 * mark dirty bits and request a rebind. executeBindings then reads isSkip and curStep once, turns
 * them into VISIBLE or GONE, and applies them. The step image and info text are found by id and
 * passed to the base class, while the root, six buttons and text view are kept in private fields.
 * mDirtyFlags is read and written only inside blocks synchronized on this, since setters write it
 * and executeBindings reads and clears it.
 */
package com.renmeza.earphonesetup.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.BackgroundSettingViewData;

public class ActivityBackgroundSettingV2BindingImpl extends ActivityBackgroundSettingV2Binding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // No included layouts; only the step image and info text are found by resource id, at
        // slots 8 and 9 of the bindings array.
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.step_imgview, 8);
        sViewsWithIds.put(R.id.step_infotext, 9);
    }
    // views
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.Button mboundView1;
    @NonNull
    private final android.widget.Button mboundView2;
    @NonNull
    private final android.widget.Button mboundView3;
    @NonNull
    private final android.widget.Button mboundView4;
    @NonNull
    private final android.widget.Button mboundView5;
    @NonNull
    private final android.widget.Button mboundView6;
    @NonNull
    private final android.widget.TextView mboundView7;

    public ActivityBackgroundSettingV2BindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Collects the layout's views into a 10-slot array: slots 0 to 7 become the private fields
        // here and slots 8 and 9 go to the base class.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private ActivityBackgroundSettingV2BindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 as the local field count because no observable fields are tracked, which
        // matches onFieldChange always returning false.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[8]
            , (android.widget.TextView) bindings[9]
            );
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.Button) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.Button) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.Button) bindings[3];
        this.mboundView3.setTag(null);
        this.mboundView4 = (android.widget.Button) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (android.widget.Button) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView6 = (android.widget.Button) bindings[6];
        this.mboundView6.setTag(null);
        this.mboundView7 = (android.widget.TextView) bindings[7];
        this.mboundView7.setTag(null);
        // setRootTag links the root back to this binding, and invalidateAll then schedules the
        // first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment replaces any earlier bits with the invalidate-all bit, so after
                // construction the all-ones starting value never reaches executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, 0x1 for a new data object or 0x2 for invalidateAll, means a rebind is
            // still waiting.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Variable id 1 is the only one this binding accepts; any other id returns false so the
        // caller knows nothing was set.
        if (1 == variableId) {
            setViewData((BackgroundSettingViewData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewData(@Nullable BackgroundSettingViewData ViewData) {
        this.mViewData = ViewData;
        synchronized(this) {
            // Bit 0x1 records a new data object; it is OR-ed in so a pending invalidate-all bit is
            // kept.
            mDirtyFlags |= 0x1L;
        }
        // Property id 1 is the same id that setVariable maps to setViewData.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copies and clears the flags under the lock, so a setter that runs during binding
            // sets fresh bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        boolean viewDataIsSkip = false;
        boolean androidxDatabindingViewDatabindingIntToStringCurStep0 = false;
        int viewDataCurStep = 0;
        boolean androidxDatabindingViewDatabindingIntToStringCurStep2 = false;
        com.renmeza.earphonesetup.activity.BackgroundSettingViewData viewData = mViewData;
        boolean androidxDatabindingViewDatabindingIntToStringCurStep4 = false;
        boolean androidxDatabindingViewDatabindingIntToStringCurStep3 = false;
        int ViewDataIsSkipViewVISIBLEViewGONE = 0;
        boolean androidxDatabindingViewDatabindingIntToStringCurStep5 = false;
        boolean androidxDatabindingViewDatabindingIntToStringCurStep1 = false;
        int androidxDatabindingViewDatabindingIntToStringCurStep0AndroidViewViewVISIBLEAndroidViewViewGONE = 0;
        int androidxDatabindingViewDatabindingIntToStringCurStep1AndroidViewViewVISIBLEAndroidViewViewGONE = 0;
        int androidxDatabindingViewDatabindingIntToStringCurStep2AndroidViewViewVISIBLEAndroidViewViewGONE = 0;
        int androidxDatabindingViewDatabindingIntToStringCurStep3AndroidViewViewVISIBLEAndroidViewViewGONE = 0;
        int androidxDatabindingViewDatabindingIntToStringCurStep4AndroidViewViewVISIBLEAndroidViewViewGONE = 0;
        int AndroidxDatabindingViewDatabindingIntToStringCurStep5ViewVISIBLEViewGONE = 0;

        // Mask 0x3 covers both the data-object bit and the invalidate-all bit, so either one
        // recomputes all seven visibilities.
        if ((dirtyFlags & 0x3L) != 0) {



                // With a null data object, isSkip stays false and curStep stays 0, so the first
                // button shows and the skip text is hidden.
                if (viewData != null) {
                    // read viewData.isSkip()
                    viewDataIsSkip = viewData.isSkip();
                    // read viewData.curStep
                    viewDataCurStep = viewData.getCurStep();
                }


                if ((dirtyFlags & 0x3L) != 0) {

                        dirtyFlags |= viewDataIsSkip ? 0x8000L : 0x4000L;
                }


                // read viewData.isSkip() ? View.VISIBLE : View.GONE
                ViewDataIsSkipViewVISIBLEViewGONE = ((viewDataIsSkip) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewData.curStep == 2
                androidxDatabindingViewDatabindingIntToStringCurStep2 = (viewDataCurStep == 2);
                // read viewData.curStep == 0
                androidxDatabindingViewDatabindingIntToStringCurStep0 = (viewDataCurStep == 0);
                // read viewData.curStep == 4
                androidxDatabindingViewDatabindingIntToStringCurStep4 = (viewDataCurStep == 4);
                // read viewData.curStep == 3
                androidxDatabindingViewDatabindingIntToStringCurStep3 = (viewDataCurStep == 3);
                // read viewData.curStep == 1
                androidxDatabindingViewDatabindingIntToStringCurStep1 = (viewDataCurStep == 1);
                // read viewData.curStep == 5
                androidxDatabindingViewDatabindingIntToStringCurStep5 = (viewDataCurStep == 5);

                if ((dirtyFlags & 0x3L) != 0) {

                        dirtyFlags |= androidxDatabindingViewDatabindingIntToStringCurStep5 ? 0x80L : 0x40L;
                }


                // read viewData.curStep == 2 ? View.VISIBLE : View.GONE
                androidxDatabindingViewDatabindingIntToStringCurStep2AndroidViewViewVISIBLEAndroidViewViewGONE = ((androidxDatabindingViewDatabindingIntToStringCurStep2) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewData.curStep == 0 ? View.VISIBLE : View.GONE
                androidxDatabindingViewDatabindingIntToStringCurStep0AndroidViewViewVISIBLEAndroidViewViewGONE = ((androidxDatabindingViewDatabindingIntToStringCurStep0) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewData.curStep == 4 ? View.VISIBLE : View.GONE
                androidxDatabindingViewDatabindingIntToStringCurStep4AndroidViewViewVISIBLEAndroidViewViewGONE = ((androidxDatabindingViewDatabindingIntToStringCurStep4) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewData.curStep == 3 ? View.VISIBLE : View.GONE
                androidxDatabindingViewDatabindingIntToStringCurStep3AndroidViewViewVISIBLEAndroidViewViewGONE = ((androidxDatabindingViewDatabindingIntToStringCurStep3) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewData.curStep == 1 ? View.VISIBLE : View.GONE
                androidxDatabindingViewDatabindingIntToStringCurStep1AndroidViewViewVISIBLEAndroidViewViewGONE = ((androidxDatabindingViewDatabindingIntToStringCurStep1) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
                // read viewData.curStep == 5 ? View.VISIBLE : View.GONE
                AndroidxDatabindingViewDatabindingIntToStringCurStep5ViewVISIBLEViewGONE = ((androidxDatabindingViewDatabindingIntToStringCurStep5) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // The same mask guards applying the values, so views are only touched when one of the two
        // bits was set.
        if ((dirtyFlags & 0x3L) != 0) {

            // Button mboundView(N+1) shows for curStep N: curStep 3 makes only mboundView4 VISIBLE
            // and the other five GONE, and a curStep outside 0 to 5 hides all six.
            this.mboundView1.setVisibility(androidxDatabindingViewDatabindingIntToStringCurStep0AndroidViewViewVISIBLEAndroidViewViewGONE);
            this.mboundView2.setVisibility(androidxDatabindingViewDatabindingIntToStringCurStep1AndroidViewViewVISIBLEAndroidViewViewGONE);
            this.mboundView3.setVisibility(androidxDatabindingViewDatabindingIntToStringCurStep2AndroidViewViewVISIBLEAndroidViewViewGONE);
            this.mboundView4.setVisibility(androidxDatabindingViewDatabindingIntToStringCurStep3AndroidViewViewVISIBLEAndroidViewViewGONE);
            this.mboundView5.setVisibility(androidxDatabindingViewDatabindingIntToStringCurStep4AndroidViewViewVISIBLEAndroidViewViewGONE);
            this.mboundView6.setVisibility(AndroidxDatabindingViewDatabindingIntToStringCurStep5ViewVISIBLEViewGONE);
            // The text view follows isSkip alone, whatever the step.
            this.mboundView7.setVisibility(ViewDataIsSkipViewVISIBLEViewGONE);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
