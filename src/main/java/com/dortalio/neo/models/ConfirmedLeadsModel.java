/*
 * Data holder for one confirmed lead: the customer's name and mobile plus the lead's identifiers,
 * timing, status and reference details, all stored as public strings.
 */
package com.dortalio.neo.models;

public class ConfirmedLeadsModel {

    public String custName;
    public String custMobile;
    public String leadId;
    public String leadDate;
    public String leadAppointmentTime;
    public String leadStatus;
    public String leadVendorRefNo;
    public String leadDiff;
    public String leadCounter;
    public String leadDesc;
    public String leadRefParam;
    /**
     * leadEndTime is not a constructor parameter, so it stays null until assigned directly.
     */
    public String leadEndTime;


    /**
     * Takes eleven strings in field order, and each is assigned to the field of the same name.
     */
    public ConfirmedLeadsModel(String custName, String custMobile, String leadId, String leadDate, String leadAppointmentTime, String leadStatus, String leadVendorRefNo, String leadDiff, String leadCounter, String leadDesc, String leadRefParam) {

        this.custName = custName;
        this.custMobile = custMobile;
        this.leadId = leadId;
        this.leadDate = leadDate;
        this.leadAppointmentTime = leadAppointmentTime;
        this.leadStatus = leadStatus;
        this.leadVendorRefNo = leadVendorRefNo;
        this.leadDiff = leadDiff;
        this.leadCounter = leadCounter;
        this.leadDesc = leadDesc;
        this.leadRefParam = leadRefParam;
    }
}
