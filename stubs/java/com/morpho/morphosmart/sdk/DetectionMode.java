// Stand-in for the fingerprint device SDK, written from its callers in this app (CustomerRegistrationKYCFragmentOne,
// ProcessInfo). It stands for a device that is not attached: no sensor is found, and opening or capturing
// returns an error code, so the app's own "no device" path runs.
package com.morpho.morphosmart.sdk;

/** Finger detection options; the values are bit flags OR-ed into one int. */
public enum DetectionMode {
    MORPHO_ENROLL_DETECT_MODE(1),
    MORPHO_FORCE_FINGER_ON_TOP_DETECT_MODE(2);

    private final int value;

    DetectionMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
