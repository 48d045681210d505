/*
 * Loads the preference screen from XML, hooks click handlers onto the "ShakeSensitivity" and
 * "Uninstall" entries, and keeps a change listener registered on the default shared preferences
 * from onCreate until onDestroy. The static helpers take the activity or a Context as a parameter.
 * The sensitivity dialog walks three parallel arrays: it reads each threshold with its default and
 * writes them all back only after every field has parsed.
 */
package net.obsatix.shakelocker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

/**
 * The settings screen. Any change of the preferences marks RESULT_OK through PrefsChangeListener,
 * so that the main screen restarts the service.
 */
public class LockPreferenceActivity extends PreferenceActivity {
	/**
	 * Set by restart just before finish. Nothing in this class clears it, and the reopened screen
	 * is a new instance that starts at false.
	 */
	boolean isRestarting = false;

	private PrefsChangeListener prefsChangeListener;

	/**
	 * Index i of these three arrays belongs to one threshold. Index 0 pairs the min force key with
	 * default 10 and the R.id.min_force field, so the arrays must keep the same length and order.
	 */
	private static final String[] SENSITIVITY_KEYS = {
			PrefsHelper.SHAKE_SENSIBILITY_MINFORCE,
			PrefsHelper.SHAKE_SENSIBILITY_MINDIRECTIONCHANGE,
			PrefsHelper.SHAKE_SENSIBILITY_MAXPAUSEBETWEENDIRECTIONCHANGE,
			PrefsHelper.SHAKE_SENSIBILITY_MAXTOTALDURATIONOFSHAKE};
	private static final int[] SENSITIVITY_DEFAULTS = {10, 3, 200, 400};
	private static final int[] SENSITIVITY_FIELDS = {
			R.id.min_force,
			R.id.min_direction_change,
			R.id.max_pause_between_direction_change,
			R.id.max_total_duration_of_shake};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before findPreference, which would otherwise return null and fail on the
		// listener call.
		addPreferencesFromResource(R.xml.preferences);
		findPreference("ShakeSensitivity").setOnPreferenceClickListener(new SensitivityPreferenceClickListener(this));
		findPreference("Uninstall").setOnPreferenceClickListener(new AdminPreferenceClickListener(this));
		// Kept in a field because the default SharedPreferences hold registered listeners weakly,
		// and onDestroy must unregister this same instance.
		prefsChangeListener = new PrefsChangeListener(this);
		PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(prefsChangeListener);
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(prefsChangeListener);
		super.onDestroy();
	}

	/**
	 * Asks before uninstalling; OK removes the admin rights and opens the uninstall prompt.
	 */
	static void showUninstallDialog(LockPreferenceActivity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.uninstall)
				.setMessage(R.string.uninstall_confirm)
				.setPositiveButton(android.R.string.ok, new AdminRemoveClickListener(activity))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	static void disableShakeLock(Context context) {
		// Clearing IS_ENABLED matters as well as stopping the service: MainActivity's result
		// handling and the boot start both start the service only while this flag is true.
		PrefsHelper.putBoolean(context, PrefsHelper.IS_ENABLED, false);
		context.stopService(new Intent(context, ShakerService.class));
	}

	/**
	 * Reopens the settings screen; the result set so far still reaches the main screen.
	 */
	static void restart(LockPreferenceActivity activity) {
		activity.isRestarting = true;
		activity.finish();
		activity.startActivity(new Intent(activity, LockPreferenceActivity.class));
	}

	/**
	 * One number field per shake threshold. OK stores them only when every field is a whole number.
	 */
	static void showSensitivityDialog(LockPreferenceActivity activity, Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_sensitivity, null);
		EditText[] fields = new EditText[SENSITIVITY_KEYS.length];
		for (int i = 0; i < fields.length; i++) {
			fields[i] = view.findViewById(SENSITIVITY_FIELDS[i]);
			// Shows the stored value, or the default when none is stored.
			fields[i].setText(String.valueOf(PrefsHelper.getInt(context, SENSITIVITY_KEYS[i], SENSITIVITY_DEFAULTS[i])));
		}
		new AlertDialog.Builder(context)
				.setTitle(R.string.shake_sensitivity)
				.setView(view)
				.setPositiveButton(android.R.string.ok, (dialog, id) -> {
					int[] values = new int[fields.length];
					// Every field is parsed before any is stored, so one bad entry stores nothing.
					// "4" with an empty field throws on the empty one, and the old values stay.
					// Integer.parseInt accepts signs, so -5 passes this check.
					try {
						for (int i = 0; i < fields.length; i++)
							values[i] = Integer.parseInt(fields[i].getText().toString());
					} catch (NumberFormatException e) {
						// The return leaves only this handler; AlertDialog still dismisses itself
						// after a button listener runs.
						AppUtils.showToast(context, context.getString(R.string.not_a_whole_number));
						return;
					}
					for (int i = 0; i < fields.length; i++)
						PrefsHelper.putInt(context, SENSITIVITY_KEYS[i], values[i]);
				})
				.setNeutralButton(R.string.reset, new ResetSettingsClickListener(activity))
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
