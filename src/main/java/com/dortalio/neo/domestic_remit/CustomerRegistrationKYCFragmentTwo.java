/*
 * Collects a correspondence address, adds it to the registration details carried in this
 * fragment's arguments bundle, and then either submits the registration or moves on to the next
 * screen. The Next click handler writes the trimmed address fields into that shared bundle. When
 * the checkbox is ticked, CustomerRegistrationTask posts a JSON registration request built from
 * the bundle; on ErrorCode "0" it swaps in VerifyCustomerFragment with the returned CustomerId.
 * When it is not ticked, the bundle goes to CustomerRegistrationFragmentThree instead.
 * GetDetailsByPincodeTask posts a pincode lookup and fills the state and city labels. Both tasks
 * read the token and user name from the preferences loaded in onCreateView, so they must run after
 * the view exists.
 */
package com.dortalio.neo.domestic_remit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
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

public class CustomerRegistrationKYCFragmentTwo extends Fragment{

	/**
	 * Address labels read on each Next click; lblState and lblCity are also written by
	 * GetDetailsByPincodeTask.
	 */
	private TextView lblHouseName, lblRoadName, lblVillage, lblTaluka, lblPincode, lblState, lblCity;
	/**
	 * The fragment's own arguments object, changed in place, so values from earlier screens and
	 * this one build up in one bundle that is handed onward.
	 */
	private Bundle bundle;
	private Button btnNext;
	private CheckBox checkAadhaarAddress;
	private String salutation, custName, fatherName, alternatePhone, sex, dateOfBirth, mobile;
	/**
	 * Assigned in onCreateView; both tasks read mToken and mUserName from it, and a missing key
	 * gives an empty string.
	 */
	SharedPreferences prefs;
	/**
	 * Kept as the container passed to AppUtils.showAlert from the tasks.
	 */
	ViewGroup mContainer;	
	
	@Override
	public void onResume() {	
		super.onResume();
		// Writes this section number into the static NavButton field each time the fragment comes
		// back to the foreground.
		NavButton.recentSection = 5;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fragment instance, and so bundle and mobile, survive a configuration change; the
		// view is still recreated, which re-runs onCreateView.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_cust_reg_kyc_correspondence_address,
				container, false);	
		
		mContainer = container;
		prefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		// Requires the caller to have set arguments holding "Mobile"; mobile is put back on every
		// click so that it travels with the bundle.
		bundle = getArguments();
		mobile = bundle.getString("Mobile");
		
		lblHouseName = (TextView) v.findViewById(R.id.lblHouseName);
		lblRoadName = (TextView) v.findViewById(R.id.lblRoadName);
		lblVillage = (TextView) v.findViewById(R.id.lblVillage);
		lblTaluka = (TextView) v.findViewById(R.id.lblTaluka);
		lblPincode = (TextView) v.findViewById(R.id.lblPincode);
		lblState = (TextView) v.findViewById(R.id.lblState);
		lblCity = (TextView) v.findViewById(R.id.lblCity);
		
		checkAadhaarAddress = (CheckBox) v.findViewById(R.id.chkAadhaarAddress);
		
		btnNext = (Button) v.findViewById(R.id.btnNext);
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimmed, so a field holding only spaces counts as empty in the check below.
				String hName = lblHouseName.getText().toString().trim();
				String rName = lblRoadName.getText().toString().trim();
				String vName = lblVillage.getText().toString().trim();
				String tName = lblTaluka.getText().toString().trim();
				String pName = lblPincode.getText().toString().trim();
				String sName = lblState.getText().toString().trim();
				String cName = lblCity.getText().toString().trim();
				
				// Values are stored before validation, so a rejected click still leaves them in
				// the bundle.
				bundle.putString("HouseName", hName);
				bundle.putString("RoadName", rName);
				bundle.putString("Village", vName);
				bundle.putString("Taluka", tName);
				bundle.putString("Pincode", pName);
				bundle.putString("State", sName);
				bundle.putString("City", cName);
				bundle.putString("Mobile", mobile);
				
