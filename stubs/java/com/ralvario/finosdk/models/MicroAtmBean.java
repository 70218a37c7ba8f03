// Stand-in for the partner SDK's class of the same name, written from its callers in this app
// (MAtmTransactionStatusTask).
package com.ralvario.finosdk.models;

/**
 * The result of a micro-ATM transaction status check, shared through getInstance.
 */
public class MicroAtmBean {

    private static MicroAtmBean instance;

    private String status;
    private String amount;
    private String txnDateTime;
    private String transactionRefID;
    private String transactionType;
    private String clientRes;

    public static synchronized MicroAtmBean getInstance() {
        if (instance == null) {
            instance = new MicroAtmBean();
        }
        return instance;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setTxnDateTime(String txnDateTime) {
        this.txnDateTime = txnDateTime;
    }

    public void setTransactionRefID(String transactionRefID) {
        this.transactionRefID = transactionRefID;
    }

    public void setTransactionType(String transactionType) {
        this.transactionType = transactionType;
    }

    public void setClientRes(String clientRes) {
        this.clientRes = clientRes;
    }
}
