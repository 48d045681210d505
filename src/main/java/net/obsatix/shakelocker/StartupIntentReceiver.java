/*
 * Starts ShakerService on any broadcast it receives, but only when the IS_ENABLED preference is
 * true; it defaults to false, so nothing starts until that value is written.
 */
package net.obsatix.shakelocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartupIntentReceiver extends BroadcastReceiver {

	private static final String TAG = StartupIntentReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {

		try {
			boolean enabled = PrefsHelper.getBoolean(context, PrefsHelper.IS_ENABLED, false);
			if (enabled == true) {
				context.startService(new Intent(context, ShakerService.class));
			}
		} catch (Exception e) {
		}
	}
}
