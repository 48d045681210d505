/*
 * Resumes shake detection after unlock: any broadcast it receives, registered in ShakerService for
 * user-present, posts startShakeRunnable to the handler after 10 ms without checking the action.
 */
package net.obsatix.shakelocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class UserPresentReceiver extends BroadcastReceiver {
  final ShakerService service;

  UserPresentReceiver(ShakerService service) {
    this.service = service;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    try {
      service.handler.postDelayed(service.startShakeRunnable, 10);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
