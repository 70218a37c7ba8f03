/*
 * Pairs a lead parameter's id and status with its lead id and an int position. The constructor
 * sets all four public fields exactly as given.
 */
package com.dortalio.neo.models;

public class LeadParamModel {

    public String leadParamID;
    public String leadParamStatus;
    public String leadId;
    public int position;


    public LeadParamModel(String leadParamID, String leadParamStatus, String leadId, int position) {
        this.leadParamID = leadParamID;
        this.leadParamStatus = leadParamStatus;
        this.leadId = leadId;
        this.position = position;
    }
}
