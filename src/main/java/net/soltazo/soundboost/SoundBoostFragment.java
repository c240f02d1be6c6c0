package net.soltazo.soundboost;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * The boost switch; it stores SoundBoostActivity.PARAM_NAME in the default SharedPreferences.
 */
public class SoundBoostFragment extends PreferenceFragmentCompat {

  @Override public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    setPreferencesFromResource(R.xml.preferences, rootKey);
  }
}
