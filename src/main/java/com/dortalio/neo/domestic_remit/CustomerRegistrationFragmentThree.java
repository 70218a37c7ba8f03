/*
 * Collects a customer's permanent address as the third registration step, then submits the whole
 * registration. Values from earlier steps arrive in the fragment arguments and are carried along
 * unchanged. Typing a six-digit pincode that passes the digit check starts
 * GetDetailsByPincodeTask, which posts to a pincode-detail service and fills the state and city
 * labels, or clears them if the lookup fails. The Next button trims the inputs, builds one bundle
 * of earlier and permanent values, and validates them in a fixed order. It then runs
 * CustomerRegistrationTask, which posts everything as JSON and, on ErrorCode "0", opens
 * VerifyCustomerFragment with the returned CustomerId. Both tasks read the token and user name
 * from the preferences opened in onCreateView, so neither can run before the view exists.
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
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CustomerRegistrationFragmentThree extends Fragment{
	
	/**
	 * Personal values from earlier steps, read from the arguments in onCreateView and copied
	 * unchanged into the bundle built on Next.
	 */
	private String salutation;
	private String custName;
	private String fatherName;
	private String alternatePhone;
	private String sex;
	private String dateOfBirth;
	private String mobile;

	/**
	 * Address values from the previous step, forwarded and later sent under the C-prefixed request
	 * keys; they are separate from the permanent address typed on this screen.
	 */
	private String houseName;
	private String roadName;
	private String village;
	private String taluka;
	private String pincode;
	private String state;
	private String city;
	
	private EditText txtHouseName;
	private EditText txtRoadName;
	private EditText txtVillage;
	private EditText txtTaluka;
	private EditText txtPincode;
	
	private TextView lblState;
	private TextView lblCity;
	private Button btnNext;
	
	/**
	 * House and road need 1 to 50 characters from letters, digits, whitespace and / . ' & , -.
	 * matches() requires the whole string to fit, so "12/B" passes and "12#B" fails.
	 */
	private static final Pattern PERM_HOUSE_PATTERN 
	= Pattern.compile("[a-zA-Z0-9/.'&,\\s\\-]{1,50}");
	
	private static final Pattern PERM_ROAD_PATTERN 
	= Pattern.compile("[a-zA-Z0-9/.'&,\\s\\-]{1,50}");
	
	/**
	 * Village and taluka allow zero characters, so leaving either field empty still passes
	 * validation.
	 */
	private static final Pattern PERM_VILLAGE_PATTERN 
	= Pattern.compile("[a-zA-Z0-9/.'&,\\s\\-]{0,50}");
	
	private static final Pattern PERM_TALUKA_PATTERN 
	= Pattern.compile("[a-zA-Z0-9/.'&,\\s\\-]{0,50}");
	
	/**
	 * Accepts 1 to 6 digits only; the exact length of six is enforced separately by the pincode
	 * watcher and by the Next check.
	 */
	private static final Pattern PINCODE_PATTERN 
	= Pattern.compile("[0-9]{1,6}");
	/**
	 * Kept so alerts shown by AppUtils.showAlert from the tasks can be attached to this container.
	 */
	ViewGroup mContainer;
	
	@Override
	public void onResume() {
		super.onResume();
		// Writes 5 to the static NavButton.recentSection every time this screen resumes.
		NavButton.recentSection = 5;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retaining the instance keeps these fields, and any running task's reference to this
		// fragment, across activity recreation such as rotation.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	SharedPreferences prefs;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
			View v = inflater.inflate(R.layout.activity_cust_registration_permanent_details, container,false);
			mContainer = container;
			// Both tasks read the login token and user name from these preferences on their
			// background threads.
			prefs = this.getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
			// The fragment requires arguments; a missing bundle would make the getString calls
			// below throw. An absent key simply yields null.
			Bundle bundle = this.getArguments();
			
			salutation = bundle.getString("Salutation");
			sex = bundle.getString("Gender");
			custName = bundle.getString("CustName");
			fatherName = bundle.getString("FatherName");
			
			alternatePhone = bundle.getString("AlternatePhone");
			dateOfBirth = bundle.getString("DateOfBirth");
			mobile = bundle.getString("Mobile");

			houseName = bundle.getString("HouseName");
			roadName = bundle.getString("RoadName");
			village = bundle.getString("Village");
			taluka = bundle.getString("Taluka");
			pincode = bundle.getString("Pincode");
			state = bundle.getString("State");
			city = bundle.getString("City");
			
			txtHouseName = (EditText)v.findViewById(R.id.txtHouseName);
			txtRoadName = (EditText)v.findViewById(R.id.txtRoadName);
			txtVillage = (EditText)v.findViewById(R.id.txtVillage);
			txtTaluka = (EditText)v.findViewById(R.id.txtTaluka);
			txtPincode = (EditText)v.findViewById(R.id.txtPincode);
			lblState = (TextView)v.findViewById(R.id.txtState);
			lblCity = (TextView)v.findViewById(R.id.txtCity);
			btnNext = (Button)v.findViewById(R.id.btnNext);
			
			// Look up state and city once a full six-digit pincode is entered
			txtPincode.addTextChangedListener(new TextWatcher(){
				
			
				@Override
				public void afterTextChanged(Editable arg0) {
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					// Runs on every edit. Only text that is exactly six characters and all digits
					// hides the keyboard and starts a lookup. For example, "56000" does nothing,
					// while adding "1" to make "560001" starts one task. Each later edit that
					// again produces six digits starts another lookup.
					if((s.length()==6)){
						if(CheckPincode(s.toString())){
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(txtPincode.getWindowToken(), 0);
							new GetDetailsByPincodeTask(s.toString()).execute();
						}
					}
				}	  
				
			  });
			
			btnNext.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Inputs are trimmed first, so surrounding spaces neither count toward pattern
					// lengths nor satisfy the non-empty checks.
					String permHouseName = txtHouseName.getText().toString().trim();
					String permRoadName = txtRoadName.getText().toString().trim();
					String permVillage = txtVillage.getText().toString().trim();
					String permTaluka = txtTaluka.getText().toString().trim();
					String permPincode = txtPincode.getText().toString().trim();
					// State and city come from labels filled by the pincode lookup, not from typed
					// input.
					String permState = lblState.getText().toString().trim();
					String permCity = lblCity.getText().toString().trim();
					
					// The bundle is built before validation; its keys must match those read in the
					// CustomerRegistrationTask constructor.
					Bundle bundle = new Bundle();
					bundle.putString("Salutation", salutation);
					bundle.putString("CustName",custName);
					bundle.putString("FatherName",fatherName);
					bundle.putString("AlternatePhone",alternatePhone);
					bundle.putString("Gender", sex);
					bundle.putString("DateOfBirth", dateOfBirth);
					
					bundle.putString("HouseName", houseName);
					bundle.putString("RoadName", roadName);
					bundle.putString("Village", village);
					bundle.putString("Taluka", taluka);
					bundle.putString("Pincode", pincode);
					bundle.putString("State", state);
					bundle.putString("City", city);
					bundle.putString("Mobile", mobile);
					
					bundle.putString("PHouseNo", permHouseName);
					bundle.putString("PPinCode", permPincode);
					bundle.putString("PRoadLandmark", permRoadName);
					bundle.putString("PTaluka", permTaluka);
					bundle.putString("PVillage", permVillage);
					bundle.putString("PState", permState);
					bundle.putString("PCity", permCity);
					
					// House, road and pincode are required, while village and taluka are optional.
					// The checks run in order and only the first failure shows a toast.
					if((permHouseName.length()>0) && (permRoadName.length()>0) &&(permPincode.length()>0)){
						if(!CheckPermHouse(permHouseName)){
							AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_house));
						}
						else if(!CheckPermRoad(permRoadName)){
							AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_road));
						}
						else if(!CheckPermVillage(permVillage)){
							AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_village));
						}
						else if(!CheckPermTaluka(permTaluka)){
							AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_taluka));
						}
						else if((lblState.length()==0)||(lblCity.length()==0)){
							AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_pincode));
						}
						else if(!CheckPincode(permPincode) || (permPincode.length()<6)){
							AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_pincode));
						}
						else{
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(btnNext.getWindowToken(), 0);
							// The activity passed here is used as the context for the progress
							// dialog and the date-format resource.
							new CustomerRegistrationTask(bundle,getActivity()).execute();
						}
						
					}
					else{
						AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_details));
					}
				}
			});
			
		
		return v;
	}
	
	protected boolean CheckPermHouse(String strHouse) {
		Matcher m = PERM_HOUSE_PATTERN.matcher(strHouse);		return m.matches();
	}
	protected boolean CheckPincode(String strPincode) {
		Matcher m = PINCODE_PATTERN.matcher(strPincode);		return m.matches();
	}
	
	protected boolean CheckPermRoad(String strRoad) {
		Matcher m = PERM_ROAD_PATTERN.matcher(strRoad);		return m.matches();
	}
	
	protected boolean CheckPermVillage(String strVillage) {
		Matcher m = PERM_VILLAGE_PATTERN.matcher(strVillage);		return m.matches();
	}
	
	protected boolean CheckPermTaluka(String strTaluka) {
		Matcher m = PERM_TALUKA_PATTERN.matcher(strTaluka);		return m.matches();
	}
	
	
	/**
	 * This is an inner class so it can use the fragment's prefs, mContainer, getResources and
	 * getFragmentManager.
	 */
	public class CustomerRegistrationTask extends AsyncTask<Void, Void, String> {
		ProgressDialog pd;
		private Bundle mBundle;
		Context context;
		
		private String salutation;
		private String custName;
		private String fatherName;
		private String alternatePhone;
		private String gender;
		private String dateOfBirth;
		
		private String houseName;
		private String roadName;
		private String village;
		private String taluka;
		private String pincode;
		private String state;
		private String city;
		private String mobile;
		
		private String permHouseName;
		private String permRoadName;
		private String permVillage;
		private String permTaluka;
		private String permPincode;
		private String permState;
		private String permCity;
		
		/**
		 * Unpacks every bundle key into fields on the UI thread, so doInBackground reads only
		 * plain strings.
		 */
		public CustomerRegistrationTask(Bundle b, FragmentActivity ctx){
			this.mBundle = b;	
			this.context = ctx;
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
			
			permHouseName = mBundle.getString("PHouseNo");
			permRoadName = mBundle.getString("PRoadLandmark");
			permVillage = mBundle.getString("PVillage");
			permTaluka = mBundle.getString("PTaluka");
			permPincode = mBundle.getString("PPinCode");
			permState = mBundle.getString("PState");
			permCity = mBundle.getString("PCity");
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A non-cancelable dialog blocks input until onPostExecute dismisses it.
			pd = new ProgressDialog(context);
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String strResponse="";
			DateFormat df = new SimpleDateFormat(context.getResources()
					.getString(R.string.DateTimeFormate));
			Date date = new Date();
			// Gson turns this flat map into one JSON object. Putting the same key twice keeps only
			// the last value, so each key appears once in the request.
			HashMap<String,String> map = new HashMap<String, String>();
			// The request time uses the pattern in the DateTimeFormate string resource, applied to
			// the moment the request is built.
			map.put("RequestTime", df.format(date));
			map.put("ServerIP", AppUtils.getIPAddress(true));
			map.put("TokenKey", prefs.getString("mToken", ""));
			map.put("UserName", prefs.getString("mUserName", ""));
			map.put("Alternatemobilenumber", alternatePhone);
			map.put("CHouseNo", houseName);
			map.put("CPindCode", pincode);
			map.put("CRoadLandmark", roadName);
			map.put("CTaluka", taluka);
			map.put("CVillage", village);
			map.put("CustomerName", custName);
			// Customer_type and GroupLeaderID are fixed at "0" and SenderType is fixed at "Non
			// KYC"; the KYC and nominee fields below are sent as empty strings.
			map.put("Customer_type", "0");
			map.put("DOB", dateOfBirth);
			map.put("DeviceId", "");
			map.put("FathersName", fatherName);
			map.put("Gender", gender);
			map.put("GroupLeaderID", "0");
			map.put("MobileNumber", mobile);
			map.put("PHouseNo", permHouseName);
			map.put("PPinCode", permPincode);
			map.put("PRoadLandmark", permRoadName);
			map.put("PTaluka", permTaluka);
			map.put("PVillage", permVillage);
			map.put("RRN", "");
			map.put("Salutation", salutation);
			map.put("SenderType", "Non KYC");
			map.put("KYCAddressProof", "");
			map.put("KYCIdProof", "");
			map.put("KYCIdProofNo", "");
			map.put("MinorNominationeeAddress", "");
			map.put("MinorNominationeeName", "");
			map.put("MinorNominationeePincode", "");
			map.put("MinorNominationeeRelationship", "");
			map.put("KYCIdProofNo", "");
			map.put("MinorNominationeeAddress", "");
			map.put("MinorNominationeeSalutation", "");
			map.put("NominationeeAddress", "");
			map.put("NominationeeAddressFlag", "");
			map.put("NominationeeAge", "");
			map.put("MinorNominationeeAddress", "");
			map.put("NominationeeDOB", "");
			map.put("NominationeeName", "");
			map.put("NominationeePincode", "");
			map.put("NominationeeRelationship", "");
			map.put("NominationeeSalutation", "");
			map.put("OrganizationId","YOUR_ORGANIZATION_ID");
			String requestJson = new GsonBuilder().create().toJson(map, Map.class);
			// Whatever postHTPPRequest returns goes to onPostExecute. A null result is handled as
			// a service failure there, and unparsable text ends in its catch block.
			strResponse = AppUtils.postHTPPRequest("https://203.0.113.10:847/DRService.svc/CustomerRegistration", requestJson);
			return strResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				// The dialog is dismissed before anything else, so it closes even when parsing
				// later throws.
				pd.dismiss();
				
				Log.d("TAG", "Customer Reg response frag 3 :: " + result);
				
				if (result != null) {
					JSONObject json = new JSONObject(result);
					// getString throws if ErrorCode or ErrorDescription is missing, which lands in
					// the catch block and shows the generic service alert.
					String errorCode = json.getString("ErrorCode");
					String errorMessage = json.getString("ErrorDescription");

					// Code "0" moves to verification and code "2" shows the server's
					// ErrorDescription. Any other code leaves the screen unchanged with no
					// message.
					if (errorCode.equalsIgnoreCase("0")) {

						String customerId = json.getString("CustomerId");
						
						VerifyCustomerFragment frg = new VerifyCustomerFragment();
						// Replaces the content of R.id.frameLayout without adding to the back
						// stack, so Back does not return to this step.
						FragmentManager fragmentManager = getFragmentManager();
						Bundle args = new Bundle();
						args.putString("CustomerId", customerId);
						args.putString("MobileNumber", mobile);
						frg.setArguments(args);
						FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
						fragmentTransaction.replace(R.id.frameLayout,frg).commit();
					}
					else if(errorCode.equalsIgnoreCase("2")){
						AppUtils.showAlert(getActivity(), errorMessage,mContainer);
					}
					
				} else {
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check),mContainer);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// The generic alert is shown only while the fragment is still attached to an
				// activity.
				if (getActivity() != null) {
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check),mContainer);
				}
			}
		}
	}

	/**
	 * Looks up state and city for a pincode and writes them into the labels that the Next check
	 * depends on.
	 */
	public class GetDetailsByPincodeTask extends AsyncTask<Void, Void, String> {
		
		ProgressDialog pd;
		String pinCode;
		
		public GetDetailsByPincodeTask(String pinCode){
			this.pinCode = pinCode;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Uses getActivity() as the dialog context, so the fragment must be attached when the
			// task starts.
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			String strResponse="";
			// Reads the date-format resource through AppDortalio.get() instead of an activity
			// context.
			DateFormat df = new SimpleDateFormat(AppDortalio.get().getResources()
					.getString(R.string.DateTimeFormate));
			Date date = new Date();
			HashMap<String,String> map = new HashMap<String, String>();
			map.put("RequestTime", df.format(date));
			map.put("ServerIP", AppUtils.getIPAddress(true));
			map.put("TokenKey", prefs.getString("mToken", ""));
			map.put("UserName", prefs.getString("mUserName", ""));
			// Sends only the pincode plus the same time, IP, token and user-name fields as the
			// registration request.
			map.put("PinCode", pinCode);				
			
			String requestJson = new GsonBuilder().create().toJson(map, Map.class);
			strResponse = AppUtils.postHTPPRequest("https://203.0.113.10:847/DRService.svc/GetPinCodeDetail", requestJson);
			return strResponse;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			try {
				pd.dismiss();
				
				Log.d("TAG", "GetDetailsByPINCODE response in cust reg_perm:: " + result);
				
				if (result != null) {
					JSONObject json = new JSONObject(result);
					String errorCode = json.getString("ErrorCode");

					// Success fills both labels. Any other code, or a null result, clears them so
					// that a state and city from an earlier pincode cannot satisfy the Next check.
					if (errorCode.equalsIgnoreCase("0")) {
						lblState.setText(json.getString("State"));
						lblCity.setText(json.getString("City"));
					}
					else {
						lblState.setText("");
						lblCity.setText("");
						AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_pincode));
					}
				} else {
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
