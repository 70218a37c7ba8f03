// Stand-in for the fingerprint device SDK, written from its callers in this app (CustomerRegistrationKYCFragmentOne,
// ProcessInfo). It stands for a device that is not attached: no sensor is found, and opening or capturing
// returns an error code, so the app's own "no device" path runs.
package com.morpho.morphosmart.sdk;

/** Format of the fingerprint template a capture produces. */
public enum TemplateType {
    MORPHO_NO_PK_FP, MORPHO_PK_ISO_FMR, MORPHO_PK_MAT, MORPHO_PK_MAT_NORM, MORPHO_PK_PKLITE, MORPHO_PK_COMP
}
