package com.bribetor.ninjaslime;

public final class BuildConfig {
  public final static boolean DEBUG = true;
}
