/*
 * Logs debug and warning messages, with the throwable's stack trace, under a single tag;
 * Config.load reports its read failures through warn.
 */
package fr.zenberel.modules.common.utils;

import android.util.Log;

public class Logger {
  private static final String TAG = "zenberel";

  public static void debug(String message, Throwable throwable) {
    Log.d(TAG, message, throwable);
  }

  public static void warn(String message, Throwable throwable) {
    Log.w(TAG, message, throwable);
  }
}
