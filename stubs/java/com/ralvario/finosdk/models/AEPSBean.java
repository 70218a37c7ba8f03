// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (OtpFragment, SubmitOtpTask, MainTransactionActivity).
package com.ralvario.finosdk.models;

/**
 * The shared AEPS transaction bean. The callers only fetch the shared instance and pass it on.
 */
public class AEPSBean {

    private static AEPSBean instance;

    public static synchronized AEPSBean getInstance() {
        if (instance == null) {
            instance = new AEPSBean();
        }
        return instance;
    }
}
