/*
 * Holds one branch's address, name, city, IFSC code and state as public strings. The constructor
 * stores each value exactly as passed, with no checks.
 */
package com.dortalio.neo.models;

public class BranchDetailsModel {
    public String branchAddress;
    public String branchName;
    public String branchCity;
    public String branchIFSC;
    public String branchState;


    public BranchDetailsModel(String branchAddress, String branchName, String branchCity, String branchIFSC, String branchState) {
        this.branchAddress = branchAddress;
        this.branchName = branchName;
        this.branchCity = branchCity;
        this.branchIFSC = branchIFSC;
        this.branchState = branchState;
    }
}
