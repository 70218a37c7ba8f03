// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (AEPSValidationActivity, ViewAEPSTransaction, OtpFragment, MAtmTransactionStatusTask).
package com.ralvario.finosdk.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

/**
 * Text, dialog and network-state helpers of the SDK.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Removes the line breaks (CR and LF) that Base64 text may carry, so it can travel as one
     * line. Null stays null.
     */
    public static String replaceNewLine(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\r", "").replace("\n", "");
    }

    /**
     * A dialog with a title, a message and an OK button. The last argument says whether back or
     * a touch outside may close it.
     */
    public static void showOneBtnDialog(Context context, String title, String message, boolean cancelable) {
        showDialog(context, title, message, cancelable, false);
    }

    /**
     * An error dialog with an OK button; the last argument as in showOneBtnDialog.
     */
    public static void showErrorDialog(Context context, String title, String message, boolean cancelable) {
        showDialog(context, title, message, cancelable, false);
    }

    /**
     * An error dialog whose OK button also finishes the activity when finish is true.
     */
    public static void showErrorDialogFinish(Activity activity, String title, String message,
                                             boolean cancelable, boolean finish) {
        showDialog(activity, title, message, cancelable, finish);
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The result text of a reply whose response code is not a success: "fail" followed by the
     * message to show, so that callers can test the prefix and strip its 4 characters.
     */
    public static String handleFailResponse(Context context, String responseCode, String displayMessage) {
        String message = displayMessage;
        if (TextUtils.isEmpty(message) || "null".equals(message)) {
            message = "Transaction failed (response code " + responseCode + ").";
        }
        return "fail" + message;
    }

    private static void showDialog(Context context, String title, String message, boolean cancelable,
                                   final boolean finish) {
        if (context == null) {
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        final Context ctx = context;
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (finish && ctx instanceof Activity) {
                            ((Activity) ctx).finish();
                        }
                    }
                })
                .show();
    }
}
