/*
 * Builds and starts the requests for a set of named server operations: balance, mobile and DTH
 * recharge, bill enquiry and payment, cash and fund-transfer deposits, bank and location lookups,
 * transaction history, receipts, complaints and password changes. The constructor copies session
 * values once from the app_prefs SharedPreferences. Each request method combines those values with
 * its own arguments and a fresh timestamp into an ordered map, then passes the map and the calling
 * Activity to a new Async and starts it with an operation name. Most methods first store a hint
 * string on the context through Hintable, so the hint is set before the request starts. Two pieces
 * of static state are touched here: the telephone bill payment reads and then empties
 * GEnWebActivity.strHtml, and the balance requests set Async.showProgressDilog to false.
 */
package com.dortalio.neo.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.dortalio.neo.GEnWebActivity;
import com.dortalio.neo.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every request method follows the same steps. It casts the context to Activity, which throws
 * ClassCastException for any other context, and formats new Date() with the pattern from
 * R.string.DateTimeFormate. It puts RequestTime, ServerIP and TokenKey, usually UserName, and then
 * its own keys, and calls execute once on a freshly built Async. LinkedHashMap keeps keys in the
 * order they are put, so moving a put changes the order of the map.
 */
public class RequestMethods {
	private SharedPreferences prefs;

	/**
	 * Each value is the empty string when its preference key is absent, so a request made before
	 * session data is stored sends empty TokenKey, UserName and ids and does not fail here. mRetId
	 * holds the value stored under mOrgCode.
	 */
	private String mRetId, mOrgId, mLoginId, mUserId, mToken, mEmail;

	public RequestMethods(Context context) {
		// The preferences are read only in this constructor and the fields are never reassigned. A
		// change to the stored token or login id after construction therefore reaches requests
		// only through a new instance, or through the five-argument GetAvlBalReq, which takes
		// those values as arguments.
		prefs = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		mRetId = prefs.getString("mOrgCode", "");
		mOrgId = prefs.getString("mOrgID", "");
		mLoginId = prefs.getString("mLoginId", "");
		mUserId = prefs.getString("mUserId", "");
		mToken = prefs.getString("mToken", "");
		mEmail = prefs.getString("mEmail", "");
	}

	/**
	 * Sets hint changepass. It sends both passwords and the answer as given, quesId under the key
	 * securtyQId, and the stored user id as userId; UserName is the stored login id.
	 */
	public void changePass(Context context, String newPass, String oldPass,
			String ans, String quesId) {
		((Hintable) context).setStrHint("changepass");

		Activity mContext = (Activity) context;
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		// Each call builds its own SimpleDateFormat in the default locale and time zone, so no
		// formatter instance is shared between calls. Changing the resource pattern changes
		// RequestTime for every request in this class.
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);

