/*
 * Abstract holder for the views of the item_devicelist layout: a subclass's constructor passes in
 * each view, and the static inflate and bind methods create or look up the binding for that
 * layout. The overloads without a component call the deprecated ones with DataBindingUtil's
 * default component, which receive it as a plain Object. Every path ends in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with R.layout.item_devicelist.
 */
package com.renmeza.earphonesetup.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.view.BatteryImageView;

public abstract class ItemDevicelistBinding extends ViewDataBinding {
  /**
   * The b, l and r fields form three matching groups (box, left, right), each with a layout, an
   * info text, a BatteryImageView and a battery text; only the b group also has the bWarmInfo
   * image.
   */
  @NonNull
  public final TextView bBatteryText;

  @NonNull
  public final BatteryImageView bBatteryView;

  @NonNull
  public final ImageView bWarmInfo;

  @NonNull
  public final LinearLayout boxBatteryLayout;

  @NonNull
  public final TextView boxInfoText;

  @NonNull
  public final ImageView connectStatusTextview;

  @NonNull
  public final ImageView deleteImg;

  @NonNull
  public final TextView detailBtn;

  @NonNull
  public final SimpleDraweeView deviceImgview;

  @NonNull
  public final TextView devicenameTextview;

  @NonNull
  public final TextView lBatteryText;

  @NonNull
  public final BatteryImageView lBatteryView;

  @NonNull
  public final LinearLayout leftBatteryLayout;

  @NonNull
  public final TextView leftInfoText;

  @NonNull
  public final TextView rBatteryText;

  @NonNull
  public final BatteryImageView rBatteryView;

  @NonNull
  public final LinearLayout rightBatteryLayout;

  @NonNull
  public final TextView rightInfoText;

  /**
   * Filled from the root_view id by ItemDevicelistBindingImpl; the outermost view of the layout is
   * a separate LinearLayout that the subclass keeps itself.
   */
  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Each view is stored once in a final field, so these references stay fixed for the binding's
   * lifetime; _localFieldCount goes to ViewDataBinding as the number of observed fields.
   */
  protected ItemDevicelistBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView bBatteryText, BatteryImageView bBatteryView, ImageView bWarmInfo,
      LinearLayout boxBatteryLayout, TextView boxInfoText, ImageView connectStatusTextview,
      ImageView deleteImg, TextView detailBtn, SimpleDraweeView deviceImgview,
      TextView devicenameTextview, TextView lBatteryText, BatteryImageView lBatteryView,
      LinearLayout leftBatteryLayout, TextView leftInfoText, TextView rBatteryText,
      BatteryImageView rBatteryView, LinearLayout rightBatteryLayout, TextView rightInfoText,
      ConstraintLayout rootView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bBatteryText = bBatteryText;
    this.bBatteryView = bBatteryView;
    this.bWarmInfo = bWarmInfo;
    this.boxBatteryLayout = boxBatteryLayout;
    this.boxInfoText = boxInfoText;
    this.connectStatusTextview = connectStatusTextview;
    this.deleteImg = deleteImg;
    this.detailBtn = detailBtn;
    this.deviceImgview = deviceImgview;
    this.devicenameTextview = devicenameTextview;
    this.lBatteryText = lBatteryText;
    this.lBatteryView = lBatteryView;
    this.leftBatteryLayout = leftBatteryLayout;
    this.leftInfoText = leftInfoText;
    this.rBatteryText = rBatteryText;
    this.rBatteryView = rBatteryView;
    this.rightBatteryLayout = rightBatteryLayout;
    this.rightInfoText = rightInfoText;
    this.rootView = rootView;
  }

  @NonNull
  public static ItemDevicelistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component registered with DataBindingUtil, which may be null if none was
    // set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ItemDevicelistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates item_devicelist under root, attaching it only when attachToRoot is
    // true, and returns the binding made for it.
    return (ItemDevicelistBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_devicelist, root, attachToRoot, component);
  }

  @NonNull
  public static ItemDevicelistBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  @NonNull
  public static ItemDevicelistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller must add the returned root
    // itself and no parent layout params are applied.
    return (ItemDevicelistBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_devicelist, null, false, component);
  }

  public static ItemDevicelistBinding bind(@NonNull View view) {
    // Gives the binding for an existing view of the item_devicelist layout, using the default
    // component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives the DataBindingComponent instance as type Object.
   */
  @Deprecated
  public static ItemDevicelistBinding bind(@NonNull View view, @Nullable Object component) {
    return (ItemDevicelistBinding)bind(component, view, R.layout.item_devicelist);
  }
}
