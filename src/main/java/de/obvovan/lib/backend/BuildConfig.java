package de.obvovan.lib.backend;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.obvovan.lib.backend";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nobus";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "2.1.0";
}
