// Stand-in for the fingerprint device SDK, written from its callers in this app (CustomerRegistrationKYCFragmentOne,
// ProcessInfo). It stands for a device that is not attached: no sensor is found, and opening or capturing
// returns an error code, so the app's own "no device" path runs.
package com.morpho.morphosmart.sdk;

import java.util.Observer;

/** The sensor. Enumeration finds none; open, capture and the settings calls answer NO_DEVICE. */
public class MorphoDevice {

    /** Returned by every call that needs an open sensor. */
    static final int NO_DEVICE = -1;

    public MorphoDevice() {
    }

    /**
     * Counts the attached sensors. The count is meant to come back through the argument; an Integer cannot
     * be changed, and there are none anyway, so the caller's count stays 0. Returns 0: enumeration worked.
     */
    public int initUsbDevicesNameEnum(Integer nbUsbDevice) {
        return 0;
    }

    /** Name of the index-th sensor found by the enumeration; there are none. */
    public String getUsbDeviceName(int index) {
        return null;
    }

    public int openUsbDevice(String sensorName, int timeOut) {
        return NO_DEVICE;
    }

    /** Device-side detail of the last error; none is known. */
    public int getInternalError() {
        return 0;
    }

    /** Product description lines of the open sensor; empty without one. */
    public String getProductDescriptor() {
        return "";
    }

    public int setStrategyAcquisitionMode(StrategyAcquisitionMode mode) {
        return NO_DEVICE;
    }

    /** Captures a finger into templates, reporting progress to the observer; nothing to capture from. */
    public int capture(int timeOut, int acquisitionThreshold, int advancedSecurityLevelsRequired,
            int fingerNumber, TemplateType templateType, TemplateFVPType templateFVPType, int maxSizeTemplate,
            EnrollmentType enrollType, LatentDetection latentDetection, Coder coder, int detectModeChoice,
            CompressionAlgorithm compressAlgo, int compressRate, TemplateList templateList, int callbackCmd,
            Observer callback) {
        return NO_DEVICE;
    }

    /** Stops a running capture; none runs. */
    public int cancelLiveAcquisition() {
        return 0;
    }

    /** Closes the sensor; none is open. */
    public int closeDevice() {
        return 0;
    }
}
