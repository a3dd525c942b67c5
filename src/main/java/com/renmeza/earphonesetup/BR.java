/*
 * Integer ids for the bindable properties, from zero: _all, then viewData.
 */
package com.renmeza.earphonesetup;

public class BR {
  public static final int _all = 0;

  public static final int viewData = 1;
}
