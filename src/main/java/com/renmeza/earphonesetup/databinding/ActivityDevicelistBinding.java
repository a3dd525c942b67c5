/*
 * Typed binding for the activity_devicelist layout. It exposes a NoScrollViewPager, a
 * MyRadioGroup, four tab RadioButtons and four flag images, and holds a MainControlViewData for a
 * concrete subclass to bind. Screens create it with inflate or attach it to an inflated view with
 * bind, then pass data through setViewData. The overloads that take no component argument use
 * DataBindingUtil's default component.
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
import android.widget.RadioButton;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.ui.MainControlViewData;
import com.renmeza.earphonesetup.view.MyRadioGroup;
import com.renmeza.earphonesetup.view.NoScrollViewPager;

public abstract class ActivityDevicelistBinding extends ViewDataBinding {
  @NonNull
  public final ImageView item1Flag;

  @NonNull
  public final ImageView item2Flag;

  @NonNull
  public final ImageView item3Flag;

  @NonNull
  public final ImageView item4Flag;

  @NonNull
  public final NoScrollViewPager mainPagerview;

  @NonNull
  public final RadioButton rbTab0;

  @NonNull
  public final RadioButton rbTab1;

  @NonNull
  public final RadioButton rbTab2;

  @NonNull
  public final RadioButton rbTab3;

  @NonNull
  public final MyRadioGroup rgMainTab;

  @Bindable
  protected MainControlViewData mViewData;

  protected ActivityDevicelistBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView item1Flag, ImageView item2Flag, ImageView item3Flag, ImageView item4Flag,
      NoScrollViewPager mainPagerview, RadioButton rbTab0, RadioButton rbTab1, RadioButton rbTab2,
      RadioButton rbTab3, MyRadioGroup rgMainTab) {
    // The base constructor takes the component, root view and local field count. The other
    // arguments are stored unchanged in the public final fields, so each must already be the
    // matching view from the layout.
    super(_bindingComponent, _root, _localFieldCount);
    this.item1Flag = item1Flag;
    this.item2Flag = item2Flag;
    this.item3Flag = item3Flag;
    this.item4Flag = item4Flag;
    this.mainPagerview = mainPagerview;
    this.rbTab0 = rbTab0;
    this.rbTab1 = rbTab1;
    this.rbTab2 = rbTab2;
    this.rbTab3 = rbTab3;
    this.rgMainTab = rgMainTab;
  }

  @Nullable
  public MainControlViewData getViewData() {
    return mViewData;
  }

  public abstract void setViewData(@Nullable MainControlViewData viewData);

  @NonNull
  public static ActivityDevicelistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, root only supplies layout parameters; with true, the inflated
    // layout is added to root.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDevicelistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityDevicelistBinding>inflateInternal(inflater, R.layout.activity_devicelist, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityDevicelistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDevicelistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates without a parent, so the returned root is not attached to any view.
    return ViewDataBinding.<ActivityDevicelistBinding>inflateInternal(inflater, R.layout.activity_devicelist, null, false, component);
  }

  public static ActivityDevicelistBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDevicelistBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from activity_devicelist.
    return (ActivityDevicelistBinding)bind(component, view, R.layout.activity_devicelist);
  }
}
