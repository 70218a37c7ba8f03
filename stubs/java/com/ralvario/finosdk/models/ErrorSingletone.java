// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (AEPSValidationActivity, ViewAEPSTransaction, OtpFragment, MAtmTransactionStatusTask).
package com.ralvario.finosdk.models;

/**
 * The last error of the SDK: a message for the user and its technical details. getFreshInstance
 * replaces the shared instance (the app calls it to clear the error after a result), so a message
 * set on the fresh instance is what a later getInstance returns.
 */
public class ErrorSingletone {

    private static ErrorSingletone instance;

    private String errorMessage;
    private String errorDtlsMessage;

    public static synchronized ErrorSingletone getInstance() {
        if (instance == null) {
            instance = new ErrorSingletone();
        }
        return instance;
    }

    public static synchronized ErrorSingletone getFreshInstance() {
        instance = new ErrorSingletone();
        return instance;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setErrorDtlsMessage(String errorDtlsMessage) {
        this.errorDtlsMessage = errorDtlsMessage;
    }
}
