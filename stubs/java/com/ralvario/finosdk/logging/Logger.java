// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (MAtmTransactionStatusTask, SendClientResponseTask).
package com.ralvario.finosdk.logging;

import android.util.Log;

/**
 * Tagged debug logging of the SDK.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
