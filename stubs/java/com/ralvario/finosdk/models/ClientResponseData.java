// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (MAtmTransactionStatusTask, SendClientResponseTask).
package com.ralvario.finosdk.models;

/**
 * The response to hand back to the merchant: display message, response code, client reference
 * and the client response itself. getFreshInstance replaces the shared instance, so what a task
 * stores on a fresh one is what a later getInstance reads.
 */
public class ClientResponseData {

    private static ClientResponseData instance;

    private String displayMessage;
    private String responseCode;
    private String clientRefId;
    private String clientResponse;

    public static synchronized ClientResponseData getInstance() {
        if (instance == null) {
            instance = new ClientResponseData();
        }
        return instance;
    }

    public static synchronized ClientResponseData getFreshInstance() {
        instance = new ClientResponseData();
        return instance;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getClientRefId() {
        return clientRefId;
    }

    public void setClientRefId(String clientRefId) {
        this.clientRefId = clientRefId;
    }

    public String getClientResponse() {
        return clientResponse;
    }

    public void setClientResponse(String clientResponse) {
        this.clientResponse = clientResponse;
    }
}
