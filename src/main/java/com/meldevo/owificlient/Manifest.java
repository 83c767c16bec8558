/*
 * Holds this app's custom permission name as a string constant.
 */
package com.meldevo.owificlient;

public final class Manifest {
  public static final class permission {
    public static final String owificlient = "getui.permission.GetuiService.com.meldevo.owificlient";
  }
}
