package net.obsatix.shakelocker;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin component that ShakerService locks the screen through.
 */
public class LockDeviceAdminReceiver extends DeviceAdminReceiver {
}
