// Stand-in for the fingerprint device SDK, written from its callers in this app (CustomerRegistrationKYCFragmentOne,
// ProcessInfo). It stands for a device that is not attached: no sensor is found, and opening or capturing
// returns an error code, so the app's own "no device" path runs.
package com.morpho.morphosmart.sdk;

/**
 * What a running capture reports to its observer: type 1 carries an Integer finger-placement hint,
 * type 2 a byte[] live image.
 */
public class CallbackMessage {

    private final int messageType;
    private final Object message;

    CallbackMessage(int messageType, Object message) {
        this.messageType = messageType;
        this.message = message;
    }

    public int getMessageType() {
        return messageType;
    }

    public Object getMessage() {
        return message;
    }
}
