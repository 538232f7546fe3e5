package com.selritix;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.torbevo.play";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "play";
  public static final int VERSION_CODE = 87;
  public static final String VERSION_NAME = "1.1.1";
  public static final boolean STORAGE_ALL_FILES = Boolean.parseBoolean("false");
  public static final boolean IN_APP_UPDATER = Boolean.parseBoolean("false");
  public static final boolean FRAME_GENERATION = Boolean.parseBoolean("false");
  public static final String DISCORD_AUTH_SCHEME = "discord-1534624714989764829-play";
}
