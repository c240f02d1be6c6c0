/*
 * Robolectric tests that drive SoundBoostService directly, setting headset state through the
 * AudioManager shadow and call state through the TelephonyManager shadow. "Boosted" means
 * MODE_IN_CALL with the voice-call stream at its maximum; "not boosted" means MODE_NORMAL with the
 * voice volume from before the test. The tests cover starting with and without a headset, the
 * foreground notification and its tap target, turning the switch off, headset plug and unplug
 * broadcasts, and boosting again half a second after a call ends.
 */
package net.soltazo.soundboost;

import static android.media.AudioManager.STREAM_VOICE_CALL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotification;

@RunWith(RobolectricTestRunner.class)
public class SoundBoostServiceTest {

  private final Application application = RuntimeEnvironment.getApplication();
  private final AudioManager audio = application.getSystemService(AudioManager.class);
  /**
   * JUnit makes a new instance for each test, so this captures the voice-call volume before that
   * test changes anything.
   */
  private final int volumeBefore = audio.getStreamVolume(STREAM_VOICE_CALL);

  private void setBoostSwitch(boolean on) {
    PreferenceManager.getDefaultSharedPreferences(application).edit()
        .putBoolean(SoundBoostActivity.PARAM_NAME, on).commit();
  }

  /** Switches boost on and creates the service from the intent that the activity starts. */
  private SoundBoostService start(boolean headsetIn) {
    // The switch is on before create; the later setBoostSwitch(false) alone is what turns boost
    // off in the switch-off tests.
    setBoostSwitch(true);
    // The headset flag is set before create, so the service sees it on start.
    audio.setWiredHeadsetOn(headsetIn);
    return Robolectric.buildService(SoundBoostService.class,
        new Intent(application, SoundBoostService.class)).create().get();
  }

  private void assertBoosted(boolean boosted) {
    // For example, assertBoosted(false) expects MODE_NORMAL and volumeBefore, while
    // assertBoosted(true) expects MODE_IN_CALL and getStreamMaxVolume.
    assertEquals(boosted ? AudioManager.MODE_IN_CALL : AudioManager.MODE_NORMAL, audio.getMode());
    assertEquals(boosted ? audio.getStreamMaxVolume(STREAM_VOICE_CALL) : volumeBefore,
        audio.getStreamVolume(STREAM_VOICE_CALL));
  }

  /**
   * The headset flag changes before the broadcast, and idling the looper delivers it to receivers
   * the service registered.
   */
  private void sendHeadsetPlug(Intent intent, boolean in) {
    audio.setWiredHeadsetOn(in);
    application.sendBroadcast(intent.setAction(Intent.ACTION_HEADSET_PLUG));
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test public void startWithHeadsetBoostsAndPostsNotification() throws Exception {
    Notification notification = shadowOf(start(true)).getLastForegroundNotification();
    assertBoosted(true);
    // Starting the service creates exactly one notification channel.
    assertEquals(1, application.getSystemService(NotificationManager.class)
        .getNotificationChannels().size());
    ShadowNotification shadow = shadowOf(notification);
    assertEquals(application.getText(R.string.notification_title), shadow.getContentTitle());
    assertEquals(application.getText(R.string.boost_enabled), shadow.getContentText());
    assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());

    // Sending the content intent must open SoundBoostActivity.
    notification.contentIntent.send();
    assertEquals(SoundBoostActivity.class.getName(),
        shadowOf(application).getNextStartedActivity().getComponent().getClassName());
  }

  @Test public void startWithoutHeadsetLeavesAudioAlone() {
    start(false);
    assertBoosted(false);
  }

  @Test public void switchOffRestoresAudioAndStopsService() {
    SoundBoostService service = start(true);
    setBoostSwitch(false);
    assertBoosted(false);
    assertTrue(shadowOf(service).isStoppedBySelf());
  }

  /**
   * The mode before boosting is MODE_IN_COMMUNICATION, and turning boost off must bring back that
   * mode rather than MODE_NORMAL.
   */
  @Test public void switchOffRestoresVoiceVolumeFromAnotherMode() {
    audio.setMode(AudioManager.MODE_IN_COMMUNICATION);
    start(true);
    setBoostSwitch(false);
    assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
    assertEquals(volumeBefore, audio.getStreamVolume(STREAM_VOICE_CALL));
  }

  @Test public void headsetPlugAndPullBoostsThenRestores() {
    start(false);
    sendHeadsetPlug(new Intent().putExtra("state", 1), true);
    assertBoosted(true);
    // An intent with no "state" extra leaves boost on even with the headset flag false; only
    // "state" 0 below turns it off.
    sendHeadsetPlug(new Intent().putExtra("name", "h2w"), false);
    assertBoosted(true);
    sendHeadsetPlug(new Intent().putExtra("state", 0), false);
    assertBoosted(false);
  }

  @Test public void callEndBoostsAgainAfterHalfASecond() {
    start(true);
    // Idling one second lets any work the service queues at start finish before the test imitates
    // a call.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    // These two lines imitate a call that left the mode at normal and the voice volume at 1.
    audio.setMode(AudioManager.MODE_NORMAL);
    audio.setStreamVolume(STREAM_VOICE_CALL, 1, 0);

    shadowOf(application.getSystemService(TelephonyManager.class))
        .setCallState(TelephonyManager.CALL_STATE_IDLE);
    // At 499 ms after the idle state the mode is still normal, so no boost has happened yet.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
    assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    // One more millisecond reaches 500 ms, and the boost is back.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
    assertBoosted(true);
  }
}
