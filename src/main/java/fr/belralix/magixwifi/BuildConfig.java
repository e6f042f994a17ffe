package fr.belralix.magixwifi;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "fr.belralix.magixwifi";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5;
  public static final String VERSION_NAME = "1.4";
  @Deprecated
  public static final String PACKAGE_NAME = "fr.belralix.magixwifi";
}