				// Only house name and road are required; if either is empty the click does nothing
				// and shows no message.
				if (hName.length() > 0 && rName.length() >0) {
				
					// Ticked means this address is submitted right away as both correspondence and
					// permanent address (doInBackground puts the same values under the C- and
					// P-prefixed keys); unticked moves to the next screen.
					if (checkAadhaarAddress.isChecked()) {
					
						bundle.putString("Checked", "checked");
						btnNext.setText("Proceed to verification");
						
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(btnNext.getWindowToken(), 0);
						// A new task is made on every click because an AsyncTask instance can
						// execute only once.
						new CustomerRegistrationTask(bundle, getActivity()).execute();
					}
					
					else {
					
						btnNext.setText("Next");
						bundle.putString("Checked", "unchecked");
						
						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(btnNext.getWindowToken(), 0);

						Fragment fr = new CustomerRegistrationFragmentThree();
						FragmentManager fm = getFragmentManager();
						fr.setArguments(bundle);
						// A replace without addToBackStack, so Back does not return to this
						// screen.
						fm.beginTransaction().replace(R.id.frameLayout, fr).commit();						
					}					
				}
			}
		});	
		
		return v;
	}
	
	/**
	 * A non-static inner class, so it uses the fragment's prefs, mContainer, getResources() and
	 * getFragmentManager(); the fragment must still be attached when onPreExecute and
	 * onPostExecute run.
	 */
	public class CustomerRegistrationTask extends AsyncTask<Void, Void, String>
	{
		Context context;
		ProgressDialog pd;
		private String salutation, custName, fatherName, alternatePhone, gender, dateOfBirth, houseName, 
		roadName, village, taluka, pincode, state, city, mobile;
		
		private Bundle mBundle;

		/**
		 * Copies every value out of the bundle at construction time, so later changes to the
		 * bundle do not reach this request.
		 */
		public CustomerRegistrationTask(Bundle bundle, FragmentActivity activity) {
			mBundle = bundle;
			context = activity;
			
			salutation = mBundle.getString("Salutation");
			custName = mBundle.getString("CustName");
			fatherName = mBundle.getString("FatherName");
			alternatePhone = mBundle.getString("AlternatePhone");
			gender = mBundle.getString("Gender");
			dateOfBirth = mBundle.getString("DateOfBirth");
			houseName = mBundle.getString("HouseName");
			roadName = mBundle.getString("RoadName");
			village = mBundle.getString("Village");
			taluka = mBundle.getString("Taluka");
			pincode = mBundle.getString("Pincode");
			state = mBundle.getString("State");
			city = mBundle.getString("City");
			mobile = mBundle.getString("Mobile");
		}

		@Override
		protected void onPreExecute() {	
			super.onPreExecute();

			pd = new ProgressDialog(context);
			pd.setMessage(getResources().getString(R.string.loading));
			// Not cancelable, so the user cannot act on the screen until the response arrives and
			// onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {	

			// The RequestTime pattern comes from a string resource; the timestamp is taken when
			// the request is built on the background thread.
			DateFormat dateFormat = new SimpleDateFormat(
					context.getResources().getString(
							R.string.DateTimeFormate));
			Date date = new Date();

			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("RequestTime", dateFormat.format(date));
			dataMap.put("ServerIP", AppUtils.getIPAddress(true));
			dataMap.put("TokenKey", prefs.getString("mToken", ""));
			dataMap.put("UserName", prefs.getString("mUserName", ""));
			
			// Collected customer details; the same house, pincode, road, taluka and village values
			// are sent again below as the P-prefixed fields.
			dataMap.put("Alternatemobilenumber", alternatePhone);
			dataMap.put("CHouseNo", houseName);
			dataMap.put("CPindCode", pincode);
			dataMap.put("CRoadLandmark", roadName);		
			dataMap.put("CTaluka", taluka);
			dataMap.put("CVillage", village);
			dataMap.put("CustomerName", custName);
			dataMap.put("Customer_type", "0");
			dataMap.put("DOB", dateOfBirth);
			dataMap.put("DeviceId", "");
			dataMap.put("FathersName", fatherName);
			dataMap.put("Gender", gender);
			dataMap.put("GroupLeaderID", "0");
			dataMap.put("MobileNumber", mobile);		
			dataMap.put("PHouseNo", houseName);
			dataMap.put("PPinCode", pincode);
			dataMap.put("PRoadLandmark", roadName);
			dataMap.put("PTaluka", taluka);
			dataMap.put("PVillage", village);
			dataMap.put("RRN", "");
			dataMap.put("Salutation", salutation);
			dataMap.put("SenderType", "Non KYC");
			
			// For Non-KYC flow
			dataMap.put("KYCAddressProof", "");
			dataMap.put("KYCIdProof", "");
			dataMap.put("KYCIdProofNo", "");
			
			dataMap.put("MinorNominationeeAddress", "");
			dataMap.put("MinorNominationeeName", "");
			dataMap.put("MinorNominationeePincode", "");
			dataMap.put("MinorNominationeeRelationship", "");
		
			dataMap.put("KYCIdProofNo", "");
			dataMap.put("MinorNominationeeAddress", "");
			dataMap.put("MinorNominationeeSalutation", "");
			dataMap.put("NominationeeAddress", "");
			dataMap.put("NominationeeAddressFlag", "");
			dataMap.put("NominationeeAge", "");
			
			dataMap.put("MinorNominationeeAddress", "");
			dataMap.put("NominationeeDOB", "");
			dataMap.put("NominationeeName", "");
			dataMap.put("NominationeePincode", "");
			dataMap.put("NominationeeRelationship", "");
			dataMap.put("NominationeeSalutation", "");
			dataMap.put("OrganizationId", "21474574");
			
			Gson gson = new GsonBuilder().create();
			// Serializes the map as one flat JSON object of string pairs; HashMap gives no fixed
			// key order.
			String requestJson = gson.toJson(dataMap, Map.class);

			String url = "https://203.0.113.10:847/AxisDRService.svc/CustomerRegistration";
			// Runs on the background thread; the returned string, possibly null, is handed to
			// onPostExecute.
			String response = AppUtils.postHTPPRequest(url, requestJson);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			try {
				
				// Dismissed first so the dialog closes on every path, including when parsing below
				// throws.
				pd.dismiss();
				Log.d("TAG", "Customer Reg response :: " + result);		
				
				if (result != null) {		
					
					JSONObject object = new JSONObject(result);	
					// getString throws if a key is absent, so even a success response must carry
					// ErrorDescription; a missing key falls to the catch and its service_check
					// alert.
					String errorCode = object.getString("ErrorCode");
					String errorDesc = object.getString("ErrorDescription");
					
					// Success needs CustomerId in the response; the next screen gets a fresh
					// bundle holding only CustomerId and MobileNumber, not the earlier
					// registration values.
					if(errorCode.equalsIgnoreCase("0")){
						
						String customerId = object.getString("CustomerId");

						Fragment fr = new VerifyCustomerFragment();
						FragmentManager fm = getFragmentManager();
						Bundle bundle = new Bundle();
						bundle.putString("CustomerId", customerId);
						bundle.putString("MobileNumber", mobile);
						fr.setArguments(bundle);
						fm.beginTransaction()
								.replace(R.id.frameLayout, fr)
								.commit();					
					}		
					else if(errorCode.equalsIgnoreCase("2")){	
						AppUtils.showAlert(getActivity(), errorDesc, mContainer);
					}
					
				}					
				else {
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);					
				}
				
			} catch (Exception e) {
				e.printStackTrace();
				AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
			}
		}	
	}	
	
	/**
	 * Looks up state and city for a pincode and writes them into lblState and lblCity.
	 */
	public class GetDetailsByPincodeTask extends AsyncTask<Void, Void, String>
	{
		ProgressDialog pd;
		String pinCode;

		public GetDetailsByPincodeTask(String pincode) {
			pinCode = pincode;
		}

		@Override
		protected void onPreExecute() {	
			super.onPreExecute();

			// No context is passed in, so it uses getActivity(), and the fragment must be attached
			// at this point.
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg0) {	

			DateFormat dateFormat = new SimpleDateFormat(
					AppDortalio.get().getResources().getString(
							R.string.DateTimeFormate));
			Date date = new Date();

			Map<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("RequestTime", dateFormat.format(date));
			dataMap.put("ServerIP", AppUtils.getIPAddress(true));
			dataMap.put("TokenKey", prefs.getString("mToken", ""));
			dataMap.put("UserName", prefs.getString("mUserName", ""));
			// The only request field besides the common token header is the pincode as given to
			// the constructor.
			dataMap.put("PinCode", pinCode);				

			Gson gson = new GsonBuilder().create();
			String requestJson = gson.toJson(dataMap, Map.class);

			String url = "https://203.0.113.10:847/AxisDRService.svc/GetPinCodeDetail";
			String response = AppUtils.postHTPPRequest(url, requestJson);

			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			try {
				
				pd.dismiss();
				Log.d("TAG", "GetDetailsByPINCODE response :: " + result);		
				
				if (result != null) {
					
					JSONObject object = new JSONObject(result);
					String code = object.getString("ErrorCode");
					
					// On success both labels take the server values; any other code, or a null
					// response, clears both so that an old state and city do not stay beside a new
					// pincode, then shows a toast.
					if(code.equalsIgnoreCase("0")){
						String state = object.getString("State");
						String city = object.getString("City");
						lblState.setText(state);
						lblCity.setText(city);
					}
					else{
						lblState.setText("");
						lblCity.setText("");
						AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_pincode));						
					}					
				}					
				else {
					lblState.setText("");
					lblCity.setText("");
					AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_pincode));
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}	
	}

}
