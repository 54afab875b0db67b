/*
 * Holds the custom push-message permission name as a string constant.
 */
package com.caltevo.en_mypro;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "com.caltevo.en_mypro.permission.JPUSH_MESSAGE";
  }
}
