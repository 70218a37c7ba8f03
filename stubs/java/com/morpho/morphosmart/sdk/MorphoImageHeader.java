// Stand-in for the fingerprint device SDK, written from its callers in this app (CustomerRegistrationKYCFragmentOne,
// ProcessInfo). It stands for a device that is not attached: no sensor is found, and opening or capturing
// returns an error code, so the app's own "no device" path runs.
package com.morpho.morphosmart.sdk;

/** Size of a MorphoImage. */
public class MorphoImageHeader {

    private final int nbRow;
    private final int nbColumn;

    MorphoImageHeader(int nbRow, int nbColumn) {
        this.nbRow = nbRow;
        this.nbColumn = nbColumn;
    }

    public int getNbRow() {
        return nbRow;
    }

    public int getNbColumn() {
        return nbColumn;
    }
}
