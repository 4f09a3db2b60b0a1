package com.google.android.gms.games.internal.constants;

/*
 * This class is never instantiated.
 */
public final class PlatformType {
  private PlatformType() {}

  /**
   * Maps 0, 1 and 2 to names; any other value throws instead of returning a default.
   */
  public static String zzqw(int value) {
    switch (value) {
      case 0:
        return "ANDROID";
      case 1:
        return "IOS";
      case 2:
        return "WEB_APP";
      default:
        throw new IllegalArgumentException("Unknown platform type: " + value);
    }
  }
}
