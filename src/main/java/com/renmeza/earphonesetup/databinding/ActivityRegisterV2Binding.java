/*
 * Declares the typed view handles and the register-screen data variable for the
 * activity_register_v2 layout, along with the static factories that create them. inflate builds
 * the view tree and bind wraps a tree that already exists. Both go through ViewDataBinding, which
 * constructs the concrete subclass and passes each located view to the constructor. Callers then
 * attach a RegisterViewData with setViewData, and the subclass copies its values into the views on
 * the next binding pass.
 */
package com.renmeza.earphonesetup.databinding;

import android.databinding.Bindable;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.ui.user.RegisterViewData;

public abstract class ActivityRegisterV2Binding extends ViewDataBinding {
  /**
   * Each view field is final and set once in the constructor from views already found in the
   * inflated tree, so callers read them directly without any lookup.
   */
  @NonNull
  public final TextView bottomInfo;

  @NonNull
  public final TextView changeRegisterTypeBtn;

  @NonNull
  public final TextView countrycodeTextview;

  @NonNull
  public final ImageView deviceiconImg;

  @NonNull
  public final EditText emailInputtext;

  @NonNull
  public final EditText emailcheckEdit;

  @NonNull
  public final EditText emailpwdEdit;

  @NonNull
  public final CheckBox emailpwdlookCheck;

  @NonNull
  public final TextView getemailverifyText;

  @NonNull
  public final LinearLayout passwordLayout;

  @NonNull
  public final EditText phoneInputtext;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final LinearLayout usernameLayout;

  @NonNull
  public final LinearLayout verifycodeLayout;

  /**
   * Read by getViewData and by the subclass when it refreshes the views. It is null until
   * setViewData is called, or after setViewData is passed null.
   */
  @Bindable
  protected RegisterViewData mViewData;

  /**
   * _localFieldCount is forwarded to ViewDataBinding as the number of observed fields. The view
   * arguments are matched by position, so their order must stay the same as the order the subclass
   * passes them.
   */
  protected ActivityRegisterV2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView bottomInfo, TextView changeRegisterTypeBtn, TextView countrycodeTextview,
      ImageView deviceiconImg, EditText emailInputtext, EditText emailcheckEdit,
      EditText emailpwdEdit, CheckBox emailpwdlookCheck, TextView getemailverifyText,
      LinearLayout passwordLayout, EditText phoneInputtext, ConstraintLayout titleBar,
      LinearLayout usernameLayout, LinearLayout verifycodeLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomInfo = bottomInfo;
    this.changeRegisterTypeBtn = changeRegisterTypeBtn;
    this.countrycodeTextview = countrycodeTextview;
    this.deviceiconImg = deviceiconImg;
    this.emailInputtext = emailInputtext;
    this.emailcheckEdit = emailcheckEdit;
    this.emailpwdEdit = emailpwdEdit;
    this.emailpwdlookCheck = emailpwdlookCheck;
    this.getemailverifyText = getemailverifyText;
    this.passwordLayout = passwordLayout;
    this.phoneInputtext = phoneInputtext;
    this.titleBar = titleBar;
    this.usernameLayout = usernameLayout;
    this.verifycodeLayout = verifycodeLayout;
  }

  /**
   * The subclass implementation also marks the binding dirty and schedules a rebind, so writing
   * mViewData directly would leave the views stale.
   */
  public abstract void setViewData(@Nullable RegisterViewData viewData);

  @Nullable
  public RegisterViewData getViewData() {
    return mViewData;
  }

  /**
   * Uses the default DataBindingComponent from DataBindingUtil. With attachToRoot false, root only
   * supplies layout parameters.
   */
  @NonNull
  public static ActivityRegisterV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Explicit-component form that the three-argument overload delegates to.
   */
  @Deprecated
  @NonNull
  public static ActivityRegisterV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityRegisterV2Binding>inflateInternal(inflater, R.layout.activity_register_v2, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the returned root is detached and the caller must add it to a
   * hierarchy.
   */
  @NonNull
  public static ActivityRegisterV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityRegisterV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityRegisterV2Binding>inflateInternal(inflater, R.layout.activity_register_v2, null, false, component);
  }

  /**
   * view must be the root of an inflated activity_register_v2 layout, and the result is cast to
   * this type.
   */
  public static ActivityRegisterV2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityRegisterV2Binding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityRegisterV2Binding)bind(component, view, R.layout.activity_register_v2);
  }
}
