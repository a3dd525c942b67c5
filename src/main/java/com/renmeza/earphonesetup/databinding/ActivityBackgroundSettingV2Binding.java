/*
 * Typed binding for the activity_background_setting_v2 layout. It exposes the step image and step
 * info text views and holds a BackgroundSettingViewData that a concrete subclass writes into the
 * layout. Callers create it with inflate or attach it to an existing view with bind, then pass
 * data through setViewData. The overloads that take no component argument use DataBindingUtil's
 * default component.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.activity.BackgroundSettingViewData;

public abstract class ActivityBackgroundSettingV2Binding extends ViewDataBinding {
  @NonNull
  public final ImageView stepImgview;

  @NonNull
  public final TextView stepInfotext;

  @Bindable
  protected BackgroundSettingViewData mViewData;

  protected ActivityBackgroundSettingV2Binding(Object _bindingComponent, View _root,
      int _localFieldCount, ImageView stepImgview, TextView stepInfotext) {
    super(_bindingComponent, _root, _localFieldCount);
    this.stepImgview = stepImgview;
    this.stepInfotext = stepInfotext;
  }

  @Nullable
  public BackgroundSettingViewData getViewData() {
    return mViewData;
  }

  public abstract void setViewData(@Nullable BackgroundSettingViewData viewData);

  @NonNull
  public static ActivityBackgroundSettingV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters; with true, the inflated
    // layout is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityBackgroundSettingV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityBackgroundSettingV2Binding>inflateInternal(inflater, R.layout.activity_background_setting_v2, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityBackgroundSettingV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityBackgroundSettingV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the returned root is not attached to any view.
    return ViewDataBinding.<ActivityBackgroundSettingV2Binding>inflateInternal(inflater, R.layout.activity_background_setting_v2, null, false, component);
  }

  public static ActivityBackgroundSettingV2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityBackgroundSettingV2Binding bind(@NonNull View view,
      @Nullable Object component) {
    // Binds to an already inflated view; the cast relies on that view having come from
    // activity_background_setting_v2.
    return (ActivityBackgroundSettingV2Binding)bind(component, view, R.layout.activity_background_setting_v2);
  }
}
