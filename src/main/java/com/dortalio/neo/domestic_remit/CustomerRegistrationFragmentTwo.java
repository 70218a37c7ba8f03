/*
 * Collects the correspondence address step of a customer registration flow. It reads earlier
 * profile values from the fragment arguments, validates house, road, village, taluka and pincode
 * input, and fills state and city from a server lookup that starts when six digits are typed. On
 * Next with the permanent-address box checked, a background task posts the whole profile and then
 * opens VerifyCustomerFragment with the returned customer id. Otherwise the values go to
 * CustomerRegistrationFragmentThree in a bundle. Both inner tasks read the token and user name
 * from prefs, which onCreateView assigns, so the view must have been created before either task
 * runs.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CustomerRegistrationFragmentTwo extends Fragment {
	/**
	 * Kept so the registration task can pass it to AppUtils.showAlert when it reports a failure.
	 */
	ViewGroup mContainer;
	private EditText txtHouseName, txtRoadName, txtVillage, txtTaluka,
			txtPincode;
	private TextView lblState, lblCity;
	private CheckBox checkPerm;
	private Button btnNext;
	/**
	 * Assigned in onCreateView from the "app_prefs" file; both tasks read mToken and mUserName
	 * from it on their background threads.
	 */
	SharedPreferences prefs;
	
	/**
	 * House and road need 1 to 50 characters from letters, digits, whitespace and / . ' & , -; the
	 * Check methods call matches(), so the whole string must fit.
	 */
	private static final Pattern HOUSE_PATTERN = Pattern
			.compile("[a-zA-Z0-9/.'&,\\s\\-]{1,50}");
	private static final Pattern ROAD_PATTERN = Pattern
			.compile("[a-zA-Z0-9/.'&,\\s\\-]{1,50}");
	/**
	 * Village and taluka allow zero characters, so an empty field passes validation and is sent as
	 * an empty string.
	 */
	private static final Pattern VILLAGE_PATTERN = Pattern
			.compile("[a-zA-Z0-9/.'&,\\s\\-]{0,50}");
	private static final Pattern TALUKA_PATTERN = Pattern
			.compile("[a-zA-Z0-9/.'&,\\s\\-]{0,50}");
	/**
	 * Accepts 1 to 6 digits; callers add a length test so only exactly six digits are used.
	 */
	private static final Pattern PINCODE_PATTERN = Pattern
			.compile("[0-9]{1,6}");
	
	@Override
	public void onResume() {
		super.onResume();
		// Stores 5 in the static NavButton.recentSection each time this screen returns to the
		// foreground.
		NavButton.recentSection=5;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps this fragment instance across configuration changes, so its fields survive.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.activity_cust_reg_correspondence_address,container, false);

		mContainer = container;
		prefs = this.getActivity().getSharedPreferences("app_prefs",Context.MODE_PRIVATE);

		// The caller must set arguments; without them bundle is null and the first getString
		// throws.
		Bundle bundle = this.getArguments();
		// These are final so the click listener below can copy them into the outgoing bundle.
		final String salutation = bundle.getString("Salutation");
		final String mobile = bundle.getString("Mobile");
		final String custName = bundle.getString("CustName");
		final String fatherName = bundle.getString("FatherName");
		final String alternatePhone = bundle.getString("AlternatePhone");
		final String gender = bundle.getString("Gender");
		final String dateOfBirth = bundle.getString("DateOfBirth");

		txtHouseName = (EditText) v.findViewById(R.id.txtHouseName);
		txtRoadName = (EditText) v.findViewById(R.id.txtRoadName);
		txtVillage = (EditText) v.findViewById(R.id.txtVillage);
		txtTaluka = (EditText) v.findViewById(R.id.txtTaluka);
		txtPincode = (EditText) v.findViewById(R.id.txtPincode);
		lblState = (TextView) v.findViewById(R.id.txtState);
		lblCity = (TextView) v.findViewById(R.id.txtCity);
		checkPerm = (CheckBox) v.findViewById(R.id.chkPermAddress);
		btnNext = (Button) v.findViewById(R.id.btnNext);

		// Each edit that leaves exactly six digits in the field starts a new lookup, so deleting
		// and retyping a digit sends another request.
		txtPincode.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The text is checked untrimmed, so a space in it makes the pattern fail and no
				// lookup starts.
				if (s.length() == 6 && CheckPincode(s.toString())) {

					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtPincode.getWindowToken(), 0);

					new GetDetailsByPincodeTask(s.toString()).execute();
				}
			}
		});

		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				String houseName = txtHouseName.getText().toString().trim();
				String roadName = txtRoadName.getText().toString().trim();
				String village = txtVillage.getText().toString().trim();
				String taluka = txtTaluka.getText().toString().trim();
				String pincode = txtPincode.getText().toString().trim();
				// State and city are not typed by the user; they stay empty until a lookup
				// succeeds and are cleared when one fails.
				String state = lblState.getText().toString().trim();
				String city = lblCity.getText().toString().trim();

				// This bundle carries every earlier value plus the address and is used either for
				// the registration request or as the next fragment's arguments.
				final Bundle detailsBundle = new Bundle();
				detailsBundle.putString("Salutation", salutation);
				detailsBundle.putString("CustName", custName);
				detailsBundle.putString("FatherName", fatherName);
				detailsBundle.putString("AlternatePhone", alternatePhone);
				detailsBundle.putString("Gender", gender);
				detailsBundle.putString("DateOfBirth", dateOfBirth);
				detailsBundle.putString("HouseName", houseName);
				detailsBundle.putString("RoadName", roadName);
				detailsBundle.putString("Village", village);
				detailsBundle.putString("Taluka", taluka);
				detailsBundle.putString("Pincode", pincode);
				detailsBundle.putString("State", state);
				detailsBundle.putString("City", city);
				detailsBundle.putString("Mobile", mobile);

				// House and road are the only required typed fields; if either is empty, no other
				// check runs and the generic details toast is shown.
				if (houseName.length() > 0 && roadName.length() > 0) {
					// The checks run in order and stop at the first failure, so each tap shows at
					// most one toast.
					if (!CheckHouse(houseName)) {
						AppUtils.showToast(getActivity(),
								getResources().getString(R.string.valid_house));
					} else if (!CheckRoad(roadName)) {
						AppUtils.showToast(getActivity(),
								getResources().getString(R.string.valid_road));
					} else if (!CheckVillage(village)) {
						AppUtils.showToast(getActivity(),
								getResources().getString(R.string.valid_village));
					} else if (!CheckTaluka(taluka)) {
						AppUtils.showToast(getActivity(),
								getResources().getString(R.string.valid_taluka));
					} else if (lblState.length() == 0 || lblCity.length() == 0) {
						AppUtils.showToast(getActivity(),
								getResources().getString(R.string.valid_pincode));
					} else if (!CheckPincode(pincode) || pincode.length() < 6) {
						AppUtils.showToast(getActivity(),
								getResources().getString(R.string.valid_pincode));

					} else if (checkPerm.isChecked()) {

						// Checked means registration is sent now, with this one address filling
						// both the correspondence and the permanent fields.
						detailsBundle.putString("Checked", "checked");
						btnNext.setText("Proceed to verification");

						InputMethodManager imm = (InputMethodManager) getActivity()
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(btnNext.getWindowToken(), 0);

						new CustomerRegistrationTask(detailsBundle, getActivity())
								.execute();

					} else {

						 btnNext.setText("Next");
						 // Unchecked means the next screen continues the flow, receiving all
						 // values in detailsBundle with Checked set to "unchecked".
						 detailsBundle.putString("Checked", "unchecked");
						 InputMethodManager imm = (InputMethodManager)
						 getActivity()
						 .getSystemService(Context.INPUT_METHOD_SERVICE);
						 imm.hideSoftInputFromWindow(btnNext.getWindowToken(),
						 0);

						 CustomerRegistrationFragmentThree custFragmentThree =
						 new CustomerRegistrationFragmentThree();
						 FragmentManager manager =
						 CustomerRegistrationFragmentTwo.this
						 .getFragmentManager();
						
						 custFragmentThree.setArguments(detailsBundle);
						 manager.beginTransaction()
						 .replace(R.id.frameLayout, custFragmentThree).commit();
					}
				} else {
					AppUtils.showToast(getActivity(),
							getResources().getString(R.string.valid_details));
				}

			}
		});

		return v;
	}

	/**
	 * Used both by the text watcher and by the Next validation; matches() tests the whole string.
	 */
	protected boolean CheckPincode(String pincode) {
		Matcher m = PINCODE_PATTERN.matcher(pincode);
		return m.matches();
	}

	protected boolean CheckHouse(String h) {
		Matcher hh = HOUSE_PATTERN.matcher(h);
		return hh.matches();
	}

	protected boolean CheckRoad(String r) {
		Matcher rr = ROAD_PATTERN.matcher(r);
		return rr.matches();
	}

	protected boolean CheckVillage(String v) {
		Matcher vv = VILLAGE_PATTERN.matcher(v);
		return vv.matches();
	}

	protected boolean CheckTaluka(String t) {
		Matcher tt = TALUKA_PATTERN.matcher(t);
		return tt.matches();
	}

	/**
	 * Looks up state and city for a six-digit pincode and writes them into the two labels, which
	 * the Next validation then requires to be non-empty.
	 */
	public class GetDetailsByPincodeTask extends AsyncTask<Void, Void, String> {

		ProgressDialog pd;
		String pinCode;

		public GetDetailsByPincodeTask(String pinCode) {
			this.pinCode = pinCode;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.loading));
			// Not cancelable, so the form cannot be used while the lookup runs; onPostExecute
			// closes it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... param) {

			// Calls getActivity() from the background thread, so the fragment must still be
			// attached when this runs.
			DateFormat df = new SimpleDateFormat(getActivity().getResources()
					.getString(R.string.DateTimeFormate));
			Date date = new Date();
			
			// Gson turns this map into a flat JSON object holding the request time, device IP,
			// stored token, user name and pincode.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("RequestTime", df.format(date));
			map.put("ServerIP", AppUtils.getIPAddress(true));
			// Empty strings are sent when no token or user name has been saved.
			map.put("TokenKey", prefs.getString("mToken", ""));
			map.put("UserName", prefs.getString("mUserName", ""));
			map.put("PinCode", pinCode);

			Gson gson = new GsonBuilder().create();
			String request = gson.toJson(map, Map.class);

			// onPostExecute treats a null result from AppUtils.postHTPPRequest as a failed call.
			String response = AppUtils
					.postHTPPRequest(
							"https://203.0.113.10:847/AxisDRService.svc/GetPinCodeDetail",
							request);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				pd.dismiss();

				Log.d("TAG", "GetDetailsByPINCODE response :: " + response);

				// A null response or a non-"0" ErrorCode clears both labels, so Next refuses to
				// continue until a later lookup succeeds.
				if (response != null) {

					JSONObject object = new JSONObject(response);
					String errCode = object.getString("ErrorCode");
					if (errCode.equalsIgnoreCase("0")) {

						lblState.setText(object.getString("State"));
						lblCity.setText(object.getString("City"));
					} else {
						lblState.setText("");
						lblCity.setText("");
						AppUtils.showToast(getActivity(),
								getResources().getString(R.string.valid_pincode));
					}
				} else {
					lblState.setText("");
					lblCity.setText("");
					AppUtils.showToast(getActivity(),
							getResources().getString(R.string.valid_pincode));
				}

			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}

	/**
	 * Sends the full registration built from the bundle and, on ErrorCode "0", opens
	 * VerifyCustomerFragment with the returned CustomerId and the mobile number.
	 */
	public class CustomerRegistrationTask extends
			AsyncTask<Void, Void, String> {

		ProgressDialog pd;
		Context context;
		private String salutation, mobile, custName, fatherName,
				alternatePhone, gender, dateOfBirth, houseName, roadName,
				village, taluka, pincode, state, city;
		private Bundle mBundle;

		/**
		 * All values are copied out of the bundle here, on the calling thread, before the task
		 * starts.
		 */
		public CustomerRegistrationTask(Bundle bundle, FragmentActivity activity) {
			this.mBundle = bundle;
			this.context = activity;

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
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... param) {

			// Reads resources through the context passed to the constructor rather than through
			// getActivity().
			DateFormat df = new SimpleDateFormat(context.getResources()
					.getString(R.string.DateTimeFormate));
			Date date = new Date();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("RequestTime", df.format(date));
			map.put("ServerIP", AppUtils.getIPAddress(true));
			map.put("TokenKey", prefs.getString("mToken", ""));
			map.put("UserName", prefs.getString("mUserName", ""));
			/* Profile Detail's */
			map.put("Alternatemobilenumber", alternatePhone);
			// C-prefixed keys hold the correspondence address and P-prefixed keys the permanent
			// one; this path fills both from the same typed values.
			map.put("CHouseNo", houseName); // PHouseNo --> Permanent Address
			map.put("CPindCode", pincode);
			map.put("CRoadLandmark", roadName); // PRoadLandmark --> Permanent
												// Address
			map.put("CTaluka", taluka);
			map.put("CVillage", village);
			map.put("CustomerName", custName);

			// Customer_type, GroupLeaderID, SenderType and OrganizationId are fixed literals, and
			// DeviceId and RRN are sent empty.
			map.put("Customer_type", "0");
			map.put("DOB", dateOfBirth);
			map.put("DeviceId", "");
			map.put("FathersName", fatherName);
			map.put("Gender", gender);
			map.put("GroupLeaderID", "0");
			map.put("MobileNumber", mobile);
			map.put("PHouseNo", houseName);
			map.put("PPinCode", pincode);
			map.put("PRoadLandmark", roadName);
			map.put("PTaluka", taluka);
			map.put("PVillage", village);
			map.put("RRN", "");
			map.put("Salutation", salutation);
			map.put("SenderType", "Non KYC");

			/* Document's Upload Detail's */
			map.put("KYCAddressProof", "");
			// Every document, minor nominee and nominee key is sent as an empty string, because
			// this screen collects none of them.
			map.put("KYCIdProof", "");
			map.put("KYCIdProofNo", "");

			/* Minor Nominee */
			map.put("MinorNominationeeAddress", "");
			map.put("MinorNominationeeName", "");
			map.put("MinorNominationeePincode", "");
			map.put("MinorNominationeeRelationship", "");
			map.put("KYCIdProofNo", "");
			map.put("MinorNominationeeAddress", "");
			map.put("MinorNominationeeSalutation", "");

			/* Nominee Detail's */
			map.put("NominationeeAddress", "");
			map.put("NominationeeAddressFlag", "");
			map.put("NominationeeAge", "");
			map.put("MinorNominationeeAddress", "");
			map.put("NominationeeDOB", "");
			map.put("NominationeeName", "");
			map.put("NominationeePincode", "");
			map.put("NominationeeRelationship", "");
			map.put("NominationeeSalutation", "");

			map.put("OrganizationId", "21474574");

			Gson gson = new GsonBuilder().create();
			String request = gson.toJson(map, Map.class);

			String response = AppUtils
					.postHTPPRequest(
							"https://203.0.113.10:847/AxisDRService.svc/CustomerRegistration",
							request);
			return response;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			try {
				pd.dismiss();

				Log.d("TAG", "Customer Reg response :: " + response);

				if (response != null) {
					String errCode;
					String errDescription;
					JSONObject object = new JSONObject(response);
					errCode = object.getString("ErrorCode");
					// ErrorDescription is read before the code is checked, so a response without
					// it goes to the catch block even when ErrorCode is "0".
					errDescription = object.getString("ErrorDescription");
					// Only "0" moves on and "2" shows the server's description; any other code
					// just closes the dialog and leaves the form unchanged.
					if (errCode.equalsIgnoreCase("0")) {
						String customerId = object.getString("CustomerId");
						VerifyCustomerFragment verifyCustomerFragment = new VerifyCustomerFragment();

						// Uses the outer fragment's manager to swap R.id.frameLayout to the
						// verification screen.
						FragmentManager manager = getFragmentManager();

						Bundle bundle = new Bundle();
						bundle.putString("CustomerId", customerId);
						bundle.putString("MobileNumber", mobile);

						verifyCustomerFragment.setArguments(bundle);
						manager.beginTransaction().replace(R.id.frameLayout, verifyCustomerFragment)
								.commit();
					} else if (errCode.equalsIgnoreCase("2")) {
						AppUtils.showAlert(getActivity(), errDescription,mContainer);
					}
				} else {
					AppUtils.showAlert(getActivity(),
							getResources().getString(R.string.service_check),mContainer);
				}
			} catch (Exception exception) {
				// A parse or navigation failure gets the same service-check alert as a null
				// response.
				exception.printStackTrace();
				AppUtils.showAlert(getActivity(),
						getResources().getString(R.string.service_check),mContainer);
			}
		}
	}
}
