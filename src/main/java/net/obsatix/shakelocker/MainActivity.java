package net.obsatix.shakelocker;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;

/**
 * The main screen: turns shake lock on and off, and opens the settings and the about dialog.
 */
public class MainActivity extends Activity {
	public static String packageName;

	static final int REQUEST_ADMIN = 1;
	static final int REQUEST_SETTINGS = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		packageName = getPackageName();
		setContentView(R.layout.activity_main);

		CheckBox enable = findViewById(R.id.enable);
		enable.setChecked(PrefsHelper.getBoolean(this, PrefsHelper.IS_ENABLED, false));
		enable.setOnClickListener(v -> setShakeLockEnabled(enable.isChecked()));
		findViewById(R.id.settings).setOnClickListener(
				v -> startActivityForResult(new Intent(this, LockPreferenceActivity.class), REQUEST_SETTINGS));
		findViewById(R.id.about).setOnClickListener(v -> new AboutDialog(this).show());
	}

	/**
	 * Enabling asks for device admin first when it is not active; the service starts once it is.
	 */
	private void setShakeLockEnabled(boolean enabled) {
		PrefsHelper.putBoolean(this, PrefsHelper.IS_ENABLED, enabled);
		Intent service = new Intent(this, ShakerService.class);
		if (!enabled) {
			stopService(service);
			return;
		}
		ComponentName adminComponent = new ComponentName(this, LockDeviceAdminReceiver.class);
		DevicePolicyManager devicePolicyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
		if (devicePolicyManager.isAdminActive(adminComponent)) {
			startService(service);
		} else {
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.admin_explanation));
			startActivityForResult(intent, REQUEST_ADMIN);
		}
	}

	/**
	 * Admin granted starts the service; changed settings restart it so that they apply.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK || !PrefsHelper.getBoolean(this, PrefsHelper.IS_ENABLED, false)) return;
		Intent service = new Intent(this, ShakerService.class);
		if (requestCode == REQUEST_SETTINGS) stopService(service);
		startService(service);
	}
}
