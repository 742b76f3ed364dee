/*
 * Holds one constant permission name string, declared in a nested permission class.
 */
package com.melrirex.xbjy;

public final class Manifest {
  public static final class permission {
    public static final String xbjy="getui.permission.GetuiService.com.djkj.xbjy";
  }
}
