/*
 * Copies every call-state change into ShakerService.callState, which lockScreen reads to skip
 * locking unless idle; the number is ignored.
 */
package net.obsatix.shakelocker;

import android.telephony.PhoneStateListener;

final class PhoneCallListener extends PhoneStateListener {
  final ShakerService service;

  PhoneCallListener(ShakerService service) {
    this.service = service;
  }

  @Override
  public final void onCallStateChanged(int state, String incomingNumber) {
    service.callState = state;
  }
}
