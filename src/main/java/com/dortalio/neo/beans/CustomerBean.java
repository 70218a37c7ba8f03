package com.dortalio.neo.beans;

/**
 * Plain holder of customer fields. Every field starts as an empty string, so getters return ""
 * rather than null until a setter is called.
 */
public class CustomerBean {

	/**
	 * The empty-string defaults mean callers can call length() or equals() on an unset field
	 * without a null check.
	 */
	private String strCustFirstName ="";
	private String strCustlastName ="";
	private String strOrganizationId ="" ;
	private  String strUserId =""; 
	private String strLoginId ="";
	private String strEmailId="";
	private String strPass ="";
	private String strToken="";
	private String strRetId="";
	private String strQ="";
	private String strAns="";
	/**
	 * @return the strRetId
	 */
	public String getStrRetId() {
		return strRetId;
	}
	/**
	 * @param strRetId the strRetId to set
	 */
	public void setStrRetId(String strRetId) {
		this.strRetId = strRetId;
	}
	/**
	 * @return the strQ
	 */
	public String getStrQ() {
		return strQ;
	}
	/**
	 * @param strQ the strQ to set
	 */
	public void setStrQ(String strQ) {
		this.strQ = strQ;
	}
	/**
	 * @return the strAns
	 */
	public String getStrAns() {
		return strAns;
	}
	/**
	 * @param strAns the strAns to set
	 */
	public void setStrAns(String strAns) {
		this.strAns = strAns;
	}
	/**
	 * @return the strToken
	 */
	public String getStrToken() {
		return strToken;
	}
	/**
	 * @param strToken the strToken to set
	 */
	public void setStrToken(String strToken) {
		this.strToken = strToken;
	}
	/**
	 * @return the strPass
	 */
	public String getStrPass() {
		return strPass;
	}
	/**
	 * @param strPass the strPass to set
	 */
	public void setStrPass(String strPass) {
		this.strPass = strPass;
	}
	/**
	 * @return the strEmailId
	 */
	public String getStrEmailId() {
		return strEmailId;
	}
	/**
	 * @param strEmailId the strEmailId to set
	 */
	public void setStrEmailId(String strEmailId) {
		this.strEmailId = strEmailId;
	}
	/**
	 * @return the strLoginId
	 */
	public String getStrLoginId() {
		return strLoginId;
	}
	/**
	 * @param strLoginId the strLoginId to set
	 */
	public void setStrLoginId(String strLoginId) {
		this.strLoginId = strLoginId;
	}
	/**
	 * @return the strUserId
	 */
	public String getStrUserId() {
		return strUserId;
	}
	/**
	 * @param strUserId the strUserId to set
	 */
	public void setStrUserId(String strUserId) {
		this.strUserId = strUserId;
	}
	/**
	 * @return the strCustFirstName
	 */
	public String getStrCustFirstName() {
		return strCustFirstName;
	}
	/**
	 * @param strCustFirstName the strCustFirstName to set
	 */
	public void setStrCustFirstName(String strCustFirstName) {
		this.strCustFirstName = strCustFirstName;
	}
	/**
	 * @return the strCustlastName
	 */
	public String getStrCustlastName() {
		return strCustlastName;
	}
	/**
	 * @param strCustlastName the strCustlastName to set
	 */
	public void setStrCustlastName(String strCustlastName) {
		this.strCustlastName = strCustlastName;
	}
	/**
	 * @return the strOrganizationId
	 */
	public String getStrOrganizationId() {
		return strOrganizationId;
	}
	/**
	 * @param strOrganizationId the strOrganizationId to set
	 */
	public void setStrOrganizationId(String strOrganizationId) {
		this.strOrganizationId = strOrganizationId;
	}

	

}
