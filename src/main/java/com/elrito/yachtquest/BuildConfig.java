package com.elrito.yachtquest;

/** Generated class from build configuration fields/constants. */
public final class BuildConfig {
  /** Whether this is a debug build. */
  public static final boolean DEBUG = false;

  /** Version name of the build artifact. */
  public static final String VERSION_NAME = "0.5.53";

  /** Version code of the build artifact. */
  public static final int VERSION_CODE = 89;

  /** The package this build configuration belongs to. */
  public static final String APPLICATION_ID = "com.elrito.yachtquest";

  /** The type of this build. */
  public static final String BUILD_TYPE = "release";

  // Fields from default config.
  public static final String BASE_URL = "https://api.sailgame.example/api/";
}
