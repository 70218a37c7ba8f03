/*
 * Holds the fixed strings the app uses to reach its web services: keys and client identifiers,
 * remittance endpoints, micro ATM endpoints and service codes, and cash collection endpoints.
 * Every member is a public static final String, so callers read them directly. Most endpoints are
 * written out in full, while the cash collection ones are built from a shared base address.
 * Because these are compile-time constants, Java inlines them into the classes that use them, so a
 * change here takes effect only after those classes are recompiled.
 */
package com.dortalio.neo.util;

public class URLConstants {
	
	public static final String CLIENT_HEADER_ENCRYPTION_KEY = "YOUR_CLIENT_HEADER_ENCRYPTION_KEY";
	public static final String CLIENT_REQUEST_ENCRYPTION_KEY = "YOUR_CLIENT_REQUEST_ENCRYPTION_KEY";
	/**
	 * VERSION and CLIENTID are held as text, so callers place them into requests as strings, not
	 * numbers.
	 */
	public static final String VERSION = "1000";
	public static final String CLIENTID = "78";
	
	/**
	 * These addresses are full literals rather than BASE_URL plus a name, so moving the service to
	 * another host or port means editing each line as well as BASE_URL.
	 */
	public static final String CASHOUT_URL = "https://203.0.113.17:847/AxisDRService.svc/ReceiveCashOutPasscodesforSedner";
	public static final String BLOCK_RECEIVER = "https://203.0.113.17:847/AxisDRService.svc/BlockReceiver";
	public static final String GET_LIST_OF_BANKS = "https://203.0.113.17:847/AxisDRService.svc/GetListofBanks";
	/**
	 * This address and EKY_BASE_URL use a different host from BASE_URL, so the two groups change
	 * independently.
	 */
	public static final String BIMOETRIC = "https://192.168.171.18:847/AxisDRService.svc/EkycVerificationDetails";
	/**
	 * BASE_URL ends with a slash, so an operation name appended to it needs no leading slash.
	 */
	public static final String BASE_URL = "https://203.0.113.17:847/AxisDRService.svc/";
	public static final String CASHOUT_CANCEL = "https://203.0.113.17:847/AxisDRService.svc/ValidatePasscodesCancelTransaction";
	public static final String UPDATE_PAN = "https://203.0.113.17:847/AxisDRService.svc/UpdatePANDetails";
	public static final String GET_CUSTOMER_DETAILS = "https://203.0.113.17:847/AxisDRService.svc/GetCustomerDetails";
	public static final String GET_IFSC_DETAILS = "https://203.0.113.17:847/AxisDRService.svc/GetIFSCDetails";
	public static final String VERIFY_RECEIVER = "https://203.0.113.17:847/AxisDRService.svc/VerifyReceiver";
	public static final String RECEIVER_REGISTRATION = "https://203.0.113.17:847/AxisDRService.svc/ReceiverRegistration";
	public static final String TRANSACTION_REQUEST = "https://203.0.113.17:847/AxisDRService.svc/TransactionRequest";
	public static final String VIEW_TRANSACTION = "https://203.0.113.17:847/AxisDRService.svc/ViewTransaction";
	public static final String GET_TRANSACTION_SERVICE_CHARGE = "https://203.0.113.17:847/AxisDRService.svc/GetTransactionServiceCharge";
	public static final String EKY_BASE_URL = "https://192.168.171.18:847/AxisDRService.svc/";
	/**
	 * No port is given here, so https uses its default port 443, unlike the explicit port on the
	 * other service addresses.
	 */
	public static final String EKY_BASE_URL_Local = "https://192.168.172.43/SIPL.Android/LMSService.svc/";
	public static final String VALIDATE_REFUND = "https://203.0.113.17:847/AxisDRService.svc/ValidateRefundCancelOTP";
	public static final String VALIDATE_PASSCODE = "https://203.0.113.17:847/AxisDRService.svc/ValidatePasscodesforSednerRequest";
	public static final String RECEIVER_ACCOUNT_VERIFY = "https://203.0.113.17:847/AxisDRService.svc/ReceiverAccVerification";
	public static final String GET_DETAILS_BY_PINCODE = "https://203.0.113.17:847/AxisDRService.svc/GetPinCodeDetail";
	public static final String GET_IFSC_BY_BRANCH = "https://203.0.113.17:847/AxisDRService.svc/GetIFSCByBranch";
	public static final String SEND_OTP = "https://203.0.113.17:847/AxisDRService.svc/SendOTPRequest";
	public static final String VERIFY_CUST_MOBILE = "https://203.0.113.17:847/AxisDRService.svc/VerifyCustMobile";
	public static final String CUSTOMER_REGISTRATION = "https://203.0.113.17:847/AxisDRService.svc/CustomerRegistration";
	public static final String CHECK_VENDOR = "https://203.0.113.17:847/AxisDRService.svc/EnableServiceVendorDet";
	public static final String CHECK_IFSC = "https://203.0.113.17:847/AxisDRService.svc/CheckBankRequireIFSCCode";

	// Micro ATM
	public static final String AUTHKEY = "YOUR_AUTH_KEY";
	public static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
	public static final String RETURN_URL = "https://partner.finopaymentbank.in/PaymentBankBCAPI/pg/PgHandler.ashx";
	public static final String INIT_TRANSACTION = "https://aeps.example/NationalAEPS/AEPSService.svc/InitTransaction";
	public static final String VIEW_AEPS_TRANSACTION = "https://aeps.example/NationalAEPS/AEPSService.svc/GetTransactions";
	public static final String UPDATE_TRANSACTION = "https://aeps.example/NationalAEPS/AEPSService.svc/UpdateTransaction";
	public static final String AEPS_BASE_URL = "https://aeps.example/NationalAEPS/AEPSService.svc/";
	/**
	 * Each operation suffix (CW, BE, TS) has one AEPS code and one MICRO code, and no two of the
	 * six codes share a value.
	 */
	public static final String SERVICE_AEPS_CW = "151"; 
	public static final String SERVICE_AEPS_BE ="152"; 
	public static final String SERVICE_MICRO_CW ="156"; 
	public static final String SERVICE_MICRO_BE ="157"; 
	public static final String SERVICE_AEPS_TS ="154"; 
	public static final String SERVICE_MICRO_TS ="158";
	
	
	/**
	 * CASH_BASE_URL must stay declared above the constants that use it, since Java forbids a
	 * simple-name forward reference in a field initialiser; its trailing slash means, for example,
	 * CASH_PAY_AMOUNT is the base followed directly by "PayAmount".
	 */
	public static final String CASH_BASE_URL = "https://203.0.113.17:847/CashCollectionService.svc/";
	// Cash Collection Api
	public static final String CASH_SERVICE_PROVIDER= CASH_BASE_URL +"GetProvidersVendorsByOrgId";
	public static final String CASH_API_DETAILS = CASH_BASE_URL +"GetApiDetails";
	public static final String CASH_VALIDATION = CASH_BASE_URL +"PrePaymentValidation";
	public static final String CASH_PAY_AMOUNT = CASH_BASE_URL +"PayAmount";
	public static final String CASH_RESEND_OTP =CASH_BASE_URL +"ResendOTP";
	
}
