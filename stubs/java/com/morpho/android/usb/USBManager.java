// Stand-in for the fingerprint device SDK, written from its callers in this app (CustomerRegistrationKYCFragmentOne,
// ProcessInfo). It stands for a device that is not attached: no sensor is found, and opening or capturing
// returns an error code, so the app's own "no device" path runs.
package com.morpho.android.usb;

import android.content.Context;

/** USB access to the sensor. With no sensor attached there is never a device holding permission. */
public class USBManager {

    private static final USBManager INSTANCE = new USBManager();

    private USBManager() {
    }

    public static USBManager getInstance() {
        return INSTANCE;
    }

    /** Nothing to set up: no sensor is attached to ask permission of. */
    public void initialize(Context context, String permissionAction) {
    }

    public boolean isDevicesHasPermission() {
        return false;
    }
}
