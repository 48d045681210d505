package net.obsatix.shakelocker;

import android.content.Intent;
import android.content.SharedPreferences;

 final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
	 final LockPreferenceActivity activity;

	 PrefsChangeListener(LockPreferenceActivity activity) {

		 this.activity = activity;
	 }

    /**
     * -1 is Activity.RESULT_OK; nothing is set while isRestarting is true.
     */
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	 if (!activity.isRestarting)
    	      activity.setResult(-1, new Intent());
    }
}
