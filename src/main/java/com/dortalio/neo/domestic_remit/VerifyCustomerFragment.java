/*
 * Takes a four-character one-time code for a customer returned by the lookup screen and sends it
 * for verification, with an option to request a new code. onCreateView copies CustomerId,
 * MobileNumber and CustomerName from the arguments into fields that both tasks read later. The
 * submit click starts VerfiyTask, and the resend label starts ResendOTP. Each task blocks the
 * screen with a progress dialog, posts a JSON map holding the stored token and user name, and acts
 * on ErrorCode on the UI thread. A verified code replaces the frameLayout content with
 * CustomerRegisteredFragment; other codes show alerts.
 */
package com.dortalio.neo.domestic_remit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dortalio.neo.AppDortalio;
import com.dortalio.neo.R;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.widget.NavButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VerifyCustomerFragment extends Fragment {

	private Button btnSubmit;
	private EditText txtVerify;
	private TextView lblResendOTP;
	/**
	 * Filled from the arguments in onCreateView; both tasks read these fields later rather than
	 * copies of their own.
	 */
	String custID, mobile, custName;
	
	/**
	 * Saved in onCreateView and passed to every alert the tasks show.
	 */
	ViewGroup container;
	private SharedPreferences prefs;
	
	@Override
	public void onResume() {
		super.onResume();
		NavButton.recentSection = 5;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_customer_verification, container, false);
		this.container = container;
		prefs = getActivity().getSharedPreferences("app_prefs", Activity.MODE_PRIVATE);
		
		// getArguments() returns null when the caller set no arguments, and the next line would
		// then throw; the lookup screen always sets them.
		Bundle bundle = getArguments();
		custID = bundle.getString("CustomerId");
		mobile = bundle.getString("MobileNumber");
		custName = bundle.getString("CustomerName");
		
		btnSubmit = (Button) view.findViewById(R.id.btnSubmit);
		txtVerify = (EditText) view.findViewById(R.id.txtVerify);
		lblResendOTP = (TextView) view.findViewById(R.id.lblResendOTP);
		btnSubmit.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				String verfiyCode = txtVerify.getText().toString().trim();
				// Exactly four characters pass; whether they are digits is not checked here.
				if(verfiyCode.length() > 0 && verfiyCode.length()==4) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(btnSubmit.getWindowToken(), 0);
					new VerfiyTask(verfiyCode, custID).execute();
				}else {
					AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_verfication));
				}
			}
		});
		
		lblResendOTP.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Each tap starts a new task for the current customer id; the task's
				// non-cancelable dialog covers the screen until its reply is handled.
				new ResendOTP(custID).execute();
			}
		});
		return view;
	}
	
	/**
	 * Sends the entered code with the customer id; the constructor's custID argument is not
	 * stored, and doInBackground reads the fragment's field instead.
	 */
	public class VerfiyTask extends AsyncTask<Void, Void, String> {

		private ProgressDialog pd;
		private String verifyCode;
		
		public VerfiyTask(String verifyCode, String custID) {
			this.verifyCode = verifyCode;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			// Resources come from AppDortalio.get() here instead of getActivity(), which the
			// lookup screen's task uses.
			DateFormat dateFormat = new SimpleDateFormat(AppDortalio.get().getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();
			
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("RequestTime", dateFormat.format(date));
			dataMap.put("ServerIP", AppUtils.getIPAddress(true));
			dataMap.put("TokenKey", prefs.getString("mToken", ""));
			dataMap.put("UserName", prefs.getString("mUserName", ""));
			dataMap.put("CustomerId", custID);
			dataMap.put("OTP", verifyCode);
			
			Gson gson = new GsonBuilder().create();
			String jsonStr = gson.toJson(dataMap,Map.class);
			Log.d("TAG", "Request sent");
			// Post the request to server
			String response = AppUtils.postHTPPRequest("https://203.0.113.10:847/DRService.svc/VerifyCustMobile", jsonStr);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				pd.dismiss();
				Log.d("TAG", "Verify cust response :: "+response);
				if (response != null) {
					JSONObject jsonReponse = new JSONObject(response);
					String ErrCode = jsonReponse.getString("ErrorCode");
					// Read before ErrorCode is tested, so a reply without KYCStatusDesc throws
					// into the catch whatever its code.
					String kycStatus = jsonReponse.getString("KYCStatusDesc");
					// 0 is success and 2 shows service_check; any other code shows
					// confirm_verfication, so a reply with ErrorCode 5 asks for the code again.
					if(ErrCode.equalsIgnoreCase("0")) {
						String CustName = jsonReponse.getString("CustomerName");
						Bundle bundle = new Bundle();
						// User name comes from preferences and mobile and id from the arguments;
						// only the name and KYC status come from the reply.
						bundle.putString("UserName", prefs.getString("mUserName", ""));
						bundle.putString("MobileNumber", mobile);
						bundle.putString("CustomerId", custID);
						bundle.putString("CustomerName", CustName);
						bundle.putString("KYCStatusDesc", kycStatus);

						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(btnSubmit.getWindowToken(), 0);
						
						Fragment customerRegisteredFragment = new CustomerRegisteredFragment();
						customerRegisteredFragment.setArguments(bundle);
						getFragmentManager().beginTransaction().replace(R.id.frameLayout, customerRegisteredFragment).commit();
					}else if (ErrCode.equalsIgnoreCase("2")) {
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), container);
					} else {
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.confirm_verfication), container);
					}
				}else 
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), container);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Requests a fresh code for the customer id; only ErrorCode 2 or a null reply give feedback,
	 * and any other code just closes the dialog.
	 */
	public class ResendOTP extends AsyncTask<Void, Void, String> {

		private ProgressDialog pd;
		private String custID;
		
		public ResendOTP(String custID) {
			this.custID = custID;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			DateFormat dateFormat = new SimpleDateFormat(AppDortalio.get().getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();
			// Fixed organization id, sent as its decimal string.
			int orgId = 21474574;
			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("RequestTime", dateFormat.format(date));
			dataMap.put("ServerIP", AppUtils.getIPAddress(true));
			dataMap.put("TokenKey", prefs.getString("mToken", ""));
			dataMap.put("UserName", prefs.getString("mUserName", ""));
			// The customer id goes under RequestId here, unlike the CustomerId key VerfiyTask
			// uses.
			dataMap.put("RequestId", custID);
			dataMap.put("OrganizationId", String.valueOf(orgId));
			dataMap.put("RequestType", "SENDER");
			
			Gson gson = new GsonBuilder().create();
			String jsonStr = gson.toJson(dataMap,Map.class);
			Log.d("TAG", "Request sent");
			// Post the request to server
			String response = AppUtils.postHTPPRequest("https://203.0.113.10:847/DRService.svc/SendOTPRequest", jsonStr);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				pd.dismiss();
				Log.d("TAG", "RESEND OTP response :: "+response);
				if (response != null) {
					JSONObject jsonReponse = new JSONObject(response);
					String ErrCode = jsonReponse.getString("ErrorCode");
					if (ErrCode.equalsIgnoreCase("2")) {
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), container);
					}
				}else 
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), container);
			}catch (Exception e) {
				// A parse failure or missing ErrorCode is only printed; the dialog is already
				// dismissed and no alert appears.
				e.printStackTrace();
			}
		}
	}
}
