// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (MAtmTransactionStatusTask, SendClientResponseTask, the OTP tasks).
package com.ralvario.finosdk.helpers;

/**
 * Fixed values of the SDK.
 */
public final class Constants {

    /** Sent as ChannelID in every request to the SDK's back end. */
    public static final String CHANNEL_ID = "ANDROID";

    /** Key the SDK encrypts its own requests to its back end with (see ServiceManager). */
    public static final String REQUEST_KEY = "SDK_STANDIN_REQUEST_KEY";

    /**
     * The merchant's transaction key, agreed with the merchant: the app encrypts RequestData with
     * it, and the SDK's back end encrypts the client response with it for the app to decrypt.
     */
    public static final String MERCHANT_KEY = "YOUR_TRANSACTION_ENC_KEY";

    /** Result text of a reply that could not be read. */
    public static final String UNEXPECTED_ERROR = "Unexpected error. Please try again.";

    private Constants() {
    }
}
