/*
 * Gives typed handles to the views of the activity_main layout and to the one ControlPanelViewData
 * variable they show. A subclass gets each view through the constructor, stores it in a final
 * field and supplies setViewData, while getViewData returns whatever is held in mViewData. The
 * static inflate overloads build a new view tree from R.layout.activity_main through
 * ViewDataBinding.inflateInternal. The bind overloads wrap a tree that is already inflated. When
 * no component is given, both kinds of overload pass DataBindingUtil's default component to the
 * deprecated overloads that take one.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.ui.device.ControlPanelViewData;
import com.renmeza.earphonesetup.view.BatteryImageView;
import com.renmeza.earphonesetup.view.MyScrollView;
import com.renmeza.earphonesetup.view.RoundLineLayout;
import com.renmeza.earphonesetup.view.VolumeProgressView;
import com.renmeza.earphonesetup.view.controlpan.FindEarphoneView;

/**
 * Abstract so that the code applying mViewData to the views lives in a subclass. Every view field
 * is final and marked non-null, so once the constructor has run a caller can hold a field for as
 * long as it holds the binding.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout ancLayout;

  @NonNull
  public final ImageView backImg;

  @NonNull
  public final ConstraintLayout connectProgressMask;

  @NonNull
  public final TextView dialogMsg;

  @NonNull
  public final TextView disconnectedText;

  @NonNull
  public final TextView earphoneName;

  @NonNull
  public final TextView eqlayoutTitleview;

  @NonNull
  public final FindEarphoneView findearphoneView;

  @NonNull
  public final TextView findviewTitle;

  @NonNull
  public final LinearLayout funLayout;

  @NonNull
  public final LinearLayout infoshowLayout;

  @NonNull
  public final LinearLayout keyfunctionLayout;

  @NonNull
  public final BatteryImageView leftBatteryView;

  @NonNull
  public final LinearLayout leftButtonLayout;

  @NonNull
  public final LinearLayout leftCallBtnLayout;

  @NonNull
  public final SimpleDraweeView leftDeviceImgview;

  @NonNull
  public final RoundLineLayout leftFunLayout;

  @NonNull
  public final MyScrollView myscrollview;

  @NonNull
  public final RoundLineLayout othersettingLayout;

  @NonNull
  public final BatteryImageView rightBatteryView;

  @NonNull
  public final LinearLayout rightButtonLayout;

  @NonNull
  public final LinearLayout rightCallBtnLayout;

  @NonNull
  public final SimpleDraweeView rightDeviceImgview;

  @NonNull
  public final RoundLineLayout rightFunLayout;

  @NonNull
  public final LinearLayout tipLayout;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final Switch valueSwitch;

  @NonNull
  public final LinearLayout virtualLayout;

  @NonNull
  public final TextView virtualTip;

  @NonNull
  public final TextView virtualTitle;

  @NonNull
  public final ImageView volImg;

  @NonNull
  public final VolumeProgressView volumeprogress;

  @NonNull
  public final TextView warminfoTextview;

  @Bindable
  protected ControlPanelViewData mViewData;

  /**
   * _bindingComponent, _root and _localFieldCount go unchanged to ViewDataBinding. The view
   * arguments are assigned one by one to the fields of the same name, so a subclass must pass them
   * in exactly this parameter order; two views of the same type swapped here would compile and
   * then be written to the wrong fields.
   */
  protected ActivityMainBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout ancLayout, ImageView backImg, ConstraintLayout connectProgressMask,
      TextView dialogMsg, TextView disconnectedText, TextView earphoneName,
      TextView eqlayoutTitleview, FindEarphoneView findearphoneView, TextView findviewTitle,
      LinearLayout funLayout, LinearLayout infoshowLayout, LinearLayout keyfunctionLayout,
      BatteryImageView leftBatteryView, LinearLayout leftButtonLayout,
      LinearLayout leftCallBtnLayout, SimpleDraweeView leftDeviceImgview,
      RoundLineLayout leftFunLayout, MyScrollView myscrollview, RoundLineLayout othersettingLayout,
      BatteryImageView rightBatteryView, LinearLayout rightButtonLayout,
      LinearLayout rightCallBtnLayout, SimpleDraweeView rightDeviceImgview,
      RoundLineLayout rightFunLayout, LinearLayout tipLayout, ConstraintLayout titleBar,
      Switch valueSwitch, LinearLayout virtualLayout, TextView virtualTip, TextView virtualTitle,
      ImageView volImg, VolumeProgressView volumeprogress, TextView warminfoTextview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ancLayout = ancLayout;
    this.backImg = backImg;
    this.connectProgressMask = connectProgressMask;
    this.dialogMsg = dialogMsg;
    this.disconnectedText = disconnectedText;
    this.earphoneName = earphoneName;
    this.eqlayoutTitleview = eqlayoutTitleview;
    this.findearphoneView = findearphoneView;
    this.findviewTitle = findviewTitle;
    this.funLayout = funLayout;
    this.infoshowLayout = infoshowLayout;
    this.keyfunctionLayout = keyfunctionLayout;
    this.leftBatteryView = leftBatteryView;
    this.leftButtonLayout = leftButtonLayout;
    this.leftCallBtnLayout = leftCallBtnLayout;
    this.leftDeviceImgview = leftDeviceImgview;
    this.leftFunLayout = leftFunLayout;
    this.myscrollview = myscrollview;
    this.othersettingLayout = othersettingLayout;
    this.rightBatteryView = rightBatteryView;
    this.rightButtonLayout = rightButtonLayout;
    this.rightCallBtnLayout = rightCallBtnLayout;
    this.rightDeviceImgview = rightDeviceImgview;
    this.rightFunLayout = rightFunLayout;
    this.tipLayout = tipLayout;
    this.titleBar = titleBar;
    this.valueSwitch = valueSwitch;
    this.virtualLayout = virtualLayout;
    this.virtualTip = virtualTip;
    this.virtualTitle = virtualTitle;
    this.volImg = volImg;
    this.volumeprogress = volumeprogress;
    this.warminfoTextview = warminfoTextview;
  }

  /**
   * ActivityMainBindingImpl stores the argument, marks the binding dirty and requests a rebind, so
   * the views change on the next binding pass rather than inside this call; null is accepted.
   */
  public abstract void setViewData(@Nullable ControlPanelViewData viewData);

  @Nullable
  public ControlPanelViewData getViewData() {
    return mViewData;
  }

  /**
   * Inflates activity_main under root with the default binding component. With attachToRoot false,
   * root only supplies layout parameters and the returned tree is left unattached.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates the given layout id and returns the binding already typed as
    // ActivityMainBinding; component may be null.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent at all, so the layout is neither attached nor given a parent's layout
   * parameters.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // A null root with attachToRoot false is the no-parent case the overload above relies on.
    return ViewDataBinding.<ActivityMainBinding>inflateInternal(inflater, R.layout.activity_main, null, false, component);
  }

  /**
   * Wraps a view that is already inflated instead of inflating a new one, again with the default
   * component.
   */
  public static ActivityMainBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityMainBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if view was inflated from R.layout.activity_main, which is why that
    // layout id is passed to bind.
    return (ActivityMainBinding)bind(component, view, R.layout.activity_main);
  }
}
