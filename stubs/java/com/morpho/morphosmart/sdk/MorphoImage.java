// Stand-in for the fingerprint device SDK, written from its callers in this app (CustomerRegistrationKYCFragmentOne,
// ProcessInfo). It stands for a device that is not attached: no sensor is found, and opening or capturing
// returns an error code, so the app's own "no device" path runs.
package com.morpho.morphosmart.sdk;

/** A grey-level image (one byte a pixel) with its size. */
public class MorphoImage {

    private final MorphoImageHeader header;
    private final byte[] image;

    private MorphoImage(MorphoImageHeader header, byte[] image) {
        this.header = header;
        this.image = image;
    }

    /** The image of a live-image callback; taken here as the raw pixels of a single row. */
    public static MorphoImage getMorphoImageFromLive(byte[] data) {
        return new MorphoImage(new MorphoImageHeader(1, data.length), data);
    }

    public MorphoImageHeader getMorphoImageHeader() {
        return header;
    }

    public byte[] getImage() {
        return image;
    }
}
