/*
 * Data holder for one receiver's details: name, mobile, bank, account number, IFSC and branch,
 * plus identifiers and flag-like values. Every field is a public string.
 */
package com.dortalio.neo.models;

public class ReceiverDetailsModel {

    public String receiverName;
    public String receiverMobile;
    public String receiverBank;
    public String receiverAccountNo;
    public String receiverIFSC;
    public String receiverBranchName;
    public String receiverId;
    public String receiverCashout;
    public String receiverIMPS;
    public String dispIFSC;
    public String verified;
    public String status;
    public String recType;


    /**
     * Takes thirteen strings in the same order as the fields are declared. Values such as verified
     * and status are strings rather than booleans, so callers compare them as text.
     */
    public ReceiverDetailsModel(String receiverName, String receiverMobile, String receiverBank, String receiverAccountNo, String receiverIFSC, String receiverBranchName, String receiverId, String receiverCashout, String receiverIMPS, String dispIFSC, String verified, String status, String recType) {
        this.receiverName = receiverName;
        this.receiverMobile = receiverMobile;
        this.receiverBank = receiverBank;
        this.receiverAccountNo = receiverAccountNo;
        this.receiverIFSC = receiverIFSC;
        this.receiverBranchName = receiverBranchName;
        this.receiverId = receiverId;
        this.receiverCashout = receiverCashout;
        this.receiverIMPS = receiverIMPS;
        this.dispIFSC = dispIFSC;
        this.verified = verified;
        this.status = status;
        this.recType = recType;
    }
}
