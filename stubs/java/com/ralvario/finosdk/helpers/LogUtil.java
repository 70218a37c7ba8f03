// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (MAtmTransactionStatusTask, SendClientResponseTask).
package com.ralvario.finosdk.helpers;

import android.util.Log;

/**
 * Request and response logging of the SDK.
 */
public final class LogUtil {

    private static final String TAG = "PartnerSDK";

    private LogUtil() {
    }

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }
}
