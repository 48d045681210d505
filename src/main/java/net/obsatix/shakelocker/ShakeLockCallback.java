/*
 * Connects shake detection to ShakerService.lockScreen, which applies its own call, admin and
 * keyguard checks.
 */
package net.obsatix.shakelocker;

final class ShakeLockCallback implements ShakeCallback {
  final ShakerService service;

  ShakeLockCallback(ShakerService service) {
    this.service = service;
  }

  @Override
  public final void onShake() {
    service.lockScreen();
  }
}
