/*
 * Wraps stopShakeDetection so ScreenStateReceiver can post it to the service's handler.
 */
package net.obsatix.shakelocker;

final class StopShakeRunnable implements Runnable {
  final ShakerService service;

  StopShakeRunnable(ShakerService service) {
    this.service = service;
  }

  @Override
  public final void run() {
    service.stopShakeDetection();
  }
}
