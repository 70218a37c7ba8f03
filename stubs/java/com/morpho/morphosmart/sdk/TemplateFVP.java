// Stand-in for the fingerprint device SDK, written from its callers in this app (CustomerRegistrationKYCFragmentOne,
// ProcessInfo). It stands for a device that is not attached: no sensor is found, and opening or capturing
// returns an error code, so the app's own "no device" path runs.
package com.morpho.morphosmart.sdk;

/** A finger-vein-and-print template. */
public class TemplateFVP {

    private final boolean advancedSecurityLevelsCompatibility;
    private final int templateQuality;
    private final byte[] data;

    TemplateFVP(boolean advancedSecurityLevelsCompatibility, int templateQuality, byte[] data) {
        this.advancedSecurityLevelsCompatibility = advancedSecurityLevelsCompatibility;
        this.templateQuality = templateQuality;
        this.data = data;
    }

    public boolean getAdvancedSecurityLevelsCompatibility() {
        return advancedSecurityLevelsCompatibility;
    }

    public int getTemplateQuality() {
        return templateQuality;
    }

    public byte[] getData() {
        return data;
    }
}
