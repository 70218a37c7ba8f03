// Stand-in for the fingerprint device SDK, written from its callers in this app (CustomerRegistrationKYCFragmentOne,
// ProcessInfo). It stands for a device that is not attached: no sensor is found, and opening or capturing
// returns an error code, so the app's own "no device" path runs.
package com.morpho.morphosmart.sdk;

/** Wake-up option, a bit flag OR-ed into the detection mode. */
public enum MorphoWakeUpMode {
    MORPHO_WAKEUP_LED_OFF(4);

    private final int value;

    MorphoWakeUpMode(int value) {
        this.value = value;
    }

    public int getCode() {
        return value;
    }
}
