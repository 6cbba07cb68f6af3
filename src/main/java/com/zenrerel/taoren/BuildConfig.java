package com.zenrerel.taoren;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
