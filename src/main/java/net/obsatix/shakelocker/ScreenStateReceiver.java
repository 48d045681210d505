/*
 * Receives screen broadcasts for ShakerService and hands the work to its handler: screen-on posts
 * startShakeRunnable and screen-off posts stopShakeRunnable, each after 10 ms.
 */
package net.obsatix.shakelocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenStateReceiver extends BroadcastReceiver {
  final ShakerService service;

  ScreenStateReceiver(ShakerService service) {
    this.service = service;
  }

  @Override
  public final void onReceive(Context context, Intent intent) {
    try {
      // Putting the constant first keeps a null action from throwing; any other action is ignored.
      if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
        service.handler.postDelayed(service.startShakeRunnable, 10);
      } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
        service.handler.postDelayed(service.stopShakeRunnable, 10);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