		hmParams.put("newPassword", newPass);
		hmParams.put("oldPassword", oldPass);
		hmParams.put("securityAns", ans);
		hmParams.put("securtyQId", quesId);
		hmParams.put("userId", mUserId);
		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("ChangePasswordReq");
	}

	/**
	 * The hint stored is always SUVBILLERTNC. The stored login id is sent twice, as UserName and
	 * LoginId, together with the stored OrgId and the caller's serviceId and providerId.
	 */
	public void sendUndertakingAcceptedToServer(Context context, String serviceId,
			String providerId, String hint) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("SUVBILLERTNC");
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));
		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		hmParams.put("LoginId", mLoginId);
		hmParams.put("OrgId", mOrgId);
		hmParams.put("ServiceId", serviceId);
		hmParams.put("ServiceProviderId", providerId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("ServiceProviderReq");
	}

	/**
	 * req is used twice: as the hint on the context and as the operation name given to execute, so
	 * the two always match. regId goes out under ServiceId, alongside OrgId and LoginId.
	 */
	public void getBillers(Context context, String regId, String req) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint(req);
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));
		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		hmParams.put("LoginId", mLoginId);
		hmParams.put("OrgId", mOrgId);
		hmParams.put("ServiceId", regId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute(req);
	}

	/**
	 * Sends the number under the lower-camel key mobileNumber and writes the stored login id to
	 * the debug log before building the map.
	 */
	public void getCircleOperator(Context context, String phone) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("SUVMOBCIROPER");
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		Log.d("TAG", "getcircop login ID REQ METH :: " + mLoginId);
		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		hmParams.put("mobileNumber", phone);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("GetCircleOperator");
	}

	/**
	 * Same shape as getCircleOperator, but with hint SUVCUSTDETAILS, the key MobileNumber with a
	 * capital M, and operation GetCustDetails.
	 */
	public void getCustDetails(Context context, String phone) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("SUVCUSTDETAILS");
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		hmParams.put("MobileNumber", phone);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("GetCustDetails");
	}

	public void getRetCutter(Context context, String mCircodeId,
			String mOperId) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("SUVMOBPLAN");
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		// A circle id of "0" becomes "1" before sending. Any other value, including an empty
		// string, is passed through unchanged, and a null mCircodeId throws NullPointerException
		// at this comparison, after the hint is already set.
		if (mCircodeId.equalsIgnoreCase("0"))
			mCircodeId = "1";

		// These two keys are put before the common ones, so they come first in this map's order.
		hmParams.put("CircleId", mCircodeId);
		hmParams.put("OperatorId", mOperId);
		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("GetMobileRateCutterDetailsReq");
	}

	/**
	 * Only bankId is sent, and this request carries no UserName.
	 */
	public void getSIPLListAcct(Context context, String hint, String bankId) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("SUVACCTFROMBANK");
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("bankId", bankId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("GetListofSIPLAccountsReq");
	}

	/**
	 * bankId and cityId use lower-camel keys, unlike the capitalized BranchId and CityId keys in
	 * cashDeposite.
	 */
	public void getBranchDetails(Context context, String bankId, String cityId) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("SUVWCDBRANCH");
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		hmParams.put("bankId", bankId);
		hmParams.put("cityId", cityId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("GetBranchDetailsReq");
	}

	/**
	 * The arguments come in the order stateId, bankId, but bankId is put first, so the map order
	 * differs from the argument order.
	 */
	public void getCityList(Context context, String stateId, String bankId) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("SUVWCDCITY");
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		hmParams.put("bankId", bankId);
		hmParams.put("stateId", stateId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("GetCitiesforStateReq");
	}

	/**
	 * Sends only the four common keys under hint SUVWCDSTATE.
	 */
	public void getListStates(Context context) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("SUVWCDSTATE");
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("GetListofStatesReq");
	}

	/**
	 * Sends only the four common keys under hint allbank.
	 */
	public void getAllBank(Context context) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("allbank");

		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("GetAllBankReq");
	}

	/**
	 * Adds the stored organization id as organizationId. The hint is wcdhist and the operation is
	 * GetPaymentDetailsReq.
	 */
	public void getWCDHist(Context context) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("wcdhist");
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		hmParams.put("organizationId", mOrgId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("GetPaymentDetailsReq");
	}

	/**
	 * OrganizationId is put before RequestTime, so it is the first key in the map. Both userId,
	 * from the stored user id, and UserName, from the stored login id, are sent.
	 */
	public void getGSPCity(Context context) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("GSPCity");
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		hmParams.put("OrganizationId", mOrgId);
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("userId", mUserId);
		hmParams.put("UserName", mLoginId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("GetGSPCity");
	}

	/**
	 * narration is fixed.
	 */
	public void cashDeposite(Context context, String unused, String bankId,
			String state, String city, String branchId, String amount) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("SUVWCDCASHSUMBIT");
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		// The method-specific keys are put in sorted key order, with uppercase names before
		// lowercase ones. The state argument goes out as StateId and bankId as SIPLBankId. amount
		// is sent as the caller's text without parsing or checks, so any validation must happen
		// before the call.
		hmParams.put("BranchId", branchId);
		hmParams.put("CityId", city);
		hmParams.put("SIPLBankId", bankId);
		hmParams.put("StateId", state);
		hmParams.put("amount", amount);
		hmParams.put("narration", "test");
		hmParams.put("organizationId", mOrgId);
		hmParams.put("userId", mUserId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("UpdateWCDByCashReq");
	}

	/**
	 * ref goes out as paymentRefNo and sendAmount as amount. impsRequest is always the empty
	 * string, and the organization id uses the key orgId instead of organizationId.
	 */
	public void impsDeposite(Context context, String ref, String sendAmount) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("SUVWCDIMPSSUMBIT");
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		hmParams.put("amount", sendAmount);
		hmParams.put("impsRequest", "");
		hmParams.put("paymentRefNo", ref);
		hmParams.put("orgId", mOrgId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("FundTransferIMPSReq");
	}

	/**
	 * The hint and the operation name are the same constant, SUVWCDSIPLBANK, while the other
	 * deposit-related operations here have names ending in Req.
	 */
	public void siplBank(Context context) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("SUVWCDSIPLBANK");
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		hmParams.put("orgId", mOrgId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("SUVWCDSIPLBANK");
	}

	/**
	 * req is only the hint; the operation is always CRNNumbersReqInfo. billerId goes out as BillerID
	 * and mobileNo as MobileNo.
	 */
	public void getEleMob(Context context, String mobileNo, String billerId, String req) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint(req);
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		// BillerID and MobileNo are put first, before the common keys.
		hmParams.put("BillerID", billerId);
		hmParams.put("MobileNo", mobileNo);
		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("CRNNumbersReqInfo");
	}

	/**
	 * Sends only the common keys. req is both the hint and the operation name, so the caller alone
	 * decides which operation runs.
	 */
	public void getGasCity(Context context, String req) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint(req);
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute(req);
	}

	/**
	 * req selects the case, ignoring case. SUVELECRN, SUVGASCRN and SUVINSUCRN share one layout
	 * and differ only in ServiceId (103, 105, 104) and operation name; for example "suvgascrn"
	 * runs GasBillEnquiry with ServiceId 105. SUVTELECRN rebuilds the map. Any other value leaves
	 * the hint set and starts no request, and a null req throws NullPointerException after the
	 * hint is stored.
	 */
	public void BillEnquiryReqInfo(Context context, String phone,
			String billerId, String crn, String req, String bill) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint(req);
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserId", mUserId);
		hmParams.put("UserName", mLoginId);
		hmParams.put("BillerId", billerId);
		hmParams.put("CRN", crn);
		hmParams.put("MobileNo", phone);
		// PaymentMode is always Cash for the first three cases; the telephone branch removes it
		// with the rest of the map.
		hmParams.put("PaymentMode", "Cash");
		if (req.equalsIgnoreCase("SUVELECRN")) {
			// bill becomes Ref1 and Ref2 is empty. billerId goes out twice, as BillerId and as
			// ServiceProviderId.
			hmParams.put("Ref1", bill);
			hmParams.put("Ref2", "");
			hmParams.put("ServiceId", "103");
			hmParams.put("ServiceProviderId", billerId);
			Async mAsync = new Async(hmParams, mContext);
			mAsync.execute("BillEnquiry");
		} else if (req.equalsIgnoreCase("SUVGASCRN")) {
			hmParams.put("Ref1", bill);
			hmParams.put("Ref2", "");
			hmParams.put("ServiceId", "105");
			hmParams.put("ServiceProviderId", billerId);
			Async mAsync = new Async(hmParams, mContext);
			mAsync.execute("GasBillEnquiry");
		} else if (req.equalsIgnoreCase("SUVINSUCRN")) {
			hmParams.put("Ref1", bill);
			hmParams.put("Ref2", "");
			hmParams.put("ServiceId", "104");
			hmParams.put("ServiceProviderId", billerId);

			Async mAsync = new Async(hmParams, mContext);
			mAsync.execute("InsuBillEnquiry");
		} else if (req.equalsIgnoreCase("SUVTELECRN")) {
			// clear() removes every key put so far, including UserId, BillerId, CRN, MobileNo and
			// PaymentMode. The common keys are then put again, so they lead the map once more. The
			// same df and date objects are reused, so RequestTime has the same value it was given
			// above.
			hmParams.clear();
			hmParams.put("RequestTime", df.format(date));
			hmParams.put("ServerIP", AppUtils.getIPAddress(true));
			hmParams.put("TokenKey", mToken);
			hmParams.put("UserName", mLoginId);
			// phone goes out as CustomerMobileNumber and crn as LandLineNumber, and ServicesubId
			// is always 2.
			hmParams.put("CustomerMobileNumber", phone);
			hmParams.put("LandLineNumber", crn);
			hmParams.put("ServiceId", "106");
			hmParams.put("ServiceProviderId", billerId);
			hmParams.put("ServicesubId", "2");
			Async mAsync = new Async(hmParams, mContext);
			mAsync.execute("TeleBillEnquiry");
		}

	}

	/**
	 * hint picks the operation and ServiceId in the same way as BillEnquiryReqInfo, and any
	 * other value sets the hint but sends nothing. For the non-telephone cases, bill goes as Ref1,
	 * Ref2 to Ref8 are empty, and totalAmt is sent as both PaymentAmount and TotalAmount.
	 */
	public void getBillPayment(Context context, String phone, String billerId,
			String crn, String totalAmt, String billerRefNo, String hint,
			String bill) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint(hint);
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		hmParams.put("BillerId", billerId);
		hmParams.put("CRN", crn);
		// ClientRefId is always AND, as in getDTHRecharge and rechargeRequest.
		hmParams.put("ClientRefId", "AND");
		hmParams.put("MobileNo", phone);
		hmParams.put("PaymentAmount", totalAmt);
		hmParams.put("PaymentMode", "Cash");

		// Matching ignores case. For example, hint SUVGASFINAL sends ServiceId 105 to
		// GasbillPayment, with billerRefNo under the lower-case key billerrefno. A null hint
		// throws NullPointerException once the hint has been stored.
		if (hint.equalsIgnoreCase("SUVELEFINAL")) {
			hmParams.put("Ref1", bill);
			hmParams.put("Ref2", "");
			hmParams.put("Ref3", "");
			hmParams.put("Ref4", "");
			hmParams.put("Ref5", "");
			hmParams.put("Ref6", "");
			hmParams.put("Ref7", "");
			hmParams.put("Ref8", "");
			hmParams.put("ServiceId", "103");
			hmParams.put("ServiceProviderId", billerId);
			hmParams.put("TotalAmount", totalAmt);
			hmParams.put("billerrefno", billerRefNo);

			Async mAsync = new Async(hmParams, mContext);
			mAsync.execute("BillPayment");
		} else if (hint.equalsIgnoreCase("SUVGASFINAL")) {
			hmParams.put("Ref1", bill);
			hmParams.put("Ref2", "");
			hmParams.put("Ref3", "");
			hmParams.put("Ref4", "");
			hmParams.put("Ref5", "");
			hmParams.put("Ref6", "");
			hmParams.put("Ref7", "");
			hmParams.put("Ref8", "");
			hmParams.put("ServiceId", "105");
			hmParams.put("ServiceProviderId", billerId);
			hmParams.put("TotalAmount", totalAmt);
			hmParams.put("billerrefno", billerRefNo);

			Async mAsync = new Async(hmParams, mContext);
			mAsync.execute("GasbillPayment");
		} else if (hint.equalsIgnoreCase("SUVINSUFINAL")) {
			hmParams.put("Ref1", bill);
			hmParams.put("Ref2", "");
			hmParams.put("Ref3", "");
			hmParams.put("Ref4", "");
			hmParams.put("Ref5", "");
			hmParams.put("Ref6", "");
			hmParams.put("Ref7", "");
			hmParams.put("Ref8", "");
			hmParams.put("ServiceId", "104");
			hmParams.put("ServiceProviderId", billerId);
			hmParams.put("TotalAmount", totalAmt);
			hmParams.put("billerrefno", billerRefNo);
			Async mAsync = new Async(hmParams, mContext);
			mAsync.execute("InsubillPayment");
		} else if (hint.equalsIgnoreCase("SUVTELEFINAL")) {
			// The telephone case takes Ref1 to Ref8 from the first object of the JSON array text
			// held in the static GEnWebActivity.strHtml. If that text is null, does not parse as
			// an array, or has no object at index 0, the inner catch leaves jObj null and all
			// eight refs go out empty.
			try {
				JSONObject jObj;
				jObj = null;
				if (GEnWebActivity.strHtml != null) {
					try {
						JSONArray jArray = new JSONArray(GEnWebActivity.strHtml);
						jObj = jArray.getJSONObject(0);
					} catch (Exception e) {

					}
				}

				// getString throws JSONException when a Ref key is missing. The outer catch
				// swallows it and no request starts, although the hint is already set.
				if( jObj != null ) {
					hmParams.put("Ref1", jObj.getString("Ref1"));
					hmParams.put("Ref2", jObj.getString("Ref2"));
					hmParams.put("Ref3", jObj.getString("Ref3"));
					hmParams.put("Ref4", jObj.getString("Ref4"));
					hmParams.put("Ref5", jObj.getString("Ref5"));
					hmParams.put("Ref6", jObj.getString("Ref6"));
					hmParams.put("Ref7", jObj.getString("Ref7"));
					hmParams.put("Ref8", jObj.getString("Ref8"));
				} else {

					hmParams.put("Ref1", "");
					hmParams.put("Ref2", "");
					hmParams.put("Ref3", "");
					hmParams.put("Ref4", "");
					hmParams.put("Ref5", "");
					hmParams.put("Ref6", "");
					hmParams.put("Ref7", "");
					hmParams.put("Ref8", "");
				}

				hmParams.put("ServiceId", "106");
				hmParams.put("ServiceProviderId", billerId);
				hmParams.put("TotalAmount", totalAmt);
				hmParams.put("billerrefno", billerRefNo);

				Async mAsync = new Async(hmParams, mContext);
				mAsync.execute("TelebillPayment");
			} catch (Exception e) {
			}
			// strHtml is set to the empty string after every telephone attempt, whether or not a
			// request started. A second call before strHtml is filled again therefore parses empty
			// text, fails, and sends empty refs.
			GEnWebActivity.strHtml = "";
		}
	}

	/**
	 * Sets no hint, so here the context only has to be an Activity, and whatever hint was set
	 * earlier stays in place. UserName carries the stored user id, the same value as UserId.
	 */
	public void getDTHOperator(Context context) {
		Activity mContext = (Activity) context;
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("OrganizationId", mOrgId);
		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserId", mUserId);
		hmParams.put("UserName", mUserId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("DTHOperator");
	}

	/**
	 * The operator id goes out as Operatorid, taken from operatorId.
	 */
	public void getDTHDenomination(Context context, String operatorId) {
		// The hint is SUVSUN for every operator. The stored organization, user and login ids go
		// out with the operator id.
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("SUVSUN");
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("OrganizationId", mOrgId);
		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserId", mUserId);
		hmParams.put("UserName", mLoginId);
		hmParams.put("Operatorid", operatorId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("Denomination");
	}

	/**
	 * ClientRefId is fixed.
	 */
	public void getDTHRecharge(Context context, String phone,
			String providerId, String unused, String amount, String subscriberId) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("SUVDTHRECH");
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		hmParams.put("Amount", amount);
		hmParams.put("ClientRefId", "AND");
		// phone goes out as MobileNumber, providerId as ServiceProviderId and subscriberId as
		// SubscriberId. amount is sent as given, without parsing.
		hmParams.put("MobileNumber", phone);
		hmParams.put("ServiceProviderId", providerId);
		hmParams.put("SubscriberId", subscriberId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("DTHRecharge");
	}

	/**
	 * The caller's hint is stored. The email from preferences goes out as emailID with the stored
	 * organization id, and both dates are expected as day/month/year text, to be sent as
	 * month/day/year.
	 */
	public void getEmailLedger(Context context, String hint, String fromDate,
			String toDate) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint(hint);
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		hmParams.put("emailID", mEmail);

		// SimpleDateFormat parses leniently by default, so a day or month out of range rolls over
		// instead of failing. For example, a month field of 13 is read as the first month of the
		// following year before it is reformatted.
		DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		DateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy");
		// If parsing fails, the raw text is sent. If only toDate fails, fromDate has already been
		// converted, and the two dates go out in different orders.
		try {
			fromDate = sdf1.format(sdf.parse(fromDate));
			toDate = sdf1.format(sdf.parse(toDate));
		} catch (Exception e) {
		}

		hmParams.put("fromDate", fromDate);
		hmParams.put("organizationId", mOrgId);
		hmParams.put("toDate", toDate);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("GetEmailLedgerReq");
	}

	public void getTotalCommissionEarned(Context context) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("commission");
		LinkedHashMap hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);

		// Calendar.getInstance uses the device's default time zone, so the range runs from the
		// first of the current month to today, both as the device sees them.
		Calendar c = Calendar.getInstance();

		// Calendar.MONTH counts from zero, so 1 is added. A one-digit result gets a leading zero:
		// month index 2 gives 3, then "03".
		int month = c.get(Calendar.MONTH) + 1;
		String sMon = "" + month;
		if (sMon.length() == 1) {
			sMon = "0" + sMon;
		}
		int year = c.get(Calendar.YEAR);
		int day = c.get(Calendar.DAY_OF_MONTH);

		// Only the month is padded. On day 5 currentDay is "03/5/" followed by the year, while
		// firstDay always uses 01. Both strings are month/day/year, the same order the ledger and
		// history methods convert their input to.
		String firstDay = sMon + "/01/" + year;
		String currentDay = sMon + "/" + day + "/" + year;

		hmParams.put("fromDate", firstDay);
		hmParams.put("organizationId", mOrgId);
		hmParams.put("toDate", currentDay);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("GetTotalCommEarnedReq");
	}

	public void viewTransactionDetails(Context context, String serviceId,
			String mob, String transId, String hint) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint(hint);
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		// A mob of "0" stands for no number and goes out as an empty MobileNumber, which is the
		// first key in the map. A null mob throws NullPointerException here.
		if (mob.equalsIgnoreCase("0"))
			hmParams.put("MobileNumber", "");
		else
			hmParams.put("MobileNumber", mob);
		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("ServiceID", serviceId);
		hmParams.put("TokenKey", mToken);
		hmParams.put("TransactionID", transId);
		hmParams.put("UserName", mLoginId);
		hmParams.put("organizationId", mOrgId);
		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("GetTransactionDtlsReq");
	}

	/**
	 * The email sent as emailId is the one held in preferences at construction, so the caller
	 * cannot pass a different address here, unlike in viewHistoricalTransactionDetails.
	 */
	public void sendRecieptRequest(Context context, String transId, String hint) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint(hint);
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("TransactionID", transId);
		hmParams.put("UserName", mLoginId);
		hmParams.put("emailId", mEmail);
		hmParams.put("organizationId", mOrgId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("EmailReceiptReq");
	}

	/**
	 * Di_code and Fr_code always go out empty.
	 */
	public void transactionComplaint(Context context, String serviceId,
			String amt, String mobNo, String provName,
			String transDate, String transId, String hint) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint(hint);
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		// EmailId from preferences and UserId from the stored user id are added to the caller's
		// amount, mobile number, provider name, date and transaction id. All of these pass through
		// unchanged; transDate is not reformatted.
		hmParams.put("Amount", amt);
		hmParams.put("Di_code", "");
		hmParams.put("EmailId", mEmail);
		hmParams.put("Fr_code", "");
		hmParams.put("MobileNo", mobNo);
		hmParams.put("ServiceProviderName", provName);
		hmParams.put("ServiceID", serviceId);
		hmParams.put("TransactionDate", transDate);
		hmParams.put("TransactionID", transId);
		hmParams.put("UserId", mUserId);
		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("AndroidComplaintReq");
	}

	/**
	 * The hint stored is always SUVTRANEMAIL. emailId comes from the caller, not from preferences,
	 * and ServiceID is put right after RequestTime.
	 */
	public void viewHistoricalTransactionDetails(Context context,
			String hint, String fromDate, String toDate, String emailId,
			String serviceId) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("SUVTRANEMAIL");

		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServiceID", serviceId);
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		hmParams.put("emailId", emailId);

		DateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		DateFormat sdf1 = new SimpleDateFormat("MM/dd/yyyy");

		// Converts both dates the same way getEmailLedger does, including its handling of parse
		// failures.
		try {
			fromDate = sdf1.format(sdf.parse(fromDate));
			toDate = sdf1.format(sdf.parse(toDate));
		} catch (Exception e) {
		}

		hmParams.put("fromDate", fromDate);
		hmParams.put("organizationId", mOrgId);
		hmParams.put("toDate", toDate);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("GetAllTransactionReq");
	}

	/**
	 * Sets no hint. The stored login id goes out twice, as UserName and as LoginId.
	 */
	public void getUSerById(Context context) {
		Activity mContext = (Activity) context;
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		hmParams.put("LoginId", mLoginId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("GetUserByLoginId");
	}

	/**
	 * Sets no hint and sends only the four common keys.
	 */
	public void getSecurityQuestion(Context context) {
		Activity mContext = (Activity) context;
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("GetSecureQListReq");
	}

	/**
	 * Sets no hint. LoginId carries the stored user id while UserName carries the login id, and
	 * email, mobile and securityAns are fixed literals, not caller input.
	 */
	public void getNewPAssword(Context context) {
		Activity mContext = (Activity) context;
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		hmParams.put("LoginId", mUserId);
		hmParams.put("email", "user@mail.example");
		hmParams.put("mobile", "5550100000");
		hmParams.put("securityAns", "2");
		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("GetNewPasswordReq");
	}

	/**
	 * CircleCode is always 1 and RechargeType is always empty, so the request is the same for
	 * every user; compare rechargeRequest, which only maps circle 0 to 1.
	 */
	public void getOperators(Context context) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("operator");

		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("OrganizationId", mOrgId);
		hmParams.put("UserId", mUserId);
		hmParams.put("UserName", mLoginId);
		hmParams.put("CircleCode", "1");
		hmParams.put("RechargeType", "");

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("Operator");
	}

	/**
	 * Sends the same session values as the balance requests, but TokenKey is the first key and
	 * ServerIP the last.
	 */
	public void getCircle(Context context) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("circle");

		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		hmParams.put("RequestTime", df.format(date));
		hmParams.put("organizationId", mOrgId);
		hmParams.put("userId", mUserId);
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("Circle");
	}

	/**
	 * Product and ProductId always go out empty.
	 */
	public void rechargeRequest(Context context, String mobileNo,
			String providerId, String rechargeType, String amt, String circleId) {

		// Stores hint SUVMOBRECH. The amount, mobile number, provider and recharge type are sent
		// as given, with the circle id adjusted below.
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("SUVMOBRECH");

		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();
		System.out.println(df.format(date));

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		hmParams.put("Amount", amt);

		// This is the same "0" to "1" circle substitution as in getRetCutter; circleId must not be
		// null.
		if (circleId.equalsIgnoreCase("0"))
			circleId = "1";

		// After the common keys, the request keys are put in sorted key order, ending with
		// ServiceProviderId.
		hmParams.put("CircleId", circleId);
		hmParams.put("ClientRefId", "AND");
		hmParams.put("MobileNumber", mobileNo);
		hmParams.put("Product", "");
		hmParams.put("ProductId", "");
		hmParams.put("RechargeTypecode", rechargeType);
		hmParams.put("ServiceProviderId", providerId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("Recharge");

	}

	/**
	 * Sets the static Async.showProgressDilog to false before the Async is created, so the flag
	 * already has that value when execute runs. This class never sets it back to true, so later
	 * requests started from here see false unless the flag is changed elsewhere.
	 */
	public void GetAvlBalReq(Context context) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("avlbal");
		Async.showProgressDilog = false;
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		hmParams.put("organizationId", mOrgId);
		hmParams.put("userId", mUserId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("GetAvlBalReq");

	}

	/**
	 * Same request as the no-argument form, but the token, user name, organization id and user id
	 * come from the arguments instead of the preference copy, so a caller holding newer values can
	 * send them without building a new instance.
	 */
	public void GetAvlBalReq(Context context, String orgid, String userId,
			String userName, String tokenKey) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("avlbal");
		Async.showProgressDilog = false;
		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", tokenKey);
		hmParams.put("UserName", userName);
		hmParams.put("organizationId", orgid);
		hmParams.put("userId", userId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("GetAvlBalReq");

	}

	/**
	 * Same operation and keys as GetAvlBalReq, but under hint avlbalextra, and it leaves
	 * Async.showProgressDilog unchanged.
	 */
	public void GetAvlBalNav(Context context) {
		Activity mContext = (Activity) context;
		((Hintable) context).setStrHint("avlbalextra");

		LinkedHashMap<String, String> hmParams = null;
		hmParams = new LinkedHashMap<String, String>();
		DateFormat df = new SimpleDateFormat(mContext.getResources().getString(
				R.string.DateTimeFormate));
		Date date = new Date();

		hmParams.put("RequestTime", df.format(date));
		hmParams.put("ServerIP", AppUtils.getIPAddress(true));
		hmParams.put("TokenKey", mToken);
		hmParams.put("UserName", mLoginId);
		hmParams.put("organizationId", mOrgId);
		hmParams.put("userId", mUserId);

		Async mAsync = new Async(hmParams, mContext);
		mAsync.execute("GetAvlBalReq");

	}
}
