package com.google.android.gms.games.internal.constants;

import com.google.android.gms.games.internal.GamesLog;

/*
 * This class is never instantiated.
 */
public final class RequestType {
  private RequestType() {}

  /**
   * Only 1 and 2 are known; an unknown value is logged and turned into UNKNOWN_TYPE rather than
   * throwing.
   */
  public static String zzqw(int value) {
    switch (value) {
      case 1:
        return "GIFT";
      case 2:
        return "WISH";
      default:
        GamesLog.zzag(
            "RequestType", "Unknown request type: " + value);
        return "UNKNOWN_TYPE";
    }
  }
}
