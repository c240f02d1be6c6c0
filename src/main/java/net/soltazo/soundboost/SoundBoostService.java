/*
 * Foreground service that raises the voice-call volume while a wired headset is connected and
 * restores it afterwards. Headset plug broadcasts, call-state changes and the shared "is_enabled"
 * preference all lead into enableBoost and disableBoost. Those two share mOldMode, mOldVolume and
 * mIsBoosted, so the state saved on the first boost is the one restored later. onDestroy
 * unregisters the listeners registered in onCreate.
 */
package net.soltazo.soundboost;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class SoundBoostService extends Service {
  private static final String CHANNEL_ID = "soundboost_channel";
  private static final int NOTIFICATION_ID = 20175;

  private AudioManager mAudioManager;
  private SharedPreferences mSharedPreferences;
  private HeadsetReceiver mReceiver;
  private PhoneStateListener mPhoneStateListener;
  private PreferenceListener mPreferenceListener;

  /**
   * Created with no Looper argument, so it binds to the thread that constructs the service; that
   * thread runs the delayed re-boost after a call ends.
   */
  private Handler mHandler = new Handler();

  private int mOldVolume;
  private int mOldMode;
  /**
   * True between a successful enableBoost and the next disableBoost; it guards both the saving and
   * the restoring of the old mode and volume.
   */
  private boolean mIsBoosted = false;

  @Override public IBinder onBind(Intent intent) {
    return null;
  }

  @Override public void onCreate() {
    MyLog.d("Service starting");

    mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    mPhoneStateListener = new MyPhoneStateListener();
    telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    mReceiver = new HeadsetReceiver();
    registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

    mPreferenceListener = new PreferenceListener();
    // Kept in a field because SharedPreferences holds its listeners weakly, and an unreferenced
    // listener could be garbage-collected.
    mSharedPreferences.registerOnSharedPreferenceChangeListener(mPreferenceListener);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationChannel channel =
          new NotificationChannel(CHANNEL_ID, getText(R.string.notification_title),
              NotificationManager.IMPORTANCE_DEFAULT);
      NotificationManagerCompat manager = NotificationManagerCompat.from(SoundBoostService.this);
      manager.createNotificationChannel(channel);
    }

    Intent notificationIntent = new Intent(Intent.ACTION_MAIN).setClass(getApplicationContext(), SoundBoostActivity.class)
        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

    PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    Notification notification = new NotificationCompat.Builder(SoundBoostService.this, CHANNEL_ID)
        .setContentTitle(getText(R.string.notification_title))
        .setContentText(getText(R.string.boost_enabled))
        .setSmallIcon(R.drawable.ic_notification)
        .setContentIntent(pendingIntent)
        .build();

    // This must happen in onCreate so the service becomes foreground soon after
    // startForegroundService; on API 26 and later the channel above has to exist first.
    startForeground(NOTIFICATION_ID, notification);
    NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
    notificationManagerCompat.notify(NOTIFICATION_ID, notification);

    enableBoost();
  }

  @Override public void onDestroy() {
    MyLog.d("Service stopping");
    mSharedPreferences.unregisterOnSharedPreferenceChangeListener(mPreferenceListener);
    unregisterReceiver(mReceiver);
    TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
  }

  private class PreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      if (key.equals(SoundBoostActivity.PARAM_NAME)) {
        if (sharedPreferences.getBoolean(SoundBoostActivity.PARAM_NAME, false)) {
          enableBoost();
        } else {
          disableBoost();
          // The boost is restored first, while the listeners are still registered, and then
          // stopSelf leads to onDestroy.
          SoundBoostService.this.stopSelf();
        }
      }
    }
  }

  private class HeadsetReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
        Bundle extras = intent.getExtras();
        if (extras.containsKey("state")) {
          MyLog.d("Headset state " + extras.getInt("state"));
          // The broadcast's "state" extra is 1 when a headset is plugged and 0 when it is removed;
          // enableBoost still rechecks isWiredHeadsetOn.
          if (extras.getInt("state") > 0) {
            MyLog.d("Headset plugged");
            enableBoost();
          } else {
            MyLog.d("Headset removed");
            disableBoost();
          }
        }
      }
    }
  }

  private class MyPhoneStateListener extends PhoneStateListener {
    @Override public void onCallStateChanged(int state, String incomingNumber) {
      MyLog.d("onCallStateChanged " + state);
      // When a call returns to idle, the boost is reapplied after a 500 ms delay on mHandler;
      // ringing and off-hook states do nothing.
      if (state == TelephonyManager.CALL_STATE_IDLE) {
        mHandler.postDelayed(new Runnable() {
          @Override public void run() {
            MyLog.d("Current mode " + mAudioManager.getMode());
            enableBoost();
          }
        }, 500);
      }
    }
  }

  protected void enableBoost() {
    MyLog.d("enableBoost");
    // Both conditions are required: the flag is on and a wired headset is reported connected.
    // Otherwise nothing changes, including mIsBoosted.
    if (mSharedPreferences.getBoolean(SoundBoostActivity.PARAM_NAME, false) && mAudioManager.isWiredHeadsetOn()) {
      MyLog.d("enableBoost OK");
      // Only the first enable saves state; without this check, a repeat call while boosted, such
      // as after a call ends, would record the already-raised mode and volume.
      if (!mIsBoosted) {
        // Saving mode and volume level to restore when the boost is disabled
        mOldMode = mAudioManager.getMode();
        mOldVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        MyLog.d("save old mode : " + mOldMode + "/" + mOldVolume);
      }
      // The boost is in-call mode plus maximum voice-call volume, and both are reapplied on every
      // successful call, not only the first.
      mAudioManager.setMode(AudioManager.MODE_IN_CALL);
      int max_val = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
      mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, max_val, AudioManager.FLAG_VIBRATE);
      mIsBoosted = true;
    }
  }

  protected void disableBoost() {
    MyLog.d("disableBoost");
    // Does nothing when no boost is active, so the saved values are never restored before they are
    // saved or restored twice.
    if (mIsBoosted) {
      MyLog.d("disableBoost OK : " + mOldMode + "/" + mOldVolume);
      mAudioManager.setMode(mOldMode);
      mAudioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, mOldVolume, 0);
      mIsBoosted = false;
    }
  }
}
