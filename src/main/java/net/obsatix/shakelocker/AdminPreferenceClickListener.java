/*
 * Preference click handler bound to LockPreferenceActivity; every click goes to that activity's
 * static uninstall-dialog helper.
 */
package net.obsatix.shakelocker;

import android.preference.Preference;

final class AdminPreferenceClickListener implements Preference.OnPreferenceClickListener {
  /**
   * Passed to the helper on each click and held for as long as the listener lives.
   */
  final LockPreferenceActivity activity;

  AdminPreferenceClickListener(LockPreferenceActivity activity) {
    this.activity = activity;
  }

  /**
   * Forwards the click to LockPreferenceActivity.showUninstallDialog; returning true marks it handled.
   */
  @Override
  public final boolean onPreferenceClick(Preference p) {
	  LockPreferenceActivity.showUninstallDialog(activity);
    return true;
  }
}
