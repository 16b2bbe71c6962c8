package de.daldazo.servicenative;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "de.daldazo.service.qatar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qatar";
  public static final int VERSION_CODE = 40002000;
  public static final String VERSION_NAME = "4.0.2(0)";
}
