// Stand-in for the fingerprint device SDK, written from its callers in this app (CustomerRegistrationKYCFragmentOne,
// ProcessInfo). It stands for a device that is not attached: no sensor is found, and opening or capturing
// returns an error code, so the app's own "no device" path runs.
package com.morpho.morphosmart.sdk;

/** Whether a capture checks for a latent print. */
public enum LatentDetection {
    LATENT_DETECT_DISABLE
}
