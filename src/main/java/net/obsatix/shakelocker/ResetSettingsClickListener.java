/*
 * Dialog confirm handler that writes the default shake thresholds to preferences, shows a toast,
 * then restarts the settings activity through its static helper.
 */
package net.obsatix.shakelocker;

import android.content.Context;
import android.content.DialogInterface;

final class ResetSettingsClickListener implements DialogInterface.OnClickListener {
  final LockPreferenceActivity activity;

  ResetSettingsClickListener(LockPreferenceActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int id) {
    Context context = activity.getBaseContext();
    // These match ShakeDetector's field defaults and the defaults ShakerService reads. A running
    // service keeps its detector's thresholds until the service is created again.
    PrefsHelper.putInt(context, PrefsHelper.SHAKE_SENSIBILITY_MAXPAUSEBETWEENDIRECTIONCHANGE, 200);
    PrefsHelper.putInt(context, PrefsHelper.SHAKE_SENSIBILITY_MAXTOTALDURATIONOFSHAKE, 400);
    PrefsHelper.putInt(context, PrefsHelper.SHAKE_SENSIBILITY_MINDIRECTIONCHANGE, 3);
    PrefsHelper.putInt(context, PrefsHelper.SHAKE_SENSIBILITY_MINFORCE, 10);
    AppUtils.showToast(context, activity.getString(R.string.setting_reverted_to_defaut));
    LockPreferenceActivity.restart(activity);
  }
}
