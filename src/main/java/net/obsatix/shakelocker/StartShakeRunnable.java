/*
 * Wraps startShakeDetection so the receivers can post it to the service's handler with a delay.
 */
package net.obsatix.shakelocker;

final class StartShakeRunnable implements Runnable {
  final ShakerService service;

  StartShakeRunnable(ShakerService service) {
    this.service = service;
  }

  @Override
  public final void run() {
    service.startShakeDetection();
  }
}
