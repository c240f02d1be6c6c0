/*
 * Robolectric tests of the broadcast receiver: with the boost preference set first, a
 * boot-completed broadcast starts the service only when boost is on, and a package-replaced
 * broadcast starts nothing even with boost on.
 */
package net.soltazo.soundboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoundBoostReceiverTest {

  private final Application application = RuntimeEnvironment.getApplication();

  /**
   * Stores the switch state, sends an explicit broadcast to the receiver, idles the main looper so
   * onReceive runs, and returns the next started service intent or null.
   */
  private Intent broadcast(String action, boolean boostOn) {
    PreferenceManager.getDefaultSharedPreferences(application).edit()
        .putBoolean(SoundBoostActivity.PARAM_NAME, boostOn).commit();
    application.sendBroadcast(new Intent(action).setClass(application, SoundBoostReceiver.class));
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(application).getNextStartedService();
  }

  @Test public void bootWithBoostOnStartsService() {
    Intent started = broadcast(Intent.ACTION_BOOT_COMPLETED, true);
    assertEquals(SoundBoostService.class.getName(), started.getComponent().getClassName());
  }

  @Test public void bootWithBoostOffOrOtherActionStartsNothing() {
    assertNull(broadcast(Intent.ACTION_BOOT_COMPLETED, false));
    // Neither broadcast in this test starts the service, so both calls see an empty queue.
    assertNull(broadcast(Intent.ACTION_MY_PACKAGE_REPLACED, true));
  }
}
