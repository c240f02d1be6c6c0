/*
 * Static logging helpers that write to the Android log under one tag, but only when the build's
 * debug flag is true; the error variants log at debug level with an "ERROR : " prefix.
 */
package net.soltazo.soundboost;

import android.util.Log;

public class MyLog {

  private static final String TAG = "SoundBoost";
  private static final boolean DEBUG = BuildConfig.DEBUG;

  public static void v(String message) {
    if (DEBUG) {
      Log.v(TAG, "" + message);
    }
  }

  public static void d(String message) {
    if (DEBUG) Log.d(TAG, "" + message);
  }

  public static void e(String message) {
    if (DEBUG) Log.d(TAG, "ERROR : " + message);
  }

  public static void e(String message, Throwable throwable) {
    if (DEBUG) {
      Log.d(TAG, "ERROR : " + message, throwable);
    }
  }

}
