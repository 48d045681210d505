/*
 * Tests ShakerService under Robolectric against a fake accelerometer that each test adds to the
 * sensor manager. startService can mark the admin active first and then runs only the service's
 * create step. The tests show that this step is where the service either warns, or registers its
 * listener, posts its foreground notification and sets the running flag. move feeds x-axis
 * readings straight to the registered listeners, so a shake has an effect only while the service
 * is listening.
 */
package net.obsatix.shakelocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShakerServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SensorManager sensorManager = app.getSystemService(SensorManager.class);
	private final KeyguardManager keyguardManager = app.getSystemService(KeyguardManager.class);
	/**
	 * The SensorManager does not know a sensor made this way until phoneWithAccelerometer adds it.
	 */
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	@Before
	public void phoneWithAccelerometer() {
		shadowOf(sensorManager).addSensor(accelerometer);
	}

	private ServiceController<ShakerService> startService(boolean adminActive) {
		if (adminActive)
			shadowOf(app.getSystemService(DevicePolicyManager.class))
					.setActiveAdmin(new ComponentName(app, LockDeviceAdminReceiver.class));
		// create() runs onCreate only; onStartCommand is not called.
		return Robolectric.buildService(ShakerService.class).create();
	}

	/** Forces 12, 24 and 24 apart, as fast as the test runs: one shake with the default thresholds. */
	private void shake() {
		move(12, -12, 12);
	}

	/**
	 * Each value becomes one event with y and z at 0, delivered on the calling thread. With no
	 * listener registered, the event goes nowhere.
	 */
	private void move(float... xs) {
		for (float x : xs)
			shadowOf(sensorManager).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder(accelerometer, new float[] {x, 0, 0}).build());
	}

	@Test
	public void startWithAdminDetectsShakesAndShowsTheNotification() {
		ShakerService service = startService(true).get();

		assertEquals(1, shadowOf(sensorManager).getListeners().size());
		// The notification's title, its text, and a tap intent that opens MainActivity.
		Notification notification = shadowOf(service).getLastForegroundNotification();
		assertEquals("Shake Locker", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(app.getString(R.string.shake_to_lock_screen),
				notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(PrefsHelper.getBoolean(app, PrefsHelper.IS_SERVICE_RUNNING, false));
	}

	@Test
	public void startWithoutAdminOnlyWarns() {
		startService(false);

		// Without admin the service only shows a toast: no listener and no running flag.
		assertEquals(app.getString(R.string.admin_no_active), ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
		assertFalse(PrefsHelper.getBoolean(app, PrefsHelper.IS_SERVICE_RUNNING, false));
	}

	@Test
	public void shakeVibratesLocksAndPausesDetectionUntilTheScreenIsOn() {
		startService(true);
		shake();

		// The locked keyguard is how the lock shows up in the test.
		assertTrue(keyguardManager.isKeyguardLocked());
		// A vibrator pattern starts with a wait and then alternates on and off times in
		// milliseconds: no wait, then 80 ms of vibration.
		assertArrayEquals(new long[] {0, 80}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
		// Detection is off after a lock. The screen-on broadcast plus 10 ms of looper time turns
		// it back on.
		assertTrue(shadowOf(sensorManager).getListeners().isEmpty());

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
		assertEquals(1, shadowOf(sensorManager).getListeners().size());
	}

	@Test
	public void aTooLongPauseBetweenMovementsIsNoShake() throws InterruptedException {
		startService(true);
		move(12);
		// A real 250 ms sleep passes the default 200 ms maximum pause between direction changes,
		// so the three moves never make one shake.
		Thread.sleep(250);
		move(-12, 12);

		assertFalse(keyguardManager.isKeyguardLocked());
	}

	@Test
	public void noLockDuringACallWhenTheKeyguardIsUpOrWithoutAdmin() {
		startService(true);
		Vibrator vibrator = app.getSystemService(Vibrator.class);
		TelephonyManager telephonyManager = app.getSystemService(TelephonyManager.class);
		// Three blocks are checked one at a time: an off-hook call, then the keyguard in
		// restricted input mode, then a removed admin.
		shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		shake();
		assertFalse(keyguardManager.isKeyguardLocked());

		shadowOf(telephonyManager).setCallState(TelephonyManager.CALL_STATE_IDLE);
		shadowOf(keyguardManager).setinRestrictedInputMode(true);
		shake();
		assertFalse(keyguardManager.isKeyguardLocked());

		shadowOf(keyguardManager).setinRestrictedInputMode(false);
		app.getSystemService(DevicePolicyManager.class)
				.removeActiveAdmin(new ComponentName(app, LockDeviceAdminReceiver.class));
		shake();
		assertFalse(keyguardManager.isKeyguardLocked());
		assertEquals("Service is not granted as device administrator!", ShadowToast.getTextOfLatestToast());
		// No vibration pattern was ever set, so none of the three blocked shakes vibrated.
		assertNull(shadowOf(vibrator).getPattern());
	}

	@Test
	public void stopClearsTheRunningFlagAndStopsDetection() {
		// destroy runs onDestroy; the default true in the check below proves that false was
		// stored.
		startService(true).destroy();

		assertFalse(PrefsHelper.getBoolean(app, PrefsHelper.IS_SERVICE_RUNNING, true));
		assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
	}

	@Test
	public void bootStartsTheServiceOnlyWhenEnabled() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		// Idling delivers the broadcast; with IS_ENABLED unset, nothing starts.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());

		PrefsHelper.putBoolean(app, PrefsHelper.IS_ENABLED, true);
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ShakerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
