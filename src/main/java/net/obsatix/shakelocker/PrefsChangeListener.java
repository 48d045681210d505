/*
 * Whenever any preference changes, whatever its key, sets the settings activity's result to
 * RESULT_OK with an empty Intent, so the activity that started it receives a success result.
 */
package net.obsatix.shakelocker;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

 final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	 final LockPreferenceActivity activity;

	 PrefsChangeListener(LockPreferenceActivity activity) {

		 this.activity = activity;
	 }

    /**
     * Nothing is set while isRestarting is true.
     */
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	 if (!activity.isRestarting)
    	      activity.setResult(Activity.RESULT_OK, new Intent());
    }
}
