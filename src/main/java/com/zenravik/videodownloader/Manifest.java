/*
 * Holds a framework permission name as a constant string for code references.
 */
package com.zenravik.videodownloader;

public final class Manifest {
  public static final class permission {
    public static final String MEDIA_CONTENT_CONTROL = "android.permission.MEDIA_CONTENT_CONTROL";
  }
}
