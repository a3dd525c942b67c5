/*
 * Two-way binding for the login form. executeBindings copies viewData's strings into the email,
 * password, phone and country views and switches between email mode and phone mode, and three
 * inverse listeners copy each edit back into viewData through its setter. The shared state is
 * mViewData, which every listener reads when it fires, so a viewData replaced by setViewData
 * receives later edits. Views are mapped and untagged in the constructor before invalidateAll
 * schedules the first pass, and that pass both fills the fields and attaches the watchers.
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
import com.renmeza.earphonesetup.ui.user.LoginViewData;

/**
 * Binds activity_login_v2 to a LoginViewData in both directions. Dirty bit 0x1 means viewData was
 * replaced and 0x2 means a full refresh; a mask of 0x3 tests for either.
 */
public class ActivityLoginV2BindingImpl extends ActivityLoginV2Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 0–5 hold the root and the five bound views; bottom_info has an id only.
        sViewsWithIds = new SparseIntArray();
        // Slot 6, the highest index, which is why the constructor asks mapBindings for 7 slots.
        sViewsWithIds.put(R.id.bottom_info, 6);
    }
    // views
    @NonNull
    private final android.support.constraint.ConstraintLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView5;
    // Inverse Binding Event Handlers
    private InverseBindingListener emailInputtextandroidTextAttrChanged = new InverseBindingListener() {
        // Fires after each change to the email text. With a null viewData, the typed text stays
        // only in the view.
        @Override
        public void onChange() {
            // write the typed text back into viewData.emailAddress
            String text = TextViewBindingAdapter.getTextString(emailInputtext);
            // Read when the listener fires, not captured at construction, so edits follow any
            // later setViewData.
            LoginViewData viewData = mViewData;
            if (viewData != null) {
                viewData.setEmailAddress(text);
            }
        }
    };
    private InverseBindingListener passwordInputtextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // write the typed text back into viewData.password
            String text = TextViewBindingAdapter.getTextString(passwordInputtext);
            // The same null rule as for email: no viewData means no write-back.
            LoginViewData viewData = mViewData;
            if (viewData != null) {
                viewData.setPassword(text);
            }
        }
    };
    private InverseBindingListener phoneInputtextandroidTextAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // write the typed text back into viewData.phoneNumber
            String text = TextViewBindingAdapter.getTextString(phoneInputtext);
            // Each listener writes only its own field, so the other fields in viewData are left as
            // they are.
            LoginViewData viewData = mViewData;
            if (viewData != null) {
                viewData.setPhoneNumber(text);
            }
        }
    };

    public ActivityLoginV2BindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 7 slots: the root, five bound views and one id-only view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private ActivityLoginV2BindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The slot order differs from the field order: bottom info 6, email 3, password 4, phone
        // 2.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[6]
            , (android.widget.EditText) bindings[3]
            , (android.widget.EditText) bindings[4]
            , (android.widget.EditText) bindings[2]
            );
        // Tags are cleared after mapping so the views are not mistaken for binding roots later.
        this.emailInputtext.setTag(null);
        this.mboundView0 = (android.support.constraint.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView5 = (android.widget.TextView) bindings[5];
        this.mboundView5.setTag(null);
        this.passwordInputtext.setTag(null);
        this.phoneInputtext.setTag(null);
        setRootTag(root);
        // Schedules the first full pass, which both fills the fields and attaches the text
        // watchers.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns 0x2, replacing any pending 0x1. Both bits lead to the same value writes,
                // and 0x2 also reattaches the watchers.
                mDirtyFlags = 0x2L;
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
        // Returns false for any id other than 1, so the caller can tell the variable was not set.
        boolean variableSet = true;
        // 1 is the id of the viewData variable. Any other id is reported as not set.
        if (1 == variableId) {
            setViewData((com.renmeza.earphonesetup.ui.user.LoginViewData) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    public void setViewData(@Nullable com.renmeza.earphonesetup.ui.user.LoginViewData ViewData) {
        this.mViewData = ViewData;
        synchronized(this) {
            // Sets only 0x1, so replacing viewData rewrites the views but does not reattach the
            // watchers.
            mDirtyFlags |= 0x1L;
        }
        // Property id 1 tells any observers of this binding that viewData changed.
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
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags under the lock means a setViewData racing this pass
            // sets the flag again rather than being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String viewDataEmailAddress = null;
        java.lang.String viewDataPassword = null;
        java.lang.String viewDataPhoneNumber = null;
        java.lang.String viewDataCountryNum = null;
        boolean viewDataLoginWithEmail = false;
        int viewDataLoginWithEmailViewGONEViewVISIBLE = 0;
        int viewDataLoginWithEmailViewVISIBLEViewGONE = 0;
        int viewDataChangeLoginTypeString = 0;
        com.renmeza.earphonesetup.ui.user.LoginViewData viewData = mViewData;

        if ((dirtyFlags & 0x3L) != 0) {
                // With a null viewData, every string stays null and loginWithEmail stays false,
                // so the screen shows empty fields in phone mode.
                if (viewData != null) {
                    // read viewData.emailAddress
                    viewDataEmailAddress = viewData.getEmailAddress();
                    // read viewData.password
                    viewDataPassword = viewData.getPassword();
                    // read viewData.phoneNumber
                    viewDataPhoneNumber = viewData.getPhoneNumber();
                    // read viewData.countryNum
                    viewDataCountryNum = viewData.getCountryNum();
                    // read viewData.loginWithEmail
                    viewDataLoginWithEmail = viewData.isLoginWithEmail();
                    // read viewData.getChangeLoginTypeString()
                    viewDataChangeLoginTypeString = viewData.getChangeLoginTypeString();
                }
                // read viewData.loginWithEmail ? View.GONE : View.VISIBLE
                viewDataLoginWithEmailViewGONEViewVISIBLE = ((viewDataLoginWithEmail) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
                // read viewData.loginWithEmail ? View.VISIBLE : View.GONE
                viewDataLoginWithEmailViewVISIBLEViewGONE = ((viewDataLoginWithEmail) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
        }
        if ((dirtyFlags & 0x3L) != 0) {
            // Example: with loginWithEmail true, the email field is VISIBLE and the phone field
            // and country number are GONE; with false, it is the reverse.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.emailInputtext, viewDataEmailAddress);
            this.emailInputtext.setVisibility(viewDataLoginWithEmailViewVISIBLEViewGONE);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, viewDataCountryNum);
            // The country number shares the phone field's visibility, so both appear only in phone
            // mode.
            this.mboundView1.setVisibility(viewDataLoginWithEmailViewGONEViewVISIBLE);
            // The int is a string resource id; 0 (no viewData) leaves the layout's text.
            if (viewDataChangeLoginTypeString != 0) {
                this.mboundView5.setText(viewDataChangeLoginTypeString);
            }
            // The password field is always written, and its visibility is never changed, because
            // both modes use it.
            android.databinding.adapters.TextViewBindingAdapter.setText(this.passwordInputtext, viewDataPassword);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.phoneInputtext, viewDataPhoneNumber);
            this.phoneInputtext.setVisibility(viewDataLoginWithEmailViewGONEViewVISIBLE);
        }
        // The watchers are installed only on a full refresh, which in practice means once after
        // construction, since the listener objects never change.
        if ((dirtyFlags & 0x2L) != 0) {
            // Each call replaces the field's earlier watcher set, so repeated full passes do not
            // stack listeners.
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.emailInputtext, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, emailInputtextandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.passwordInputtext, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, passwordInputtextandroidTextAttrChanged);
            android.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.phoneInputtext, (android.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (android.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, phoneInputtextandroidTextAttrChanged);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
