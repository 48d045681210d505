/*
 * Tests MainActivity under Robolectric; launch builds it with the launcher intent and runs it to
 * the resumed state. The checkbox tests cover both admin branches and the stop path. The settings
 * test checks that only RESULT_OK restarts the service, and the about test reads the dialog's text
 * and link. nextStartedService takes the next queued service start, so each call moves one step
 * through the queue.
 */
package net.obsatix.shakelocker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private MainActivity launch() {
		return Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
	}

	private String nextStartedService() {
		return shadowOf(app).getNextStartedService().getComponent().getClassName();
	}

	@Test
	public void enablingWithAdminActiveStartsTheService() {
		// The admin is made active before launch, so the click takes the branch that starts the
		// service at once.
		shadowOf(app.getSystemService(DevicePolicyManager.class))
				.setActiveAdmin(new ComponentName(app, LockDeviceAdminReceiver.class));
		MainActivity activity = launch();
		// onCreate stores the package name in this static field.
		assertEquals("net.obsatix.shakelocker", MainActivity.packageName);

		// IS_ENABLED is unset, so the box starts unchecked and this click checks it.
		activity.findViewById(R.id.enable).performClick();

		assertTrue(PrefsHelper.getBoolean(app, PrefsHelper.IS_ENABLED, false));
		assertEquals(ShakerService.class.getName(), nextStartedService());
	}

	@Test
	public void enablingWithoutAdminAsksForItAndStartsTheServiceOnceGranted() {
		MainActivity activity = launch();
		activity.findViewById(R.id.enable).performClick();

		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, request.intent.getAction());
		assertEquals(new ComponentName(app, LockDeviceAdminReceiver.class),
				request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		// Enabling without admin only opens the admin request; no service starts yet.
		assertNull(shadowOf(app).getNextStartedService());

		// The click already stored IS_ENABLED as true, and the request code is not
		// REQUEST_SETTINGS, so onActivityResult starts the service without stopping it first.
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertEquals(ShakerService.class.getName(), nextStartedService());
	}

	@Test
	public void disablingStopsTheService() {
		PrefsHelper.putBoolean(app, PrefsHelper.IS_ENABLED, true);
		// The stored true makes the box start checked, so this click unchecks it.
		launch().findViewById(R.id.enable).performClick();

		assertFalse(PrefsHelper.getBoolean(app, PrefsHelper.IS_ENABLED, true));
		assertEquals(ShakerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void changedSettingsRestartTheEnabledService() {
		PrefsHelper.putBoolean(app, PrefsHelper.IS_ENABLED, true);
		MainActivity activity = launch();
		activity.findViewById(R.id.settings).performClick();
		IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LockPreferenceActivity.class.getName(), settings.intent.getComponent().getClassName());

		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		// A cancelled result returns early, and launching alone started no service either.
		assertNull(shadowOf(app).getNextStartedService());
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
		// RESULT_OK with REQUEST_SETTINGS stops the service and then starts it again.
		assertEquals(ShakerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(ShakerService.class.getName(), nextStartedService());
	}

	@Test
	public void aboutShowsTheContactAddressAsALink() {
		launch().findViewById(R.id.about).performClick();

		TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.info_text);
		// The text is the contact_us string followed directly by the address, and the first link
		// span holds its mailto URL.
		assertEquals(app.getString(R.string.contact_us) + "contact@mail.example", text.getText().toString());
		URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
		assertEquals("mailto:contact@mail.example", links[0].getURL());
	}
}
