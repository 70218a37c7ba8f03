// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (MAtmTransactionStatusTask, SendClientResponseTask, the OTP tasks).
package com.ralvario.finosdk.api;

import org.json.JSONObject;

/**
 * A reply of the SDK's back end: the parsed JSON (null when the reply could not be read) and the
 * outcome the task decided on ("success", a "fail..." text or an error text).
 */
public class ServiceResponse {

    public JSONObject data;
    public String result;

    public ServiceResponse() {
    }
}
