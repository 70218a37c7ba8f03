/*
 * Collects a sender's mobile number, checks it on the device, and asks the remittance service for
 * that customer's details. The reply decides which fragment replaces the frameLayout content. The
 * submit click runs the local checks and starts ReceiverDetailsTask. The task shows a blocking
 * progress dialog and builds a JSON request off the UI thread from the stored token and user name.
 * Back on the UI thread it reads ErrorCode and Enabled and chooses registration, receiver details
 * or verification, or shows an alert. The preferences and editor set in onCreateView are shared
 * with the task, so the task can only run after the view is created.
 */
package com.dortalio.neo.domestic_remit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dortalio.neo.R;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.widget.NavButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransferMoneyValidationFragment extends Fragment{

	/**
	 * JSON keys of the service reply; the KYC key is also reused as the bundle key handed to the
	 * next fragment.
	 */
	public static final String TAG_ERRORCODE = "ErrorCode"; 
	private static final String TAG_KYCSTATUS = "KYCStatusDesc";
	/**
	 * matches() must cover the whole input, so this accepts only one to ten ASCII digits; for
	 * example 98765-4321 has length ten but fails here and shows the valid_mobile toast.
	 */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("[0-9]{1,10}");
	
	private Button btnSubmit;
	private EditText txtMob;
	private SharedPreferences prefs;
	private Editor mEditor;
	private FragmentManager mFragmentManager;
	ViewGroup mContainer;
	
	@Override
	public void onResume() {
		super.onResume();
		// Sets the shared static section value to 5 each time the fragment resumes;
		// VerifyCustomerFragment sets the same value.
		NavButton.recentSection = 5;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps this instance across configuration changes, so fields survive while onCreateView
		// rebuilds the view.
		this.setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.activity_cust_transfer_money, container, false);
		// Same preference file the task reads the token and user name from; the editor is kept for
		// storing the verification charge later.
		prefs = getActivity().getSharedPreferences("app_prefs", Activity.MODE_PRIVATE);
		mEditor = prefs.edit();
		
		mFragmentManager = getFragmentManager();
		
		btnSubmit = (Button) view.findViewById(R.id.btnCustSubmit);
		txtMob = (EditText) view.findViewById(R.id.txtCustMobile);
		
		btnSubmit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Trimmed so leading or trailing spaces don't count toward the ten-character
				// length.
				String mobile = txtMob.getText().toString().trim();
				// Only a length of exactly ten passes, since the first test is implied by the
				// second; any other length shows the mobile_check alert.
				if(mobile.length() > 0 && mobile.length() == 10) {
					if(CheckMbile(mobile)) {
						// The first character is a digit because the pattern matched. For example
						// 7012345678 gives 7 and is sent, while 6012345678 gives 6 and shows
						// mobile_check, so only numbers starting with 7, 8 or 9 reach the service.
						int firstDigit = Integer.parseInt(Character.toString(mobile.charAt(0)));
						if(firstDigit > 6) {
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(btnSubmit.getWindowToken(), 0);
							new ReceiverDetailsTask(mobile).execute();
						}else {
							AppUtils.showAlert(getActivity(), getResources().getString(R.string.mobile_check), mContainer);
						}
					}else{
						AppUtils.showToast(getActivity(),getResources().getString(R.string.valid_mobile));
					}
				}else {
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.mobile_check), mContainer);
				}
			}
		});
		return view;
	}
	
	protected boolean CheckMbile(String mbile) {
		return MOBILE_PATTERN.matcher(mbile).matches();
	}
	
	/**
	 * Runs one customer lookup for the number captured at construction; onPreExecute and
	 * onPostExecute run on the UI thread, doInBackground off it.
	 */
	private class ReceiverDetailsTask extends AsyncTask<Void, Void, String> {

		ProgressDialog pd;
		String mMobile;
		
		public ReceiverDetailsTask(String mobile) {
			this.mMobile = mobile;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Non-cancelable, so the dialog stays up until onPostExecute dismisses it.
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// The timestamp pattern comes from a string resource, and a fresh SimpleDateFormat is
			// built per request rather than shared.
			DateFormat dateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();
			
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("RequestTime", dateFormat.format(date));
			dataMap.put("ServerIP", AppUtils.getIPAddress(true));
			// Missing preferences fall back to empty strings rather than null, so the map always
			// holds all five keys.
			dataMap.put("TokenKey", prefs.getString("mToken", ""));
			dataMap.put("UserName", prefs.getString("mUserName", ""));
			dataMap.put("MobileNumber", mMobile);
			
			Gson gson = new GsonBuilder().create();
			// Serializes the flat map into one JSON object of string fields.
			String jsonStr = gson.toJson(dataMap,Map.class);
			Log.d("TAG", "https://203.0.113.10:847/DRService.svc/GetCustomerDetails :: Request sent");
			// Post the request to server
			String response = AppUtils.postHTPPRequest("https://203.0.113.10:847/DRService.svc/GetCustomerDetails", jsonStr);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				// Dismissed first so the dialog closes on every path below, including a null reply
				// and a parse failure.
				pd.dismiss();
				Log.d("TAG", "Transfer Money cust details Response :: "+response);

				// A null result from the post shows the service_check alert.
				if (response != null) {
					JSONObject jsonReponse = new JSONObject(response);
					String ErrCode = jsonReponse.getString(TAG_ERRORCODE);
					// Read before ErrorCode is tested, so a reply lacking Enabled throws and ends
					// in the catch with no screen change, even for code 13.
					String IsVerified = jsonReponse.getString("Enabled");
					Log.d("TAG", "Error code : "+ErrCode);
					Log.d("TAG", "Is Customer Verified ? :: "+IsVerified);
					if(ErrCode.equalsIgnoreCase("13")) { //13 - Customer doesn't Exist
						Bundle bundle = new Bundle();
						bundle.putString("Mobile", mMobile);
						Fragment registrationFragment = new CustomerRegistrationFragmentOne();
						registrationFragment.setArguments(bundle);
						getFragmentManager().beginTransaction().replace(R.id.frameLayout, registrationFragment).commit();
					} else if(ErrCode.equalsIgnoreCase("0")) { //0 - success
						String CustMobile = jsonReponse.getString("MobileNumber");
						String CustName = jsonReponse.getString("CustomerName");
						String custId = jsonReponse.getString("CustomerId");
						String kycStatus = jsonReponse.getString(TAG_KYCSTATUS);
						String kycLimit = jsonReponse.getString("TXNLimitAvl");
						String txnEligibility = jsonReponse.getString("TxnEligibility");
						String totlCustCount = jsonReponse.getString("TotalCustomerCount");
						String kycStatusId = jsonReponse.getString("KYCStatusId");
						String decNumber = jsonReponse.getString("DeclarationNumber");
						String decId = jsonReponse.getString("DeclarationId");
						String recVerfCharge = jsonReponse.getString("ReceiverVerificationCharge");
						Log.e("TAG", "ReceiverVerificationCharge :: "+recVerfCharge);
						// The charge goes to app_prefs rather than the bundle; commit writes it
						// synchronously before the next screen opens.
						mEditor.putString("recVerfCharge", recVerfCharge);
						mEditor.commit();
						
						// Carries the customer fields to either next screen; the keys TxnLimit and
						// TxnEligibity differ from the reply's TXNLimitAvl and TxnEligibility and
						// must match what the receiving fragments read.
						Bundle dataBundle = new Bundle();
						dataBundle.putString("MobileNumber", CustMobile);
						dataBundle.putString("CustomerName", CustName);
						dataBundle.putString("CustomerId", custId);
						dataBundle.putString(TAG_KYCSTATUS, kycStatus);
						dataBundle.putString("TxnLimit", kycLimit);
						dataBundle.putString("KYCStatusId", kycStatusId);
						dataBundle.putString("TxnEligibity", txnEligibility);
						dataBundle.putString("TotalCustomerCount", totlCustCount);
						dataBundle.putString("DeclarationId", decId);
						dataBundle.putString("DeclarationNumber", decNumber);
						
						if(IsVerified.equalsIgnoreCase("Y")) { //OTP Verified already 
							// RecDetails is required only on this path and is passed on as its
							// JSON text.
							JSONArray recDetailsJsonArray = jsonReponse.getJSONArray("RecDetails");
							dataBundle.putString("RecDetails", recDetailsJsonArray.toString());
							
							Fragment receiverDetailFragment = new ReceiverDetailsFragment();
							receiverDetailFragment.setArguments(dataBundle);
							mFragmentManager.beginTransaction().replace(R.id.frameLayout, receiverDetailFragment).commit();
						}else { //OTP Verification is Pending
							Fragment customerVarificationFragment = new VerifyCustomerFragment();
							customerVarificationFragment.setArguments(dataBundle);
							mFragmentManager.beginTransaction().replace(R.id.frameLayout, customerVarificationFragment).commit();
						}
					}else {
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
					}
				}else{
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
