/*
 * Drives the settings screen under Robolectric, with a new activity built for each test through
 * setup(). click calls a preference's click listener directly and returns the most recent
 * AlertDialog. press clicks a dialog button and then idles the main looper, so any work the click
 * posted has run before the assertions.
 */
package net.obsatix.shakelocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockPreferenceActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * JUnit makes a new test instance for each test, so this field gives each test a fresh
	 * activity.
	 */
	private final LockPreferenceActivity activity =
			Robolectric.buildActivity(LockPreferenceActivity.class).setup().get();

	private AlertDialog click(String preferenceKey) {
		Preference preference = activity.findPreference(preferenceKey);
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
		// If the listener showed no dialog, this returns whichever dialog was shown last.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aChangedCheckBoxMarksResultOk() {
		// Nothing has changed yet, so the result is still the activity's default.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

		((CheckBoxPreference) activity.findPreference(PrefsHelper.IS_VIBRATE_WHEN_LOCK)).setChecked(false);

		// The default true makes this pass only if false was really stored.
		assertFalse(PrefsHelper.getBoolean(app, PrefsHelper.IS_VIBRATE_WHEN_LOCK, true));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void sensitivityStoresWholeNumbersOnly() {
		AlertDialog dialog = click("ShakeSensitivity");
		EditText minForce = dialog.findViewById(R.id.min_force);
		// Nothing is stored yet, so the fields show the defaults 10 and 400.
		assertEquals("10", minForce.getText().toString());
		assertEquals("400", ((EditText) dialog.findViewById(R.id.max_total_duration_of_shake)).getText().toString());
		minForce.setText("15");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(15, PrefsHelper.getInt(app, PrefsHelper.SHAKE_SENSIBILITY_MINFORCE, 10));

		// The reopened dialog reads the 15 just stored. The empty field then fails parsing, so the
		// 4 is not stored either and min direction change keeps 3.
		dialog = click("ShakeSensitivity");
		((EditText) dialog.findViewById(R.id.min_direction_change)).setText("4");
		((EditText) dialog.findViewById(R.id.max_total_duration_of_shake)).setText("");
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.not_a_whole_number), ShadowToast.getTextOfLatestToast());
		assertEquals(3, PrefsHelper.getInt(app, PrefsHelper.SHAKE_SENSIBILITY_MINDIRECTIONCHANGE, 3));
	}

	@Test
	public void resetStoresTheDefaultsAndReopensTheSettings() {
		PrefsHelper.putInt(app, PrefsHelper.SHAKE_SENSIBILITY_MINFORCE, 20);
		press(click("ShakeSensitivity"), DialogInterface.BUTTON_NEUTRAL);

		// With 0 as the lookup default, the 10 and 200 must have been written by the reset.
		assertEquals(10, PrefsHelper.getInt(app, PrefsHelper.SHAKE_SENSIBILITY_MINFORCE, 0));
		assertEquals(200, PrefsHelper.getInt(app, PrefsHelper.SHAKE_SENSIBILITY_MAXPAUSEBETWEENDIRECTIONCHANGE, 0));
		assertEquals(app.getString(R.string.setting_reverted_to_defaut), ShadowToast.getTextOfLatestToast());
		// Finishing plus a new start of the same class is what restart does.
		assertTrue(activity.isFinishing());
		assertEquals(LockPreferenceActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void confirmedUninstallRemovesAdminAndOpensTheUninstallPrompt() {
		// Building MainActivity runs its onCreate, which sets the static MainActivity.packageName
		// before the uninstall step.
		Robolectric.buildActivity(MainActivity.class).setup();
		ComponentName admin = new ComponentName(app, LockDeviceAdminReceiver.class);
		DevicePolicyManager devicePolicyManager = app.getSystemService(DevicePolicyManager.class);
		// Admin is active and shake lock is enabled, so the test can see the confirmation undo
		// both.
		shadowOf(devicePolicyManager).setActiveAdmin(admin);
		PrefsHelper.putBoolean(app, PrefsHelper.IS_ENABLED, true);

		press(click("Uninstall"), DialogInterface.BUTTON_POSITIVE);

		assertFalse(PrefsHelper.getBoolean(app, PrefsHelper.IS_ENABLED, true));
		assertEquals(ShakerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertFalse(devicePolicyManager.isAdminActive(admin));
		Intent uninstall = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:net.obsatix.shakelocker", uninstall.getDataString());
	}
}
