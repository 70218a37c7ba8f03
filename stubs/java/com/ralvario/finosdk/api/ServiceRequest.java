// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (MAtmTransactionStatusTask, the OTP tasks).
package com.ralvario.finosdk.api;

import org.json.JSONObject;

/**
 * A request built by ServiceManager.buildRequest: whether it may be sent, the body to post, and
 * the reason when it may not.
 */
public class ServiceRequest {

    public boolean isValid;
    public JSONObject body;
    public String errorMessage;

    @Override
    public String toString() {
        return "ServiceRequest{isValid=" + isValid + ", body=" + body + ", errorMessage=" + errorMessage + "}";
    }
}
