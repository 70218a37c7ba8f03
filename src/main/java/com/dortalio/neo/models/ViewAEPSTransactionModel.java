/*
 * Data holder for one AEPS transaction row: its date-time, amount, status, id, mode, receiver
 * mobile, customer name, RRN and URN. All are public strings set once by the constructor.
 */
package com.dortalio.neo.models;

public class ViewAEPSTransactionModel {


    public String transactionDateTime;
    public String transactionAmount;
    public String transactionStatus;
    public String transactionId;
    public String transactionMode;
    public String recMobile;
    public String custName;
    public String rrn;
    public String urn;


    /**
     * Parameter order differs from field order. Status comes before amount, and rrn and urn are
     * last, so callers must follow the constructor's order rather than the field declarations.
     */
    public ViewAEPSTransactionModel(String transactionDateTime, String transactionStatus, String transactionAmount, String transactionId, String transactionMode, String recMobile, String custName, String rrn, String urn) {
        this.transactionDateTime = transactionDateTime;
        this.transactionAmount = transactionAmount;
        this.transactionStatus = transactionStatus;
        this.urn = urn;
        this.rrn = rrn;
        this.transactionId = transactionId;
        this.transactionMode = transactionMode;
        this.recMobile = recMobile;
        this.custName = custName;
    }
}
