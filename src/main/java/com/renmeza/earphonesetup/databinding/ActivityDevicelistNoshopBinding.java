/*
 * Declares the typed view handles and a MainControlViewData slot for the
 * activity_devicelist_noshop layout, along with static factories that inflate or bind that layout
 * and cast the result to this type. This variant has flag images item1, item2 and item4 but no
 * item3, and three tab buttons. ActivityDevicelistNoshopBindingImpl supplies setViewData and the
 * binding logic, passing the located views through the protected constructor, which assigns each
 * final field once.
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

public abstract class ActivityDevicelistNoshopBinding extends ViewDataBinding {
  @NonNull
  public final ImageView item1Flag;

  @NonNull
  public final ImageView item2Flag;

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
  public final MyRadioGroup rgMainTab;

  @Bindable
  protected MainControlViewData mViewData;

  /**
   * The views arrive already located and cast; _localFieldCount is the number of observable fields
   * the parent should watch.
   */
  protected ActivityDevicelistNoshopBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView item1Flag, ImageView item2Flag, ImageView item4Flag,
      NoScrollViewPager mainPagerview, RadioButton rbTab0, RadioButton rbTab1, RadioButton rbTab2,
      MyRadioGroup rgMainTab) {
    super(_bindingComponent, _root, _localFieldCount);
    this.item1Flag = item1Flag;
    this.item2Flag = item2Flag;
    this.item4Flag = item4Flag;
    this.mainPagerview = mainPagerview;
    this.rbTab0 = rbTab0;
    this.rbTab1 = rbTab1;
    this.rbTab2 = rbTab2;
    this.rgMainTab = rgMainTab;
  }

  public abstract void setViewData(@Nullable MainControlViewData viewData);

  @Nullable
  public MainControlViewData getViewData() {
    return mViewData;
  }

  /**
   * Uses the default binding component; attachToRoot has the same meaning as in
   * LayoutInflater.inflate.
   */
  @NonNull
  public static ActivityDevicelistNoshopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDevicelistNoshopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    return (ActivityDevicelistNoshopBinding)inflateInternal(inflater, R.layout.activity_devicelist_noshop, root, attachToRoot, bindingComponent);
  }

  /**
   * Inflates with no parent and attachToRoot false, so the returned root is not attached anywhere.
   */
  @NonNull
  public static ActivityDevicelistNoshopBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityDevicelistNoshopBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return (ActivityDevicelistNoshopBinding)inflateInternal(inflater, R.layout.activity_devicelist_noshop, null, false, bindingComponent);
  }

  /**
   * Binds a view that was already inflated from activity_devicelist_noshop, using the default
   * component.
   */
  public static ActivityDevicelistNoshopBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityDevicelistNoshopBinding bind(@NonNull View view,
      @Nullable Object bindingComponent) {
    return (ActivityDevicelistNoshopBinding)bind(bindingComponent, view, R.layout.activity_devicelist_noshop);
  }
}
