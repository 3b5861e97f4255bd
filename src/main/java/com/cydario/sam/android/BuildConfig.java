package com.cydario.sam.android;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
