/*
 * Confirm handler for uninstalling: it disables shake locking, deactivates the app as device
 * administrator if it is active, then opens the system uninstall prompt.
 */
package net.obsatix.shakelocker;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;

final class AdminRemoveClickListener implements DialogInterface.OnClickListener {
  final LockPreferenceActivity activity;

  AdminRemoveClickListener(LockPreferenceActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int id) {
    Context context = activity.getBaseContext();
    LockPreferenceActivity.disableShakeLock(context);
    try{
      ComponentName adminComponent = new ComponentName(context, LockDeviceAdminReceiver.class);
      DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
      // Android will not uninstall an app while it is an active device administrator, so
      // deactivation has to come first.
      if(devicePolicyManager.isAdminActive(adminComponent)){devicePolicyManager.removeActiveAdmin(adminComponent);}
    } catch (Exception ex) {
      // Failures are only logged; the uninstall prompt still opens.
      ex.printStackTrace();
    }
    AppUtils.uninstallApp(activity);
  }
}
