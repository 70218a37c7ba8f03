// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (MAtmTransactionStatusTask, SendClientResponseTask, the OTP tasks).
package com.ralvario.finosdk.customviews.progressbar;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A plain, non-cancelable progress dialog with a message.
 */
public class LoadingDialog extends ProgressDialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        setMessage(message);
        setIndeterminate(true);
        setCancelable(false);
    }

    /**
     * Dismissing after the host window has gone (the activity was closed meanwhile) is ignored.
     */
    @Override
    public void dismiss() {
        try {
            if (isShowing()) {
                super.dismiss();
            }
        } catch (IllegalArgumentException e) {
            // The window is no longer attached.
        }
    }
}
