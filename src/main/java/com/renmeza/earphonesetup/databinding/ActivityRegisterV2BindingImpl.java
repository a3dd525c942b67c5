/*
 * Implements the register-screen binding around a dirty bit mask. On each binding pass it copies
 * RegisterViewData fields into the text and visibility of the views, while four
 * InverseBindingListeners copy what the user types back into the same object. setViewData and
 * invalidateAll set bits and call requestRebind, and the library later runs executeBindings, which
 * snapshots and clears the mask before acting. The text watchers that drive the listeners are
 * attached only on a full invalidation. The registerWithEmail flag switches the screen between the
 * email input and the country-code-plus-phone inputs.
 */
package com.renmeza.earphonesetup.databinding;

import android.databinding.InverseBindingListener;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.ui.user.RegisterViewData;

public class ActivityRegisterV2BindingImpl extends ActivityRegisterV2Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Views 7 to 14 are located by resource id, while slots 0 to 6 are filled by mapBindings
        // through binding tags. All 15 share one array whose size is given in the public
        // constructor.
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title_bar, 7);
        sViewsWithIds.put(R.id.deviceicon_img, 8);
        sViewsWithIds.put(R.id.username_layout, 9);
        sViewsWithIds.put(R.id.verifycode_layout, 10);
        sViewsWithIds.put(R.id.getemailverify_text, 11);
        sViewsWithIds.put(R.id.password_layout, 12);
        sViewsWithIds.put(R.id.emailpwdlook_check, 13);
        sViewsWithIds.put(R.id.bottom_info, 14);
    }
    // views
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    // Inverse Binding Event Handlers
    private InverseBindingListener emailInputtextandroidTextAttrChanged = new InverseBindingListener() {
        // Runs when the email field's text changes. mViewData is read into a local once, so a
        // concurrent setViewData cannot make it null between the check and the call. Edits made
        // while no view data is set are dropped.
        @Override
        public void onChange() {
            // write the typed text back into viewData.emailAddress
            String text = TextViewBindingAdapter.getTextString(emailInputtext);
            RegisterViewData viewData = mViewData;
            if (viewData != null) {
                viewData.setEmailAddress(text);
            }
        }
    };
    /**
     * Same write-back pattern for the verification code field, feeding setVerifyCode.
     */
    private InverseBindingListener emailcheckEditandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // write the typed text back into viewData.verifyCode
            String text = TextViewBindingAdapter.getTextString(emailcheckEdit);
            RegisterViewData viewData = mViewData;
            if (viewData != null) {
                viewData.setVerifyCode(text);
            }
        }
    };
    /**
     * Same write-back pattern for the password field, feeding setPassword.
     */
    private InverseBindingListener emailpwdEditandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // write the typed text back into viewData.password
            String text = TextViewBindingAdapter.getTextString(emailpwdEdit);
            RegisterViewData viewData = mViewData;
            if (viewData != null) {
                viewData.setPassword(text);
            }
        }
    };
    /**
     * Same write-back pattern for the phone field, feeding setPhoneNumber.
     */
    private InverseBindingListener phoneInputtextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // write the typed text back into viewData.phoneNumber
            String text = TextViewBindingAdapter.getTextString(phoneInputtext);
            RegisterViewData viewData = mViewData;
            if (viewData != null) {
                viewData.setPhoneNumber(text);
            }
        }
    };

    public ActivityRegisterV2BindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks root and fills a 15-slot array indexed by sViewsWithIds and the
        // binding tags. The private constructor then unpacks that array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private ActivityRegisterV2BindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Passes 0 observed fields because no bound value is observed here. Slots are unpacked in
        // the parent constructor's parameter order; for example, slot 14 becomes bottomInfo and
        // slot 1 becomes countrycodeTextview.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[1]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[5]
            , (android.widget.EditText) bindings[6]
            , (android.widget.CheckBox) bindings[13]
            , (android.widget.TextView) bindings[11]
            , (android.widget.LinearLayout) bindings[12]
            , (android.widget.EditText) bindings[2]
            , (android.support.constraint.ConstraintLayout) bindings[7]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.LinearLayout) bindings[10]
            );
        // Clears the tags on views that were located through binding tags, now that they are held
        // in fields.
        this.changeRegisterTypeBtn.setTag(null);
        this.countrycodeTextview.setTag(null);
        this.emailInputtext.setTag(null);
        this.emailcheckEdit.setTag(null);
        this.emailpwdEdit.setTag(null);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.phoneInputtext.setTag(null);
        // setRootTag links the root view to this binding so the binding can be looked up from the
        // view. invalidateAll then schedules the first full pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Sets only bit 0x2, the full-refresh bit. executeBindings tests 0x3 to refresh values and
        // 0x2 alone to attach the text watchers, so this one bit triggers both.
        synchronized(this) {
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Only the mask is checked, since sIncludes is null and there are no nested bindings to
        // ask.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts only variable id 1, the same id setViewData passes to notifyPropertyChanged. Any
        // other id returns false, and a value of the wrong type fails the cast.
        boolean variableSet = true;
        if (1 == variableId) {
            setViewData((com.renmeza.earphonesetup.ui.user.RegisterViewData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewData(@Nullable com.renmeza.earphonesetup.ui.user.RegisterViewData ViewData) {
        // The object is stored before bit 0x1 is set, so the pass that follows reads the new
        // object. notifyPropertyChanged informs observers of this binding, and requestRebind
        // schedules executeBindings.
        this.mViewData = ViewData;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Snapshot and clear happen under the lock. A bit set by another thread after this point
        // stays in mDirtyFlags and triggers a later pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults apply when viewData is null: null texts, registerWithEmail false and a
        // resource id of 0.
        java.lang.String viewDataEmailAddress = null;
        java.lang.String viewDataPassword = null;
        java.lang.String viewDataPhoneNumber = null;
        java.lang.String viewDataCountryNum = null;
        boolean viewDataRegisterWithEmail = false;
        int viewDataRegisterWithEmailViewGONEViewVISIBLE = 0;
        int viewDataChangeRegistTypeString = 0;
        java.lang.String viewDataVerifyCode = null;
        int viewDataRegisterWithEmailViewVISIBLEViewGONE = 0;
        com.renmeza.earphonesetup.ui.user.RegisterViewData viewData = mViewData;

        // Either bit refreshes every value. For example, after setViewData alone the mask is 0x1:
        // 0x1 & 0x3 is nonzero, so texts and visibilities refresh, while 0x1 & 0x2 is zero, so the
        // watchers stay as they are.
        if ((dirtyFlags & 0x3L) != 0) {



                if (viewData != null) {
                    // read viewData.emailAddress
                    viewDataEmailAddress = viewData.getEmailAddress();
                    // read viewData.password
                    viewDataPassword = viewData.getPassword();
                    // read viewData.phoneNumber
                    viewDataPhoneNumber = viewData.getPhoneNumber();
                    // read viewData.countryNum
                    viewDataCountryNum = viewData.getCountryNum();
                    // read viewData.registerWithEmail
                    viewDataRegisterWithEmail = viewData.isRegisterWithEmail();
                    // read viewData.getChangeRegistTypeString()
                    viewDataChangeRegistTypeString = viewData.getChangeRegistTypeString();
                    // read viewData.verifyCode
                    viewDataVerifyCode = viewData.getVerifyCode();
                }
            if((dirtyFlags & 0x3L) != 0) {
                if(viewDataRegisterWithEmail) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x10L;
                }
            }


                // read viewData.registerWithEmail ? View.GONE : View.VISIBLE
                viewDataRegisterWithEmailViewGONEViewVISIBLE = ((viewDataRegisterWithEmail) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read viewData.registerWithEmail ? View.VISIBLE : View.GONE
                viewDataRegisterWithEmailViewVISIBLEViewGONE = ((viewDataRegisterWithEmail) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        // Email mode shows the email input and hides the country code and phone inputs. Phone
        // mode, which is also chosen when viewData is null, does the reverse.
        if ((dirtyFlags & 0x3L) != 0) {

            // The int goes to setText(int), so it is used as a string resource id.
            this.changeRegisterTypeBtn.setText(viewDataChangeRegistTypeString);
            // TextViewBindingAdapter.setText leaves a view untouched when its text already
            // matches, so text just written back by an inverse listener does not loop back into
            // the field.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.countrycodeTextview, viewDataCountryNum);
            this.countrycodeTextview.setVisibility(viewDataRegisterWithEmailViewGONEViewVISIBLE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.emailInputtext, viewDataEmailAddress);
            this.emailInputtext.setVisibility(viewDataRegisterWithEmailViewVISIBLEViewGONE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.emailcheckEdit, viewDataVerifyCode);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.emailpwdEdit, viewDataPassword);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.phoneInputtext, viewDataPhoneNumber);
            this.phoneInputtext.setVisibility(viewDataRegisterWithEmailViewGONEViewVISIBLE);
        }
        // Watchers are attached only on a full invalidation, such as the first pass after
        // construction. Passing each inverse listener as the last argument makes every text change
        // call its onChange.
        if ((dirtyFlags & 0x2L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.emailInputtext, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, emailInputtextandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.emailcheckEdit, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, emailcheckEditandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.emailpwdEdit, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, emailpwdEditandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phoneInputtext, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, phoneInputtextandroidTextAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
