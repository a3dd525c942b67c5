/*
 * Abstract base for the activity_login_v2 binding, which exposes the four input and info views as
 * final fields and holds the viewData variable in a protected field. The implementation overrides
 * setViewData so the field is set together with a rebind request, and the static factories inflate
 * or bind the layout through the base ViewDataBinding methods. Code gets an instance through these
 * factories, not through the constructor.
 */
package com.renmeza.earphonesetup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.ui.user.LoginViewData;

/**
 * View handles for activity_login_v2 plus the viewData variable. The implementation class
 * performs the actual binding.
 */
public abstract class ActivityLoginV2Binding extends ViewDataBinding {
  /**
   * Passed in by the implementation from an id-only slot; no expression writes to it.
   */
  @NonNull
  public final TextView bottomInfo;

  @NonNull
  public final EditText emailInputtext;

  @NonNull
  public final EditText passwordInputtext;

  @NonNull
  public final EditText phoneInputtext;

  /**
   * Must be written through setViewData so a rebind is scheduled. The inverse listeners read it
   * each time they fire.
   */
  @Bindable
  protected LoginViewData mViewData;

  /**
   * The implementation passes 0 local fields, so nothing inside viewData is observed; only
   * replacing viewData refreshes the views.
   */
  protected ActivityLoginV2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView bottomInfo, EditText emailInputtext, EditText passwordInputtext,
      EditText phoneInputtext) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomInfo = bottomInfo;
    this.emailInputtext = emailInputtext;
    this.passwordInputtext = passwordInputtext;
    this.phoneInputtext = phoneInputtext;
  }

  /**
   * Accepts null; the fields are then shown empty, in phone mode.
   */
  public abstract void setViewData(@Nullable LoginViewData viewData);

  /**
   * Returns the current variable without copying, and it may be null.
   */
  @Nullable
  public LoginViewData getViewData() {
    return mViewData;
  }

  @NonNull
  public static ActivityLoginV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated tree is added to root as well as returned.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLoginV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityLoginV2Binding>inflateInternal(inflater, R.layout.activity_login_v2, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityLoginV2Binding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent view, so the root element's layout params are not resolved against
    // a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityLoginV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityLoginV2Binding>inflateInternal(inflater, R.layout.activity_login_v2, null, false, component);
  }

  public static ActivityLoginV2Binding bind(@NonNull View view) {
    // The default component set on DataBindingUtil may be null.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityLoginV2Binding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an inflated activity_login_v2 layout.
    return (ActivityLoginV2Binding)bind(component, view, R.layout.activity_login_v2);
  }
}
