/*
 * Holds one money-transfer result as three public strings: transaction id, status and amount, set
 * by the constructor as given.
 */
package com.dortalio.neo.models;

public class TransferMoneyDetailsModel {

    public String mTransId;
    public String mTranStatus;
    public String mAmount;


    public TransferMoneyDetailsModel(String mTransId, String mTranStatus, String mAmount) {
        this.mTransId = mTransId;
        this.mTranStatus = mTranStatus;
        this.mAmount = mAmount;
    }

}
