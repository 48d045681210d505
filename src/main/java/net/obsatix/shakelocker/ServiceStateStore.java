/*
 * Stores under IS_SERVICE_RUNNING whether ShakerService is running; the service writes true in
 * onCreate and false in onDestroy.
 */
package net.obsatix.shakelocker;

import android.content.Context;

public final class ServiceStateStore {
	public static void setServiceRunning(Context context, boolean value){
		PrefsHelper.putBoolean(context, PrefsHelper.IS_SERVICE_RUNNING, value);
	}
}
