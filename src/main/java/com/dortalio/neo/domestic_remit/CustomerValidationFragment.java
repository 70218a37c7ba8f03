/*
 * Checks an entered mobile number, asks the customer-details service about it, and routes to
 * registration, receiver details or verification based on the reply. The submit handler requires
 * exactly ten digits starting above 6, then starts CustomerDetailsTask. The task posts the number
 * with the token and user name from "app_prefs". Its onPostExecute reads ErrorCode: "13" opens
 * CustomerRegistrationFragmentOne with only the mobile number. "0" saves the receiver verification
 * charge, packs the customer fields into a bundle and picks ReceiverDetailsFragment or
 * VerifyCustomerFragment by the "Enabled" flag; any other code shows a generic alert.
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
import android.view.LayoutInflater;
import android.view.View;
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

public class CustomerValidationFragment extends Fragment {
	
	public static final String TAG_ERRORCODE = "ErrorCode";
	
	private Button btnSubmit;
	private EditText txtMob;
	private FragmentManager mFragmentManager;
	/**
	 * Allows 1 to 10 digits; together with the length check in onClick, only exactly ten digits
	 * pass.
	 */
	private static final Pattern MOBILE_PATTERN = Pattern
			.compile("[0-9]{1,10}");
	ViewGroup mContainer;
	SharedPreferences prefs;
	/**
	 * Taken from prefs in onCreateView; used only to store the receiver verification charge.
	 */
	private SharedPreferences.Editor mEditor;

	@Override
	public void onResume() {	
		super.onResume();
		NavButton.recentSection = 5;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_cust_validation,
				container, false);
		
		mContainer = container;
		prefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		mEditor = prefs.edit();
		
		// Kept for the code "0" transitions; the code "13" branch calls getFragmentManager() again
		// instead.
		mFragmentManager = getFragmentManager();
		
		btnSubmit = (Button) v.findViewById(R.id.btnCustSubmit);
		txtMob = (EditText) v.findViewById(R.id.txtCustMobile);
		
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String mobile = txtMob.getText().toString().trim();
				
				// Only a ten-character string passes; an empty field fails here too.
				if (mobile.length() > 0 && mobile.length() == 10) {

					if (CheckMbile(mobile)) {

						// The pattern has already ensured a digit, so parseInt cannot throw;
						// "9876543210" starts with 9 and passes, while "6123456789" starts with 6
						// and gets the toast.
						if (Integer.parseInt(Character
								.toString(mobile.charAt(0))) > 6) {

							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									btnSubmit.getWindowToken(), 0);

							new CustomerDetailsTask(mobile).execute();
							
						} else {
							// All three failures show the same toast.
							AppUtils.showToast(getActivity(), getResources()
									.getString(R.string.valid_mobile));
						}

					} else {
						AppUtils.showToast(getActivity(), getResources()
								.getString(R.string.valid_mobile));
					}

				} else {
					AppUtils.showToast(getActivity(), getResources()
							.getString(R.string.valid_mobile));
				}			
			}
		});
		
		return v;
	}
	
	/***
	 * CHECK CORRECT MOBILE NUMBER
	 */
	protected boolean CheckMbile(String mobile) {
		// matches() needs the whole string to fit, so "12a4567890" fails even though it is ten
		// characters long.
		return MOBILE_PATTERN.matcher(mobile).matches();
	}

	/**
	 * A private inner task that uses the fragment's prefs, mEditor, mFragmentManager and
	 * mContainer; one instance serves one execute.
	 */
	private class CustomerDetailsTask extends AsyncTask<Void, Void, String> {

		ProgressDialog pd;
		String mMobile;

		public CustomerDetailsTask(String mobile) {
			mMobile = mobile;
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
		protected String doInBackground(Void... arg0) {

			// getActivity() is called on the background thread, so the fragment must still be
			// attached while the request is built.
			DateFormat dateFormat = new SimpleDateFormat(
					getActivity().getResources().getString(
							R.string.DateTimeFormate));
			Date date = new Date();

			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("RequestTime", dateFormat.format(date));
			dataMap.put("ServerIP", AppUtils.getIPAddress(true));
			dataMap.put("TokenKey", prefs.getString("mToken", ""));
			dataMap.put("UserName", prefs.getString("mUserName", ""));	
			dataMap.put("MobileNumber", mMobile);

			Gson gson = new GsonBuilder().create();
			String requestJson = gson.toJson(dataMap, Map.class);

			String url = "https://203.0.113.10:847/AxisDRService.svc/GetCustomerDetails";
			String response = AppUtils.postHTPPRequest(url, requestJson);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Dismissed before parsing so the dialog closes even when parsing throws.
				pd.dismiss();
				Log.d("TAG", "Response ::" + result);
				if (result != null) {
					
					JSONObject object = new JSONObject(result);	
					String errorCode = object.getString(TAG_ERRORCODE);
					// Read before branching, so a reply without "Enabled" throws even for code
					// "13" and ends in the catch, with no navigation and no alert.
					String enabled = object.getString("Enabled");
					Log.d("TAG", "Error code : " + errorCode);
					
					// Unknown mobile number: registration starts with a bundle that holds only the
					// number under "Mobile".
					if (errorCode.equalsIgnoreCase("13")) {	
						
						Bundle bundle = new Bundle();
						bundle.putString("Mobile", mMobile);
						
						Fragment fr = new CustomerRegistrationFragmentOne();
						fr.setArguments(bundle);
						getFragmentManager().beginTransaction()
								.replace(R.id.frameLayout, fr)
								.commit();
					}
					
					else if(errorCode.equalsIgnoreCase("0")){
					
						// Every key read here must be present; any one missing throws into the
						// catch, leaving the user on this screen with no message.
						String customerMob = object.getString("MobileNumber");
						String customerName = object.getString("CustomerName");
						String customerId = object.getString("CustomerId");
						String kycStatusDesc = object.getString("KYCStatusDesc");
						String txnLimit = object.getString("TXNLimitAvl");
						String txnEligibity = object.getString("TxnEligibility");
						String total_cust_count = object.getString("TotalCustomerCount");
						String kycStatusId = object.getString("KYCStatusId");
						String declarationId = object.getString("DeclarationId");
						String declarationNumber = object.getString("DeclarationNumber");
						String receiverVerificationCharge = object.getString("ReceiverVerificationCharge");
						Log.e("TAG", "ReceiverVerificationCharge :: " + receiverVerificationCharge);
						// Saved in app_prefs under "recVerfCharge" with a synchronous commit, so
						// it outlives this fragment.
						mEditor.putString("recVerfCharge", receiverVerificationCharge);
						mEditor.commit();						
						
						Bundle bundle = new Bundle();
						bundle.putString("MobileNumber", customerMob);
						bundle.putString("CustomerName", customerName);
						bundle.putString("CustomerId", customerId);
						bundle.putString("KYCStatusDesc", kycStatusDesc);
						bundle.putString("TxnLimit", txnLimit);
						bundle.putString("TxnEligibity", txnEligibity);
						bundle.putString("TotalCustomerCount", total_cust_count);
						bundle.putString("KYCStatusId", kycStatusId);
						bundle.putString("DeclarationId", declarationId);
						bundle.putString("DeclarationNumber", declarationNumber);
					
						// For send money
						if (enabled.equalsIgnoreCase("Y")) { // recepent details screen
							
							// RecDetails must be a JSON array; it goes into the bundle as its
							// string form.
							JSONArray jsonArray = object.getJSONArray("RecDetails");
							bundle.putString("RecDetails", jsonArray.toString());
													
							Fragment fr = new ReceiverDetailsFragment();	
							fr.setArguments(bundle);
							mFragmentManager.beginTransaction()
									.replace(R.id.frameLayout, fr)
									.commit();
						}
						else { // verify customer screen
							
							Fragment fr = new VerifyCustomerFragment();	
							fr.setArguments(bundle);
							mFragmentManager.beginTransaction()
									.replace(R.id.frameLayout, fr)
									.commit();
						}					
					}	
					else{						
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
					}				
				} 									
				else {				
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
				}			
			} catch (Exception e) {
				e.printStackTrace();		
			}
		}
	}
}
