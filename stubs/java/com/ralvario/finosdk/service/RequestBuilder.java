// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (MAtmTransactionStatusTask, the OTP tasks).
package com.ralvario.finosdk.service;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the common part of a request's data, to which each task adds its own fields.
 */
public final class RequestBuilder {

    private RequestBuilder() {
    }

    /**
     * The transaction mode, and when includeDeviceDetails is true the device's make, model and
     * Android version and the app's package.
     */
    public static JSONObject buildRequestData(Context context, int txnMode, boolean includeDeviceDetails)
            throws JSONException {
        JSONObject data = new JSONObject();
        data.put("TxnMode", txnMode);
        if (includeDeviceDetails) {
            data.put("DeviceMake", Build.MANUFACTURER);
            data.put("DeviceModel", Build.MODEL);
            data.put("OsVersion", Build.VERSION.RELEASE);
            if (context != null) {
                data.put("AppPackage", context.getPackageName());
            }
        }
        return data;
    }
}
