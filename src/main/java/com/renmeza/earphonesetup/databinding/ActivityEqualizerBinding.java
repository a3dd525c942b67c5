/*
 * Declares typed handles for the activity_equalizer layout: a title bar and its text, an image,
 * two linear layouts, and the custom views EqViewV2, EQIndicatorView and EQHorizontalScrollView.
 * It also holds an EqualizerViewData slot. Static inflate and bind factories load or attach that
 * layout with the given or default binding component and cast the result to this type. A subclass
 * must implement setViewData, and it passes the located views to the protected constructor, which
 * assigns each final field exactly once.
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
import android.widget.TextView;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.ui.device.EqualizerViewData;
import com.renmeza.earphonesetup.view.EQHorizontalScrollView;
import com.renmeza.earphonesetup.view.EQIndicatorView;
import com.renmeza.earphonesetup.view.EqViewV2;

public abstract class ActivityEqualizerBinding extends ViewDataBinding {
  @NonNull
  public final ImageView deviceiconImg;

  @NonNull
  public final LinearLayout eqBglayout;

  @NonNull
  public final LinearLayout eqListlayout;

  @NonNull
  public final EQHorizontalScrollView eqScrollview;

  @NonNull
  public final EqViewV2 equalizerView;

  @NonNull
  public final EQIndicatorView indicatorView;

  @NonNull
  public final ConstraintLayout titleBar;

  @NonNull
  public final TextView titleText;

  @Bindable
  protected EqualizerViewData mViewData;

  /**
   * The views must already be found and cast before this is called; the constructor only stores
   * them.
   */
  protected ActivityEqualizerBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView deviceiconImg, LinearLayout eqBglayout, LinearLayout eqListlayout,
      EQHorizontalScrollView eqScrollview, EqViewV2 equalizerView, EQIndicatorView indicatorView,
      ConstraintLayout titleBar, TextView titleText) {
    super(_bindingComponent, _root, _localFieldCount);
    this.deviceiconImg = deviceiconImg;
    this.eqBglayout = eqBglayout;
    this.eqListlayout = eqListlayout;
    this.eqScrollview = eqScrollview;
    this.equalizerView = equalizerView;
    this.indicatorView = indicatorView;
    this.titleBar = titleBar;
    this.titleText = titleText;
  }

  /**
   * Implementations are expected to store the value and schedule a rebind rather than update the
   * views right away.
   */
  public abstract void setViewData(@Nullable EqualizerViewData viewData);

  @Nullable
  public EqualizerViewData getViewData() {
    return mViewData;
  }

  /**
   * Delegates to the four-argument form with the default binding component.
   */
  @NonNull
  public static ActivityEqualizerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityEqualizerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
    // The cast assumes the inflated layout yields an ActivityEqualizerBinding.
    return (ActivityEqualizerBinding)inflateInternal(inflater, R.layout.activity_equalizer, root, attachToRoot, bindingComponent);
  }

  @NonNull
  public static ActivityEqualizerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent view, so nothing is attached.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityEqualizerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object bindingComponent) {
    return (ActivityEqualizerBinding)inflateInternal(inflater, R.layout.activity_equalizer, null, false, bindingComponent);
  }

  /**
   * Attaches a binding to a view already inflated from activity_equalizer, using the default
   * component.
   */
  public static ActivityEqualizerBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityEqualizerBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
    return (ActivityEqualizerBinding)bind(bindingComponent, view, R.layout.activity_equalizer);
  }
}
