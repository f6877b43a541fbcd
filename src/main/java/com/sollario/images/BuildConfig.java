package com.sollario.images;

/**
 * Build constants of the image library (Gradle generated this class; the Maven build has no
 * generator, so it is written here with the one constant the library reads).
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
}
