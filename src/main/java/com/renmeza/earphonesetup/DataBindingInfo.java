/*
 * Empty class with no fields or methods; it holds no data or behavior.
 */
package com.renmeza.earphonesetup;

public class DataBindingInfo {
}
