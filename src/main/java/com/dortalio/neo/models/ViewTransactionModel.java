/*
 * Data holder for one transaction row: date-time, amount, status, receiver name, id, mode,
 * receiver mobile, customer name, service charge and cash-out transaction id. All ten are public
 * strings set by the constructor.
 */
package com.dortalio.neo.models;

public class ViewTransactionModel {


    public String transactionDateTime;
    public String transactionAmount;
    public String transactionStatus;
    public String transactionReceiverName;
    public String transactionId;
    public String transactionMode;
    public String recMobile;
    public String custName;
    public String servCharge;
    public String cashoutTransId;


    /**
     * The argument order is date-time, receiver name, status, amount, then id, mode, receiver
     * mobile, customer name, service charge and cash-out id. Receiver name comes before status and
     * amount even though amount is declared first among the fields.
     */
    public ViewTransactionModel(String transactionDateTime, String transactionReceiverName, String transactionStatus, String transactionAmount, String transactionId, String transactionMode, String recMobile, String custName, String servCharge, String cashoutTransId) {
        this.transactionDateTime = transactionDateTime;
        this.transactionAmount = transactionAmount;
        this.transactionStatus = transactionStatus;
        this.transactionReceiverName = transactionReceiverName;
        this.transactionId = transactionId;
        this.transactionMode = transactionMode;
        this.recMobile = recMobile;
        this.custName = custName;
        this.servCharge = servCharge;
        this.cashoutTransId = cashoutTransId;
    }
}
