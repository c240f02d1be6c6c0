/*
 * Restarts the boost service after device boot when the stored enabled flag is true, using a
 * foreground start on API 26 and later. Other broadcast actions are ignored.
 */
package net.soltazo.soundboost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public class SoundBoostReceiver extends BroadcastReceiver {

  private SharedPreferences mSharedPreferences;

  @Override
  public void onReceive(Context context, Intent intent) {
    MyLog.d("onReceive");

    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

    if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
      // Same key and false default as the activity, so a flag that was never set leaves the
      // service stopped.
      if (mSharedPreferences.getBoolean(SoundBoostActivity.PARAM_NAME, false)) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          context.startForegroundService(new Intent(context, SoundBoostService.class));
        } else {
          context.startService(new Intent(context, SoundBoostService.class));
        }
      }
    }
  }
}
