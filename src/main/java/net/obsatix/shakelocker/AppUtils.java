/*
 * Static helpers that open the system uninstall screen for this app and show short toasts, plus
 * shared constants.
 */
package net.obsatix.shakelocker;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

public final class AppUtils {
	/**
	 * Serves as both the foreground notification id and the request code of the notification's
	 * PendingIntent.
	 */
	public static int requestCode = 641982;

	public static String ACTION_MAIN = "android.intent.action.MAIN";

	public static void uninstallApp(Context context){
		Intent intent = new Intent(Intent.ACTION_DELETE);
		intent.setData(Uri.parse("package:" + MainActivity.packageName));
		context.startActivity(intent);
	}
	
	public static void showToast(Context context, String text){
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
