/*
 * Single-method hook that ShakeDetector calls each time it recognizes a shake.
 */
package net.obsatix.shakelocker;

public interface ShakeCallback {
	void onShake();
}
