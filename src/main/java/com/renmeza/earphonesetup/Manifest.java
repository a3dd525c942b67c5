/*
 * Custom permission names kept as string constants. Each one begins with the same prefix as the
 * APPLICATION_ID in BuildConfig.
 */
package com.renmeza.earphonesetup;

public final class Manifest {
  public static final class permission {
    public static final String MIPUSH_RECEIVE = "com.hyst.umidigi.permission.MIPUSH_RECEIVE";

    public static final String PROCESS_PUSH_MSG = "com.hyst.umidigi.permission.PROCESS_PUSH_MSG";

    public static final String PUSH_PROVIDER = "com.hyst.umidigi.permission.PUSH_PROVIDER";

    public static final String PUSH_WRITE_PROVIDER = "com.hyst.umidigi.permission.PUSH_WRITE_PROVIDER";
  }
}
