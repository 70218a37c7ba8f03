// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (MAtmTransactionStatusTask, the OTP tasks).
package com.ralvario.finosdk.api;

import android.app.Activity;
import android.content.Context;

import com.ralvario.finosdk.encryption.AES_BC;
import com.ralvario.finosdk.helpers.Constants;
import com.ralvario.finosdk.helpers.Utils;
import com.ralvario.finosdk.models.ErrorSingletone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the requests the SDK posts to its back end and reads the replies. It sends nothing
 * itself.
 *
 * Request body (the stand-in's own envelope):
 * {"RequestType": type, "RequestData": AES_BC(data JSON, key), "HeaderData": headers JSON}.
 * A reply is a plain JSON object.
 */
public class ServiceManager {

    private static ServiceManager instance;

    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    public ServiceRequest buildRequest(int requestType, JSONObject data, Object headers, String key) {
        ServiceRequest request = new ServiceRequest();
        if (data == null) {
            request.isValid = false;
            request.errorMessage = "No request data.";
            return request;
        }
        String encrypted = Utils.replaceNewLine(AES_BC.getInstance().encryptEncode(data.toString(), key));
        if (encrypted == null || encrypted.length() == 0) {
            request.isValid = false;
            request.errorMessage = "The request could not be encrypted.";
            return request;
        }
        try {
            JSONObject body = new JSONObject();
            body.put("RequestType", requestType);
            body.put("RequestData", encrypted);
            body.put("HeaderData", headers != null ? headers : JSONObject.NULL);
            request.body = body;
            request.isValid = true;
        } catch (JSONException e) {
            request.isValid = false;
            request.errorMessage = e.toString();
        }
        return request;
    }

    public ServiceResponse parseResponse(String raw) {
        ServiceResponse response = new ServiceResponse();
        if (raw == null || raw.trim().length() == 0) {
            return response;
        }
        try {
            response.data = new JSONObject(raw);
        } catch (JSONException notJson) {
            response.data = null;
        }
        return response;
    }

    /**
     * A response is valid when its task reached an outcome.
     */
    public boolean isValidResponse(ServiceResponse response) {
        return response != null && response.result != null;
    }

    /**
     * Records and shows the error of a response that reached no outcome; the dialog finishes an
     * activity host.
     */
    public void handleErrorResponse(Context context, ServiceResponse response) {
        String message = Constants.UNEXPECTED_ERROR;
        ErrorSingletone.getInstance().setErrorMessage(message);
        if (context instanceof Activity) {
            Utils.showErrorDialogFinish((Activity) context, "Info", message, false, true);
        } else {
            Utils.showErrorDialog(context, "Info", message, false);
        }
    }
}
