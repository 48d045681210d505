/*
 * Reads and writes typed values in the app's default SharedPreferences and names the keys that the
 * service and the settings code share. The put wrappers take an Object and route it through put.
 * put turns the value into text and parses it back for the requested PrefType before committing.
 */
package net.obsatix.shakelocker;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PrefsHelper {
	public static void putInt(Context context, String key, Object value) {
		put(context, key, value, PrefType.Integer);
	}

	public static int getInt(Context context, String key, int defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getInt(key, defaultValue);
	}

	public static void putBoolean(Context context, String key, Object value) {
		put(context, key, value, PrefType.Boolean);
	}

	private static void put(Context context, String key, Object value, PrefType type) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		if (type == PrefType.Boolean) {
			// Anything other than "true", ignoring case, stores false; this includes null.
			editor.putBoolean(key, Boolean.parseBoolean(value + ""));
		} else if (type == PrefType.Integer) {
			// Text that is not a number, for example "abc" or null, throws NumberFormatException
			// before anything is written.
			editor.putInt(key, Integer.parseInt(value + ""));
		} else if (type == PrefType.String) {
			editor.putString(key, value + "");
		}
		// commit writes synchronously, so a later read or an activity restart sees the value; its
		// boolean result is ignored.
		editor.commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		return prefs.getBoolean(key, defaultValue);
	}

	/**
	 * These string values are the keys stored on disk, so renaming one makes existing saved
	 * settings unreachable.
	 */
	public static final String IS_VIBRATE_WHEN_LOCK = "IsVibrateWhenLock";
	public static final String IS_SHOW_NOTIFICATION = "IsShowNotification";
	public static final String SHAKE_SENSIBILITY_MINFORCE = "ShakeSensibility_MinForce";
	public static final String SHAKE_SENSIBILITY_MINDIRECTIONCHANGE = "ShakeSensibility_MinDirectionChange";
	public static final String SHAKE_SENSIBILITY_MAXPAUSEBETWEENDIRECTIONCHANGE = "ShakeSensibility_MaxPauseBetweenDirectionChange";
	public static final String SHAKE_SENSIBILITY_MAXTOTALDURATIONOFSHAKE = "ShakeSensibility_MaxTotalDurationOfShake";

	public static final String IS_ENABLED = "IsEnabled";
	public static final String IS_SERVICE_RUNNING = "IsServiceRunning";

}
