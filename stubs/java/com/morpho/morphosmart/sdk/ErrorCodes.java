// Stand-in for the fingerprint device SDK, written from its callers in this app (CustomerRegistrationKYCFragmentOne,
// ProcessInfo). It stands for a device that is not attached: no sensor is found, and opening or capturing
// returns an error code, so the app's own "no device" path runs.
package com.morpho.morphosmart.sdk;

/** Text for a return code of MorphoDevice. */
public class ErrorCodes {

    private ErrorCodes() {
    }

    public static String getError(int retCode, int internalError) {
        if (retCode == 0) {
            return "No error";
        }
        if (retCode == MorphoDevice.NO_DEVICE) {
            return "No fingerprint sensor is connected.";
        }
        return "Fingerprint sensor error " + retCode + " (internal " + internalError + ")";
    }
}
