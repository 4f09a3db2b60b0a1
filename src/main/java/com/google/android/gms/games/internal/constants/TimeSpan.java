package com.google.android.gms.games.internal.constants;

/*
 * This class is never instantiated.
 */
public final class TimeSpan {
  private TimeSpan() {
    // Throws so that even reflective construction fails.
    throw new AssertionError("Uninstantiable");
  }

  /**
   * Maps 0, 1 and 2 to span names; any other value throws IllegalArgumentException.
   */
  public static String zzqw(int timeSpan) {
    switch (timeSpan) {
      case 0:
        return "DAILY";
      case 1:
        return "WEEKLY";
      case 2:
        return "ALL_TIME";
      default:
        throw new IllegalArgumentException("Unknown time span " + timeSpan);
    }
  }
}
