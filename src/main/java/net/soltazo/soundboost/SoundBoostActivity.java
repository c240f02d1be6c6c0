/*
 * Main screen that shows the boost fragment and a banner ad, and starts the boost service when the
 * stored "is_enabled" flag is true, both at launch and each time that flag changes to true. The
 * flag lives in the default shared preferences, and the service watches the same key. When the
 * flag turns false, the service stops itself, so the activity only ever starts it.
 */
package net.soltazo.soundboost;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class SoundBoostActivity extends AppCompatActivity
    implements SharedPreferences.OnSharedPreferenceChangeListener {
  protected final static String PARAM_NAME = "is_enabled";

  private SoundBoostFragment fragment;
  private SharedPreferences mSharedPreferences;

  /**
   * Called when the activity is first created.
   */
  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main);
    fragment = new SoundBoostFragment();
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.container, fragment)
        .commit();

    AdView mAdView = findViewById(R.id.adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    mAdView.loadAd(adRequest);

    // Preference
    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    mSharedPreferences.registerOnSharedPreferenceChangeListener(this);
    // On API 26 and later the service is started as a foreground service, and the service calls
    // startForeground in its onCreate to meet that requirement.
    if (mSharedPreferences.getBoolean(PARAM_NAME, false)) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        startForegroundService(new Intent(SoundBoostActivity.this, SoundBoostService.class));
      } else {
        startService(new Intent(SoundBoostActivity.this, SoundBoostService.class));
      }
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Only a change to true is handled here; turning the flag off is handled by the service's own
    // listener, which disables the boost and stops the service.
    if (key.equals(PARAM_NAME)) {
      if (sharedPreferences.getBoolean(PARAM_NAME, false)) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          startForegroundService(new Intent(SoundBoostActivity.this, SoundBoostService.class));
        } else {
          startService(new Intent(SoundBoostActivity.this, SoundBoostService.class));
        }
      }
    }
  }
}
