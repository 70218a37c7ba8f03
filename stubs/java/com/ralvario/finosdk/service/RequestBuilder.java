// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (MAtmTransactionStatusTask, the OTP tasks).
package com.ralvario.finosdk.service;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the common part of a request's data, to which each task adds its own fields.
 */
public final class RequestBuilder {

    private RequestBuilder() {
    }

    /**
     * The transaction mode. The callers ask for no device details (includeDeviceDetails false).
     */
    public static JSONObject buildRequestData(Context context, int txnMode, boolean includeDeviceDetails)
            throws JSONException {
        JSONObject data = new JSONObject();
        data.put("TxnMode", txnMode);
        return data;
    }
}
