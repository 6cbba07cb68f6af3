/*
 * Holds one permission name as a string constant.
 */
package com.zenrerel.taoren;

public final class Manifest {
  public static final class permission {
    public static final String lovesports="getui.permission.GetuiService.com.android.lovesports";
  }
}
