/*
 * Declares typed handles for the fragment_device_v2 layout: a list view, several text and image
 * views, a SectorMenuButton, and a DeviceMainFragmentViewData variable. The static inflate and
 * bind factories go through ViewDataBinding, which builds the concrete subclass that passes the
 * located views in. Callers attach data with setViewData, and getViewData returns whatever was
 * last stored.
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
import android.widget.ListView;
import android.widget.TextView;

import com.renmeza.earphonesetup.R;
import com.renmeza.earphonesetup.ui.device.DeviceMainFragmentViewData;
import com.rance.library.SectorMenuButton;

public abstract class FragmentDeviceV2Binding extends ViewDataBinding {
  /**
   * Each view field is final and set once in the constructor, so callers read views directly
   * instead of searching the tree.
   */
  @NonNull
  public final ImageView addBtn;

  @NonNull
  public final TextView adddeviceNodevice;

  @NonNull
  public final TextView bluetoothToolview;

  @NonNull
  public final ListView deviceListview;

  @NonNull
  public final TextView devicecountTextview;

  @NonNull
  public final TextView flowwindowToolview;

  @NonNull
  public final TextView gpsEnableLayout;

  @NonNull
  public final ImageView nodeviceImg;

  @NonNull
  public final TextView nodeviceTip;

  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final SectorMenuButton sectorMenu;

  @NonNull
  public final TextView usernameTextview;

  @NonNull
  public final TextView virtualTip;

  /**
   * Read by getViewData and by the subclass during a binding pass. It is null until setViewData
   * supplies an object.
   */
  @Bindable
  protected DeviceMainFragmentViewData mViewData;

  /**
   * _localFieldCount is forwarded to ViewDataBinding as the number of observed fields. The
   * thirteen view arguments are matched by position, so their order must match the one the
   * subclass uses.
   */
  protected FragmentDeviceV2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView addBtn, TextView adddeviceNodevice, TextView bluetoothToolview,
      ListView deviceListview, TextView devicecountTextview, TextView flowwindowToolview,
      TextView gpsEnableLayout, ImageView nodeviceImg, TextView nodeviceTip,
      ConstraintLayout rootView, SectorMenuButton sectorMenu, TextView usernameTextview,
      TextView virtualTip) {
    super(_bindingComponent, _root, _localFieldCount);
    this.addBtn = addBtn;
    this.adddeviceNodevice = adddeviceNodevice;
    this.bluetoothToolview = bluetoothToolview;
    this.deviceListview = deviceListview;
    this.devicecountTextview = devicecountTextview;
    this.flowwindowToolview = flowwindowToolview;
    this.gpsEnableLayout = gpsEnableLayout;
    this.nodeviceImg = nodeviceImg;
    this.nodeviceTip = nodeviceTip;
    this.rootView = rootView;
    this.sectorMenu = sectorMenu;
    this.usernameTextview = usernameTextview;
    this.virtualTip = virtualTip;
  }

  /**
   * The subclass implementation is expected to store the value and schedule a rebind. Assigning
   * mViewData directly would skip that step.
   */
  public abstract void setViewData(@Nullable DeviceMainFragmentViewData viewData);

  @Nullable
  public DeviceMainFragmentViewData getViewData() {
    return mViewData;
  }

  /**
   * Uses the default DataBindingComponent. With attachToRoot false, root only supplies layout
   * parameters.
   */
  @NonNull
  public static FragmentDeviceV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Explicit-component form that the three-argument overload delegates to.
   */
  @Deprecated
  @NonNull
  public static FragmentDeviceV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentDeviceV2Binding>inflateInternal(inflater, R.layout.fragment_device_v2, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent, so the caller must attach the returned root itself.
   */
  @NonNull
  public static FragmentDeviceV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentDeviceV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<FragmentDeviceV2Binding>inflateInternal(inflater, R.layout.fragment_device_v2, null, false, component);
  }

  /**
   * view must be the root of an inflated fragment_device_v2 layout, and the result is cast to this
   * type.
   */
  public static FragmentDeviceV2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentDeviceV2Binding bind(@NonNull View view, @Nullable Object component) {
    return (FragmentDeviceV2Binding)bind(component, view, R.layout.fragment_device_v2);
  }
}
