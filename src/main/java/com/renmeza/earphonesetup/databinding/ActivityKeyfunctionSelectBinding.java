/*
 * Abstract base for the activity_keyfunction_select binding, which keeps the content layout, the
 * function list and the title as final fields set once by the subclass constructor. All static
 * inflate and bind overloads end in inflateInternal or the base bind with this layout id, and they
 * fall back to DataBindingUtil's default component when none is given. Code gets an instance
 * through these factories instead of calling a constructor.
 */
package com.renmeza.earphonesetup.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.renmeza.earphonesetup.R;

/**
 * Binding for activity_keyfunction_select. It has no variables, only the view handles.
 */
public abstract class ActivityKeyfunctionSelectBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final ListView funcsListview;

  @NonNull
  public final TextView titleTextview;

  /**
   * The local field count is the number of observed fields; the implementation passes 0.
   */
  protected ActivityKeyfunctionSelectBinding(Object _bindingComponent, View _root,
      int _localFieldCount, LinearLayout contentLayout, ListView funcsListview,
      TextView titleTextview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.contentLayout = contentLayout;
    this.funcsListview = funcsListview;
    this.titleTextview = titleTextview;
  }

  @NonNull
  public static ActivityKeyfunctionSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true, the inflated tree is added to root as well as returned.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityKeyfunctionSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityKeyfunctionSelectBinding>inflateInternal(inflater, R.layout.activity_keyfunction_select, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityKeyfunctionSelectBinding inflate(@NonNull LayoutInflater inflater) {
    // This overload inflates without a parent, so the root element's layout params are not
    // resolved against any container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityKeyfunctionSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root and a false attachToRoot leave the returned view detached.
    return ViewDataBinding.<ActivityKeyfunctionSelectBinding>inflateInternal(inflater, R.layout.activity_keyfunction_select, null, false, component);
  }

  public static ActivityKeyfunctionSelectBinding bind(@NonNull View view) {
    // Uses the default component set on DataBindingUtil, which may be null.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityKeyfunctionSelectBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The view must be the root of an inflated activity_keyfunction_select layout.
    return (ActivityKeyfunctionSelectBinding)bind(component, view, R.layout.activity_keyfunction_select);
  }
}
