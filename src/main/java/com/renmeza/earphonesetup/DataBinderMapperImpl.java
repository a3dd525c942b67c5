/*
 * Maps layout resource ids to their binding classes for the data binding library. The static table
 * INTERNAL_LAYOUT_ID_LOOKUP turns an R.layout id into a small local index. getDataBinder switches
 * on that index and checks the root view's tag before it builds the binding. getLayoutId runs the
 * reverse path, from tag string back to R.layout id. The nested holders keep the property-name and
 * tag tables, and collectDependencies adds the base adapters mapper to the lookup.
 */
package com.renmeza.earphonesetup;

import android.databinding.DataBinderMapper;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import com.renmeza.earphonesetup.databinding.ActivityBackgroundSettingV2BindingImpl;
import com.renmeza.earphonesetup.databinding.ActivityDevicelistBindingImpl;
import com.renmeza.earphonesetup.databinding.ActivityDevicelistNoshopBindingImpl;
import com.renmeza.earphonesetup.databinding.ActivityEqualizerBindingImpl;
import com.renmeza.earphonesetup.databinding.ActivityKeyfunctionSelectBindingImpl;
import com.renmeza.earphonesetup.databinding.ActivityLoginV2BindingImpl;
import com.renmeza.earphonesetup.databinding.ActivityMainBindingImpl;
import com.renmeza.earphonesetup.databinding.ActivityRegisterV2BindingImpl;
import com.renmeza.earphonesetup.databinding.ActivityVideoBindingImpl;
import com.renmeza.earphonesetup.databinding.FragmentDeviceV2BindingImpl;
import com.renmeza.earphonesetup.databinding.ItemDevicelistBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Eleven layouts are known here; each one's tag is its layout name with layout/ before it and _0
 * after it.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indexes run from 1 to 11 and never 0, because SparseIntArray.get returns 0 for a missing
   * key. That 0 is how getDataBinder tells an unknown layout from a known one.
   */
  private static final int LAYOUT_ACTIVITYBACKGROUNDSETTINGV2 = 1;

  private static final int LAYOUT_ACTIVITYDEVICELIST = 2;

  private static final int LAYOUT_ACTIVITYDEVICELISTNOSHOP = 3;

  private static final int LAYOUT_ACTIVITYEQUALIZER = 4;

  private static final int LAYOUT_ACTIVITYKEYFUNCTIONSELECT = 5;

  private static final int LAYOUT_ACTIVITYLOGINV2 = 6;

  private static final int LAYOUT_ACTIVITYMAIN = 7;

  private static final int LAYOUT_ACTIVITYREGISTERV2 = 8;

  private static final int LAYOUT_ACTIVITYVIDEO = 9;

  private static final int LAYOUT_FRAGMENTDEVICEV2 = 10;

  private static final int LAYOUT_ITEMDEVICELIST = 11;

  /**
   * Filled once in the static block below, keyed by R.layout id, with the local index as value.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(11);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_background_setting_v2, LAYOUT_ACTIVITYBACKGROUNDSETTINGV2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_devicelist, LAYOUT_ACTIVITYDEVICELIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_devicelist_noshop, LAYOUT_ACTIVITYDEVICELISTNOSHOP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_equalizer, LAYOUT_ACTIVITYEQUALIZER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_keyfunction_select, LAYOUT_ACTIVITYKEYFUNCTIONSELECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login_v2, LAYOUT_ACTIVITYLOGINV2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_register_v2, LAYOUT_ACTIVITYREGISTERV2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_video, LAYOUT_ACTIVITYVIDEO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_device_v2, LAYOUT_FRAGMENTDEVICEV2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_devicelist, LAYOUT_ITEMDEVICELIST);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: a layout id not put in the table yields 0, fails the test below and ends at return
    // null. R.layout.activity_main yields 7 and reaches its case.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A known layout's root view must carry a tag; a null tag throws instead of giving a null
      // result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYBACKGROUNDSETTINGV2: {
          // Each case accepts only the exact tag string for its own layout. Any other tag throws
          // IllegalArgumentException naming the layout and the tag received, so a view from a
          // different layout file is never bound with this class.
          if ("layout/activity_background_setting_v2_0".equals(tag)) {
            return new ActivityBackgroundSettingV2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_background_setting_v2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEVICELIST: {
          if ("layout/activity_devicelist_0".equals(tag)) {
            return new ActivityDevicelistBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_devicelist is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYDEVICELISTNOSHOP: {
          if ("layout/activity_devicelist_noshop_0".equals(tag)) {
            return new ActivityDevicelistNoshopBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_devicelist_noshop is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYEQUALIZER: {
          if ("layout/activity_equalizer_0".equals(tag)) {
            return new ActivityEqualizerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_equalizer is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYKEYFUNCTIONSELECT: {
          if ("layout/activity_keyfunction_select_0".equals(tag)) {
            return new ActivityKeyfunctionSelectBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_keyfunction_select is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYLOGINV2: {
          if ("layout/activity_login_v2_0".equals(tag)) {
            return new ActivityLoginV2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_login_v2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYREGISTERV2: {
          if ("layout/activity_register_v2_0".equals(tag)) {
            return new ActivityRegisterV2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_register_v2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYVIDEO: {
          if ("layout/activity_video_0".equals(tag)) {
            return new ActivityVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_video is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTDEVICEV2: {
          if ("layout/fragment_device_v2_0".equals(tag)) {
            return new FragmentDeviceV2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_device_v2 is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMDEVICELIST: {
          if ("layout/item_devicelist_0".equals(tag)) {
            return new ItemDevicelistBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for item_devicelist is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in the table, since every case above either returns
    // or throws.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before the table is consulted.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // No case is listed, so for a known layout whose first view has a tag this method returns
      // null.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // A null tag maps to 0, the same value an unknown tag gets.
    if (tag == null) {
      return 0;
    }
    // Reverse of the table above, from tag string to R.layout id. Example:
    // "layout/activity_video_0" returns R.layout.activity_video, while a tag not in the map
    // returns 0. The Integer is unboxed only when it is present.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only ids 0 and 1 are present; SparseArray.get returns null for any other id.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // One-element list holding the base adapters library's mapper, so lookups can also reach the
    // bindings defined there.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new com.android.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holder from BR id to property name. As a nested class, its table is built only when
   * convertBrIdToString first touches it. Its entries mirror the constants in BR.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "viewData");
    }
  }

  /**
   * Holder from tag to R.layout id, likewise built on first use by getLayoutId. Its eleven keys
   * must stay in step with the tag strings checked in getDataBinder.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(11);

    static {
      sKeys.put("layout/activity_background_setting_v2_0", R.layout.activity_background_setting_v2);
      sKeys.put("layout/activity_devicelist_0", R.layout.activity_devicelist);
      sKeys.put("layout/activity_devicelist_noshop_0", R.layout.activity_devicelist_noshop);
      sKeys.put("layout/activity_equalizer_0", R.layout.activity_equalizer);
      sKeys.put("layout/activity_keyfunction_select_0", R.layout.activity_keyfunction_select);
      sKeys.put("layout/activity_login_v2_0", R.layout.activity_login_v2);
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_register_v2_0", R.layout.activity_register_v2);
      sKeys.put("layout/activity_video_0", R.layout.activity_video);
      sKeys.put("layout/fragment_device_v2_0", R.layout.fragment_device_v2);
      sKeys.put("layout/item_devicelist_0", R.layout.item_devicelist);
    }
  }
}
