/*
 * Device-admin receiver with no overrides, so every DeviceAdminReceiver callback keeps its default
 * behaviour.
 */
package com.obberia.huanxing.presenters.receiver;

import android.app.admin.DeviceAdminReceiver;

public class AdminReceiver extends DeviceAdminReceiver {
}
