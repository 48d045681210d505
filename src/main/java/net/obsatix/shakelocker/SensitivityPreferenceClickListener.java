package net.obsatix.shakelocker;

import android.preference.Preference;

/**
 * Passes the clicked preference's context to LockPreferenceActivity.showSensitivityDialog;
 * returning true marks the click as handled.
 */
final class SensitivityPreferenceClickListener implements Preference.OnPreferenceClickListener {
  final LockPreferenceActivity activity;

  SensitivityPreferenceClickListener(LockPreferenceActivity activity) {
    this.activity = activity;
  }

  @Override
  public final boolean onPreferenceClick(Preference p) {
    LockPreferenceActivity.showSensitivityDialog(activity, p.getContext());
    return true;
  }
}
