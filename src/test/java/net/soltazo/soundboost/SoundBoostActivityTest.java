/*
 * Robolectric tests of the activity: it shows the banner view and the boost switch fragment, the
 * switch writes the shared boost preference and starts the service when turned on, and a saved
 * "on" value starts the service as soon as the activity opens. All tests read and write the
 * default SharedPreferences of the one test application.
 */
package net.soltazo.soundboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.preference.SwitchPreferenceCompat;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundBoostActivityTest {

  private final Application application = RuntimeEnvironment.getApplication();
  private final SharedPreferences preferences =
      PreferenceManager.getDefaultSharedPreferences(application);

  /**
   * setup() runs the activity through create, start and resume, so the fragment in R.id.container
   * is attached before a test looks it up.
   */
  private SoundBoostActivity open() {
    return Robolectric.buildActivity(SoundBoostActivity.class).setup().get();
  }

  /**
   * getNextStartedService removes the intent it returns, so a later call sees only services
   * started after this check.
   */
  private void assertServiceStarted() {
    assertEquals(SoundBoostService.class.getName(),
        shadowOf(application).getNextStartedService().getComponent().getClassName());
  }

  @Test public void opensWithSwitchAndBanner() {
    SoundBoostActivity activity = open();
    assertTrue(activity.findViewById(R.id.adView) instanceof AdView);
    SoundBoostFragment fragment = (SoundBoostFragment) activity.getSupportFragmentManager()
        .findFragmentById(R.id.container);
    SwitchPreferenceCompat boostSwitch = fragment.findPreference(SoundBoostActivity.PARAM_NAME);
    assertFalse(boostSwitch.isChecked());
    // The preference has no stored value yet, so the switch starts off and opening the activity
    // starts no service.
    assertNull(shadowOf(application).getNextStartedService());
  }

  @Test public void switchTurnsBoostOnAndStartsServiceThenOff() {
    SoundBoostFragment fragment = (SoundBoostFragment) open().getSupportFragmentManager()
        .findFragmentById(R.id.container);
    // Idling the main looper lets the preference list lay out its rows; without it the list may
    // have no child at index 0.
    shadowOf(Looper.getMainLooper()).idle();
    View switchRow = fragment.getListView().getChildAt(0);

    switchRow.performClick();
    // The default passed here is false, so the check passes only if true was actually written.
    assertTrue(preferences.getBoolean(SoundBoostActivity.PARAM_NAME, false));
    assertServiceStarted();

    switchRow.performClick();
    // The default is now true, so the check passes only if false was stored.
    assertFalse(preferences.getBoolean(SoundBoostActivity.PARAM_NAME, true));
    // The start from the first click was consumed above, so null shows that turning the switch off
    // started nothing new.
    assertNull(shadowOf(application).getNextStartedService());
  }

  @Test public void reopeningWithBoostLeftOnStartsService() {
    // commit() writes synchronously, so the value is stored before the activity reads it.
    preferences.edit().putBoolean(SoundBoostActivity.PARAM_NAME, true).commit();
    open();
    assertServiceStarted();
  }
}
