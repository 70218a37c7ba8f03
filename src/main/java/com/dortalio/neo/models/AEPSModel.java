/*
 * Plain data holder for one AEPS transaction record. Its public mutable fields are set once by the
 * constructor. Amount, service charge, status id and transaction id are ints; bank name, mobile,
 * RRN and date-time are strings kept exactly as given.
 */
package com.dortalio.neo.models;

public class AEPSModel {

    public int amount;
    public String bankName;
    public String mobile;
    public String rRN;
    public int serviceCharge;
    public int statusId;
    public String transactionDateTime;
    public int transactionId;

    /**
     * Each argument goes to the field of the same name, with no validation or null checks.
     */
    public AEPSModel(int amount, String bankName, String mobile, String rRN, int serviceCharge, int statusId, String transactionDateTime, int transactionId) {
        this.amount = amount;
        this.bankName = bankName;
        this.mobile = mobile;
        this.rRN = rRN;
        this.serviceCharge = serviceCharge;
        this.statusId = statusId;
        this.transactionDateTime = transactionDateTime;
        this.transactionId = transactionId;
    }
}
