/*
 * Shows a newly registered receiver's name, bank and account number, and lets the user either
 * verify that receiver account or go on to a money transfer. onCreateView reads the receiver from
 * the fragment arguments and reads the customer, bank and balance from shared preferences. It then
 * wires each button to an AsyncTask that posts a Gson-built JSON request off the main thread,
 * parses the reply in onPostExecute and replaces the fragment in R.id.frameLayout. The verify flow
 * reads the charge that a successful CustomerDetailsTask saved under "recVerfCharge" in app_prefs,
 * so the two flows are linked through that preference.
 */
package com.dortalio.neo.domestic_remit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dortalio.neo.AppDortalio;
import com.dortalio.neo.R;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.widget.NavButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiverRegisteredFragment extends Fragment {
	
	/**
	 * Captured in onCreateView and used by CustomerDetailsTask for its success navigation, while
	 * the other navigation paths call getFragmentManager() at the time they run.
	 */
	private FragmentManager mFragmentManager;
	private String bankName;
	private Button btnVerifyAccount,btnTransferMoney;
	private TextView lblReceiverName,lblBankName,lblAccountNumber;
	private String receiverId,receiverName,account_No,ifsc,custId,mobileNumber,imps;
	/**
	 * Balance read once from app_prefs "WorkingCapital" (default 0) when the view is built; the
	 * verify popup compares the charge against this snapshot, not a fresh read.
	 */
	private float workingCapital;
	/**
	 * The fragment's own arguments; VerifyReceiverAccountTask adds keys to this same object and
	 * hands it to the next fragment.
	 */
	Bundle bundle;
	SharedPreferences app_prefs ;
	public SharedPreferences.Editor mEditor;
	/**
	 * The inflation container, used as the parent for the popup layout and passed to
	 * AppUtils.showAlert.
	 */
	private ViewGroup mViewGroup;

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the static NavButton.recentSection is set to 5 whenever this
		// screen returns to the foreground.
		NavButton.recentSection = 5;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps this instance across configuration changes, so the fields loaded below survive a
		// rotation while an AsyncTask is still running.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_receiver_reg_success,container, false);
		mViewGroup = container;
		app_prefs =  getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		mEditor = app_prefs.edit();
		// The arguments must be present and must hold "Imps", because imps is dereferenced below
		// and a missing value would throw NullPointerException; the other keys may be null.
		bundle=getArguments();
		mobileNumber = bundle.getString("MobileNumber");
		imps=bundle.getString("Imps");
		receiverId=bundle.getString("ReceiverId");
		receiverName=bundle.getString("ReceiverName");
		account_No=bundle.getString("Account_No");
		ifsc=bundle.getString("IFSC_CODE");
		custId = getActivity().getSharedPreferences("verify_prefs", Context.MODE_PRIVATE).getString("CustomerId", "");
		bankName = getActivity().getSharedPreferences("BankDetails", Context.MODE_PRIVATE).getString("BankName","");
		workingCapital = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE).getFloat("WorkingCapital", 0l);
		mFragmentManager = getFragmentManager();
		btnVerifyAccount=(Button)view.findViewById(R.id.btnVerify);
		btnTransferMoney=(Button)view.findViewById(R.id.btnTransferMoney);
		lblReceiverName = (TextView)view.findViewById(R.id.lblReceiverName);
		lblBankName = (TextView)view.findViewById(R.id.lblBankName);
		lblAccountNumber = (TextView)view.findViewById(R.id.lblAccountNumber);
		lblReceiverName.setText(receiverName);
		lblBankName.setText(bankName);
		lblAccountNumber.setText(account_No);
		
		// An "Imps" value of "0" (any case) hides the verify button but keeps its layout space,
		// because it uses INVISIBLE rather than GONE; any other value shows it.
		if(imps.equalsIgnoreCase("0")){
			btnVerifyAccount.setVisibility(View.INVISIBLE);
		}
		else{
			btnVerifyAccount.setVisibility(View.VISIBLE);
		}

		// button verification click popup display when verificationCharge > 0
		btnVerifyAccount.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The stored value must parse as a float, and a missing key falls back to "0". For
				// example, "15" gives 15.0, so the popup reads "Rs. 15.0/-"; "0" gives 0.0, which
				// skips the popup and verifies directly.
				final float verificationCharge = Float.parseFloat(app_prefs.getString("recVerfCharge", "0"));
				Log.e("TAG", "ReceiverVerificationCharge in receiver Registered :: " + verificationCharge);

				if(verificationCharge > 0) {
					View iLayout = LayoutInflater.from(getActivity()).inflate(R.layout.popup_verfication, mViewGroup, false);
					final PopupWindow popup = new PopupWindow(iLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
					popup.showAtLocation(iLayout, Gravity.CENTER, 0, 0);

					TextView popupText = (TextView) iLayout.findViewById(R.id.textView2);
					popupText.setText("Account Verification Charge: Rs. " + verificationCharge + "/-");

					Button btnYes = (Button) iLayout.findViewById(R.id.btnYes);
					Button btnNo = (Button) iLayout.findViewById(R.id.btnNo);

					btnYes.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							popup.dismiss();

							// For example, with a charge of 15.0 and a snapshot of 10.0, no
							// request is sent and the insufficient-funds alert appears instead.
							if (workingCapital >= verificationCharge) {	// working capital must cover the verification charge
								new VerifyReceiverAccountTask().execute();
							} else {
								AppUtils.showAlert(getActivity(), getResources().getString(R.string.insufficient_funds), mViewGroup);
							}
						}
					});

					btnNo.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							popup.dismiss();
						}
					});
				} else {
					new VerifyReceiverAccountTask().execute();
				}
			}
		});
		
		btnTransferMoney.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fetches the customer again by mobile number; what happens next depends on the
				// server's error code.
				new CustomerDetailsTask(mobileNumber).execute();
			}
		});
		
		return view;
	}
	
	private class VerifyReceiverAccountTask extends AsyncTask<Void, Void, String>{

		ProgressDialog pd;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}
		
		protected String doInBackground(Void... arg0) {
			// The request timestamp uses the format string from resources, so client and server
			// must agree on that pattern.
			final SimpleDateFormat df = new SimpleDateFormat(AppDortalio.get().getResources().getString(R.string.DateTimeFormate));
			final Date date = new Date();
			Map<String, String> request = new HashMap<String, String>();
			request.put("RequestTime", df.format(date));
			request.put("ServerIP", AppUtils.getIPAddress(true));
			request.put("TokenKey", app_prefs.getString("mToken", ""));
			request.put("UserName", app_prefs.getString("mUserName", ""));
			request.put("Account_No", account_No);
			request.put("CustomerId", custId);
			request.put("IFSC_CODE", ifsc);
			request.put("ReceiverId", receiverId);
			request.put("Receiver_Name", receiverName);
			request.put("MobileNo", mobileNumber);
			// TransferMode is always sent as the fixed value "4" on this request.
			request.put("TransferMode", "4");

			final Gson gson = new GsonBuilder().create();
			// Serialises the map as a flat JSON object of string pairs; this body is what gets
			// posted.
			String data = gson.toJson(request, Map.class);
			// log the request without the session token
			Map<String, String> logged = new HashMap<String, String>(request);
			logged.remove("TokenKey");
			Log.d("TAG", "URLhttps://203.0.113.17:847/AxisDRService.svc/ReceiverAccVerification::Request :: "+gson.toJson(logged, Map.class));

			// Blocking call on the background thread; a null return is treated in onPostExecute as
			// a service failure.
			String response = AppUtils.postHTPPRequest("https://203.0.113.17:847/AxisDRService.svc/ReceiverAccVerification", data);
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Dismissed first, so the dialog closes on every path, including parse errors that
				// are caught below.
				pd.dismiss();
				Log.d("TAG", "Receiver Account Verification Response ::"+result);
				if(result != null) {
					final JSONObject json = new JSONObject(result);
					String errorCode = json.getString("ErrorCode");
					// The server's Receiver_Name replaces the ReceiverName that came in the
					// arguments before the bundle is passed on.
					String nameReturned = json.getString("Receiver_Name");
					
					bundle.putString("CustomerId", custId);
					bundle.putString("ErrorCode", errorCode);
					bundle.putString("ReceiverName", nameReturned);
					
					FragmentManager fm = getFragmentManager();
					Fragment fragmentDetails = new VerifyReceiverAccountFragment();
					fragmentDetails.setArguments(bundle);
					fm.beginTransaction().replace(R.id.frameLayout, fragmentDetails).commit();
				} else {
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
				}
			} catch(Exception e) {
				e.printStackTrace();
				if (getActivity() != null) {
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
				}
			}
		}
	}
	
	private class CustomerDetailsTask extends AsyncTask<Void, Void, String>{

		ProgressDialog pd;
		String mMobile;
		
		/**
		 * The mobile number is fixed at construction, so each click builds a task that posts the
		 * value current at that moment.
		 */
		public CustomerDetailsTask(String mobile){
			mMobile=mobile;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}
		
		protected String doInBackground(Void... arg0) {
			final SimpleDateFormat df = new SimpleDateFormat(AppDortalio.get().getResources().getString(R.string.DateTimeFormate));
			final Date date = new Date();
			Map<String, String> request = new HashMap<String, String>();
			request.put("RequestTime", df.format(date));
			request.put("ServerIP", AppUtils.getIPAddress(true));
			request.put("TokenKey", app_prefs.getString("mToken", ""));
			request.put("UserName", app_prefs.getString("mUserName", ""));
			// Besides the session fields, the only lookup key sent is the customer's mobile
			// number.
			request.put("MobileNumber", mMobile);
			
			final Gson gson = new GsonBuilder().create();
			String data = gson.toJson(request, Map.class);
			// log the request without the session token
			Map<String, String> logged = new HashMap<String, String>(request);
			logged.remove("TokenKey");
			Log.d("TAG", "Request :: "+gson.toJson(logged, Map.class));

			String response = AppUtils.postHTPPRequest("https://203.0.113.17:847/AxisDRService.svc/GetCustomerDetails", data);
			return response;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				pd.dismiss();
				Log.d("TAG", "Receiver Registered Response ::"+result);
				if(result != null) {
					final JSONObject json = new JSONObject(result);
					String errorCode = json.getString("ErrorCode");
					String enabledRec = json.getString("Enabled");
					
					Log.d("TAG", "Error code : "+errorCode);
					// Error code "13" opens CustomerRegistrationFragmentOne with just the mobile
					// number; "0" is the success path; any other code shows the service alert.
					if(errorCode.equalsIgnoreCase("13")) {
						// This local bundle shadows the fragment's argument bundle, so the
						// arguments are left untouched here.
						Bundle bundle = new Bundle();
						bundle.putString("Mobile", mMobile);
						CustomerRegistrationFragmentOne fragment = new CustomerRegistrationFragmentOne();
						fragment.setArguments(bundle);
						getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();
					} else if (errorCode.equalsIgnoreCase("0")) {
						String mobileNumber = json.getString("MobileNumber");
						String customerName = json.getString("CustomerName");
						String customerId = json.getString("CustomerId");
						String kycStatusDesc = json.getString("KYCStatusDesc");
						String txnAvlLimit = json.getString("TXNLimitAvl");
						String txnEligibility	 = json.getString("TxnEligibility");
						String totalcustomercount = json.getString("TotalCustomerCount");
						String kycStatusId = json.getString("KYCStatusId");
						String declid = json.getString("DeclarationId");
						String declarationNumber = json.getString("DeclarationNumber");
						String verificationCharge = json.getString("ReceiverVerificationCharge");

						Log.e("TAG", "ReceiverVerificationCharge :: " + verificationCharge);
						// commit() writes synchronously, so a later verify click on any screen
						// that reads "recVerfCharge" sees this value at once.
						mEditor.putString("recVerfCharge", verificationCharge);
						mEditor.commit();
						
						Bundle bundle = new Bundle();
						bundle.putString("MobileNumber", mobileNumber);
						bundle.putString("CustomerName", customerName);
						bundle.putString("CustomerId", customerId);
						bundle.putString("KYCStatusDesc", kycStatusDesc);
						bundle.putString("KYCStatusId", kycStatusId);
						bundle.putString("TxnLimit", txnAvlLimit);
						bundle.putString("TxnEligibity", txnEligibility);
						bundle.putString("TotalCustomerCount", totalcustomercount);
						bundle.putString("DeclarationId", declid);
						bundle.putString("DeclarationNumber", declarationNumber);

						// The screen changes only when "Enabled" is "Y"; otherwise the charge is
						// still saved, but the user stays here with no message.
						if(enabledRec.equalsIgnoreCase("Y")){
							JSONArray rarr = json.getJSONArray("RecDetails");
							// The receiver list is passed on as a JSON string, so
							// ReceiverDetailsFragment has to parse it again.
							bundle.putString("RecDetails", rarr.toString());
							ReceiverDetailsFragment fragment = new ReceiverDetailsFragment();
							fragment.setArguments(bundle);
							mFragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commit();
						}	
					} else {
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
					}
				} else {
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
