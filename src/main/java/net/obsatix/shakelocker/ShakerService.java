/*
 * Runs in the background and locks the device when it is shaken. onCreate registers screen-on and
 * user-present receivers and a call-state listener. If the app is an active device administrator,
 * it also registers a ShakeDetector on the accelerometer and can go foreground with an ongoing
 * notification. A shake reaches lockScreen through ShakeLockCallback, and lockScreen unregisters
 * the detector before locking. The receivers register it again by posting startShakeRunnable to
 * handler. sensorRegistered makes start and stop safe to repeat, and callState suppresses locking
 * during calls.
 */
package net.obsatix.shakelocker;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class ShakerService extends Service {
    public static boolean running = true;

    private ScreenStateReceiver screenReceiver;

    private UserPresentReceiver userPresentReceiver;

    /**
     * Kept so onDestroy can pass this same listener with LISTEN_NONE to stop call-state updates.
     */
    private PhoneCallListener phoneCallListener;

    /**
     * Created on first use by isAdminActive or lockScreen, whichever runs first, then reused.
     */
    ComponentName adminComponent;

    DevicePolicyManager devicePolicyManager;

    /**
     * Fetched only inside createNotification; when no notification was built it stays null and
     * onDestroy cancels nothing.
     */
    NotificationManager notificationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    // Track phone state so we don't lock while on the phone
    int callState = TelephonyManager.CALL_STATE_IDLE;
    /**
     * True from a successful registerListener until stopShakeDetection unregisters, so repeated
     * start calls from every screen-on broadcast register only once.
     */
    boolean sensorRegistered = false;

    static final String TAG = ShakerService.class.getSimpleName();
    int pendingCount = 50;
    int trigger = 0;

    /**
     * Created while the service is constructed on the main thread, so the runnables the receivers
     * post run on that thread.
     */
    Handler handler = new Handler();

    /**
     * Built once per service instance and reused across stop and start, so it keeps its partial
     * counts while unregistered.
     */
    private ShakeDetector shakeDetector;

    @Override
    public void onCreate() {
        super.onCreate();

        try {
            // The receivers are registered before the admin check, so they stay active even when
            // detection does not start; onDestroy removes them.
            setScreenOnReceiver(true);

            setUserPresentReceiver(true);

            phoneCallListener = new PhoneCallListener(this);
            // If telephony cannot be reached, the error is logged and callState stays idle, so
            // calls never block locking.
            try {
                // Listen to phone state changes
                TelephonyManager phoneManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                phoneManager.listen(phoneCallListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            // isAdminActive throws if the lookup fails; the outer catch swallows that, and the
            // service keeps running with no detection and no notification.
            if (isAdminActive()) {
                startShakeDetection();
                // The notification is on by default; with it turned off, the service does not call
                // startForeground.
                if (PrefsHelper.getBoolean(this, PrefsHelper.IS_SHOW_NOTIFICATION, true)) {
                    startForeground(AppUtils.requestCode,
                            createNotification(getString(R.string.app_name), getString(R.string.shake_to_lock_screen)));
                }
                // Written only on the admin path, while onDestroy always writes false.
                ServiceStateStore.setServiceRunning(this, true);
            } else {
                AppUtils.showToast(this, getString(R.string.admin_no_active));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Create persistent notification, as required by foreground service
     */
    private Notification createNotification(String title, String description) {
        Notification n = null;
        try {
            n = new Notification(R.drawable.icon, null, 0);
            // FLAG_NO_CLEAR and FLAG_ONGOING_EVENT stop the user from dismissing the notification
            // while the service runs.
            n.flags |= Notification.FLAG_NO_CLEAR;
            n.flags |= Notification.FLAG_FOREGROUND_SERVICE;
            n.flags |= Notification.FLAG_ONGOING_EVENT;
            Intent notificationIntent = new Intent(this, MainActivity.class);
            // Tapping the notification opens MainActivity; FLAG_UPDATE_CURRENT updates an existing
            // PendingIntent with the same request code instead of creating another.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, AppUtils.requestCode, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | Intent.FILL_IN_PACKAGE);
            n.setLatestEventInfo(this, title, description, pendingIntent);
            if (notificationManager == null)
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        } catch (Exception ex) {
            // Any failure while building returns null instead of throwing.
            n = null;
        }

        return n;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the "trigger" extra is read, defaulting to 0; START_NOT_STICKY tells the system not
        // to recreate the service after killing it.
        trigger = intent.getIntExtra("trigger", 0);

        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        try {
            // Teardown mirrors onCreate. Each helper checks for null or for sensorRegistered, so
            // teardown works even if detection never started, but one exception skips the
            // remaining steps.
            setScreenOnReceiver(false);
            setUserPresentReceiver(false);
            ServiceStateStore.setServiceRunning(this, false);
            stopShakeDetection();
            if (notificationManager != null) notificationManager.cancelAll();
            if (phoneCallListener != null)
                ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
        } catch (Exception e) {
        }
    }

    @Override
    public void onLowMemory() {
    }

    /**
     * (Re-)lock the Device
     */
    public final void lockScreen() {
        // Any state other than idle, such as ringing or off-hook, skips the lock.
        if (callState != TelephonyManager.CALL_STATE_IDLE) {
            return;
        }

        try {
            // Make sure we're still device administrator
            if (adminComponent == null)
                adminComponent = new ComponentName(this, LockDeviceAdminReceiver.class);
            if (devicePolicyManager == null)
                devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);

            // Admin rights can be revoked while the service runs; in that case only a toast
            // appears and the detector stays registered.
            if (!devicePolicyManager.isAdminActive(adminComponent)) {
                String msg = "Service is not granted as device administrator!";
                AppUtils.showToast(this, msg);
                return;
            }
        } catch (Exception exc) {
            return;
        }

        // Any exception below, including one from isKeyguardLocked or the sleep, ends the method
        // silently without locking.
        try {
            // If already locked, don't bother locking or revibrating
            if (isKeyguardLocked()) return;

            // Detection stops first so continued shaking cannot fire again; only
            // startShakeRunnable, posted by the screen-on or user-present receiver, restarts it.
            stopShakeDetection();

            // Vibrate before locking
            if (PrefsHelper.getBoolean(this, PrefsHelper.IS_VIBRATE_WHEN_LOCK, true)) {
                try {
                    Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                    // The pattern {0, 80} starts at once and vibrates for 80 ms; -1 plays it once
                    // without repeating.
                    vibrator.vibrate(new long[]{0, 80}, -1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Locks, blocks the calling thread for one second, then locks again; when reached from
            // ShakeDetector, that thread is the one delivering sensor events.
            devicePolicyManager.lockNow();
            Thread.sleep(1000);
            devicePolicyManager.lockNow();
        } catch (Exception exc) {
        }
    }

    /**
     * Reports whether the keyguard restricts input, meaning the lock screen is showing; a lookup
     * failure is rethrown as a checked Exception carrying the cause's message.
     */
    private boolean isKeyguardLocked() throws Exception {
        try {
            // Find out if keyguard active
            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            return keyguardManager.inKeyguardRestrictedInputMode();
        } catch (Exception e) {
            throw new Exception("Service has been terminated unexpectedly : " + e.getMessage());
        }
    }

    /**
     * Created once so the receivers can post the same instance each time through handler.
     */
    Runnable stopShakeRunnable = new StopShakeRunnable(this);

    Runnable startShakeRunnable = new StartShakeRunnable(this);

    /**
     * Registration is skipped when it has already happened or the lock screen is showing; in the
     * second case the user-present broadcast after unlocking tries again.
     */
    public final void startShakeDetection() {
        try {
            if (sensorRegistered) {
                // Already registered
            } else {
                // Find out if keyguard active
                KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
                if (keyguardManager.inKeyguardRestrictedInputMode()) return;

                if (shakeDetector == null) {
                    // The defaults 10, 3, 200 and 400 match ShakeDetector's own; preferences are
                    // read only here, so later changes apply to the next service instance.
                    shakeDetector = new ShakeDetector(
                            PrefsHelper.getInt(this, PrefsHelper.SHAKE_SENSIBILITY_MINFORCE, 10),
                            PrefsHelper.getInt(this, PrefsHelper.SHAKE_SENSIBILITY_MINDIRECTIONCHANGE, 3),
                            PrefsHelper.getInt(this, PrefsHelper.SHAKE_SENSIBILITY_MAXPAUSEBETWEENDIRECTIONCHANGE, 200),
                            PrefsHelper.getInt(this, PrefsHelper.SHAKE_SENSIBILITY_MAXTOTALDURATIONOFSHAKE, 400)
                    );
                    shakeDetector.setCallback(new ShakeLockCallback(this));
                }

                SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
                // No handler is passed, so events are delivered on the main thread at the
                // SENSOR_DELAY_UI rate.
                sm.registerListener(
                        shakeDetector, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_UI
                );
                // Set only after registerListener returns, so a failure leaves the flag false and
                // the next call tries again.
                sensorRegistered = true;
            }
        } catch (Exception e) {
        }
    }

    public final void stopShakeDetection() {
        try {
            if (!sensorRegistered) {
                // Not registered
            } else {
                SensorManager sm = (SensorManager) getSystemService(SENSOR_SERVICE);
                // Unregistering keeps shakeDetector and its counters for reuse on the next start.
                sm.unregisterListener(shakeDetector);
                sensorRegistered = false;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Uses the same on-demand setup as lockScreen, and wraps any failure in a checked Exception
     * that onCreate's outer catch absorbs.
     */
    private boolean isAdminActive() throws Exception {
        boolean active;
        try {
            if (adminComponent == null)
                adminComponent = new ComponentName(this, LockDeviceAdminReceiver.class);
            if (devicePolicyManager == null)
                devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
            active = devicePolicyManager.isAdminActive(adminComponent);
        } catch (Exception e) {
            throw new Exception("Service has been terminated unexpectedly : " + e.getMessage());
        }
        return active;
    }

    /**
     * Registers or unregisters the screen-on receiver
     */
    private void setScreenOnReceiver(boolean on) {
        try {
            if (on) {
                // Reuses an existing receiver; teardown sets it to null so the next registration
                // builds a new one.
                if (screenReceiver == null) screenReceiver = new ScreenStateReceiver(this);
                // Only screen-on events are registered
                IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
                registerReceiver(screenReceiver, screenStateFilter);
            } else {
                if (screenReceiver != null) {
                    unregisterReceiver(screenReceiver);
                    // Setting the field to null makes a second teardown call a no-op instead of
                    // unregistering twice.
                    screenReceiver = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers or unregisters the user-present receiver
     */
    private void setUserPresentReceiver(boolean on) {
        try {
            if (on) {
                if (userPresentReceiver == null)
                    userPresentReceiver = new UserPresentReceiver(this);
                // ACTION_USER_PRESENT arrives once the user dismisses the keyguard, which is when
                // startShakeDetection can pass its keyguard check.
                IntentFilter userPresentReceiverFilter = new IntentFilter(Intent.ACTION_USER_PRESENT);
                registerReceiver(userPresentReceiver, userPresentReceiverFilter);
            } else {
                if (userPresentReceiver != null) {
                    unregisterReceiver(userPresentReceiver);
                    userPresentReceiver = null;
                }
            }
        } catch (Exception e) {
        }
    }
}
