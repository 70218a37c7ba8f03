/*
 * Collects a receiver's mobile number, pincode and address for a transfer-mode registration and
 * submits them to a remote service. Sender and receiver details arrive as fragment arguments and
 * are kept in fields. Typing a six-digit pincode starts a background lookup that fills the state
 * and city labels. Proceed validates the inputs in a fixed order, and only when every check passes
 * does it run the registration task, which reads the fields captured at click time. A zero error
 * code replaces this screen with a verification fragment that carries the new receiver id.
 */
package com.dortalio.neo.domestic_remit;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

import org.json.JSONObject;

public class ReceiverRegistrationSuviATMFragment extends Fragment{
	
	private SharedPreferences prefs;
	
	private EditText txtReceiverMobile, txtConfReceiverMobile, txtPincode, txtRecAddress;
	private TextView lblCity, lblState;
	
	private Button btnProceed;
	
	/**
	 * Matches one to six digits across the whole string, so the exact length of six is enforced
	 * separately, by the watcher and by the Proceed checks.
	 */
	private static final Pattern PINCODE_PATTERN = Pattern.compile("[0-9]{1,6}");
	
	/**
	 * Allows from one to ten digits; the Proceed handler adds a separate test for a length of
	 * exactly ten.
	 */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("[0-9]{1,10}");
	
	/**
	 * Allows up to 50 letters, digits, whitespace and the characters / . ' & , - so an empty
	 * address also matches.
	 */
	private static final Pattern RECEIVER_ADDRESS_PATTERN = Pattern
			.compile("[a-zA-Z0-9/.\'&,\\s\\-]{0,50}");
	
	/**
	 * Filled from the arguments in onCreateView and from the inputs on each Proceed click;
	 * ReceiverRegistrationTask later reads these fields on its background thread.
	 */
	private String custName, mobile, receiverName, relationshipId, transMode, custId, salutation, recMobile, confMobile, pincode, recAddress, state, city;
	/**
	 * Kept so that alerts shown after registration can be attached to the parent container.
	 */
	ViewGroup mContainer;
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Sets the static section marker to 5 each time this fragment returns to the foreground.
		NavButton.recentSection=5;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Retaining the instance keeps these fields alive when the activity is recreated.
		this.setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.activity_dortalio_atm, container, false);
		mContainer = container;
		
		Bundle args = getArguments();
		
		// Holds the session token and user name that both requests send.
		prefs = getActivity().getSharedPreferences("app_prefs", getActivity().MODE_PRIVATE);
		custName = args.getString("CustName");
		mobile = 		args.getString("Mobile");
		receiverName = 	args.getString("Receiver_Name");
		relationshipId = args.getString("RelationshipId");
		transMode = args.getString("TransferMode");
		custId = args.getString("CustomerId");
		salutation = args.getString("Salutation");
		
		txtReceiverMobile = (EditText) v.findViewById(R.id.txtReceiverMobile);
		txtConfReceiverMobile = (EditText) v.findViewById(R.id.txtConfMob);
		txtPincode = (EditText) v.findViewById(R.id.txtPincode);
		lblState = (TextView) v.findViewById(R.id.txtState);
		lblCity = (TextView) v.findViewById(R.id.txtCity);
		btnProceed = (Button) v.findViewById(R.id.btnProceed);
		txtRecAddress = (EditText) v.findViewById(R.id.txtRecAddress);
		
		txtPincode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Fires only at exactly six characters. For example, typing "56003" and then "4"
				// gives "560034", which starts one lookup; replacing a digit while the length
				// stays six starts another.
				if(s.length()==6 && CheckPincode(s.toString())){
					
					InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(txtPincode.getWindowToken(), 0);
					
					new GetDetailsByPincodeTask(s.toString()).execute();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		btnProceed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				Bundle bundle = new Bundle();
				// Stored in fields rather than locals because the registration task reads them
				// after this handler returns.
				recMobile = txtReceiverMobile.getText().toString().trim();
				confMobile=txtConfReceiverMobile.getText().toString().trim();
				pincode = txtPincode.getText().toString().trim();
				recAddress = txtRecAddress.getText().toString().trim();
				state = lblState.getText().toString().trim();
				city = lblCity.getText().toString().trim();
				
				bundle.putString("Pincode", pincode);
				bundle.putString("State", state);
				bundle.putString("City", city);
				bundle.putString("CustName", custName);
				bundle.putString("Mobile", mobile);
				bundle.putString("Receiver_Name", receiverName);
				bundle.putString("RelationshipId", relationshipId);
				bundle.putString("TransferMode", transMode);
				bundle.putString("CustomerId", custId);
				bundle.putString("Salutation", salutation);
				
				// Only the first failing check shows a toast, in this order: empty mobile, mobile
				// mismatch, bad pincode, bad address, missing state or city, and finally the
				// mobile format.
				if(recMobile.length()==0)
					AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
				else if (!recMobile.equalsIgnoreCase(confMobile))
					AppUtils.showToast(getActivity(), getResources().getString(R.string.confirm_mobile));
				else if (!CheckPincode(pincode) || pincode.length()<6) {
					AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_pincode));
					// Clearing the labels makes the later state and city check fail until a new
					// lookup fills them again.
					lblState.setText("");
					lblCity.setText("");
				}
				else if (!CheckAddress(recAddress))
					AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_address));
				else if(lblState.length()==0 || lblCity.length() == 0) {
					AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_pincode));
				}
				else if(recMobile.length()==10 && CheckMobile(recMobile)) {
					
					// The first digit must be 7, 8 or 9. For example, "6123456789" is rejected
					// because 6 is not greater than 6.
					if(Integer.parseInt(Character.toString(recMobile.charAt(0)))>6) {
						
						InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
						inputManager.hideSoftInputFromWindow(btnProceed.getWindowToken(), 0);
						
						new ReceiverRegistrationTask().execute();
					}
					else
						AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
				}
				else {
					AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
				}
				
			}
		});
		
		return v;
	}
	
	/**
	 * Returns true only when the whole string is made of one to six digits.
	 */
	protected boolean CheckPincode(String pincode) {
		return PINCODE_PATTERN.matcher(pincode).matches();
	}
	
	/**
	 * An empty string passes, because the pattern allows zero characters.
	 */
	protected boolean CheckAddress(String addr) {
		return RECEIVER_ADDRESS_PATTERN.matcher(addr).matches();
	}
	
	/**
	 * Returns true only when the whole string is made of one to ten digits.
	 */
	protected boolean CheckMobile(String mobile) {
		return MOBILE_PATTERN.matcher(mobile).matches();
	}
	
	/*****
	 * Looks up state and city for a pincode
	 ******/
	public class GetDetailsByPincodeTask extends AsyncTask<Void, Void, String>{
		
		/**
		 * The dialog is not cancelable, so it blocks input until onPostExecute dismisses it.
		 */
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
			pd.setCancelable(false);
			pd.show();
		}
		
		@Override
		protected String doInBackground(Void... params) {
			
			// The request time uses a pattern read from resources, so its format is set by the app
			// strings.
			DateFormat dateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();
			
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("RequestTime", dateFormat.format(date));
			paramMap.put("ServerIP", AppUtils.getIPAddress(true));
			// A missing token or user name is sent as an empty string.
			paramMap.put("TokenKey", prefs.getString("mToken", ""));
			paramMap.put("UserName", prefs.getString("mUserName", ""));
			paramMap.put("PinCode", pinCode);
			
			Gson gson = new GsonBuilder().create();
			// Produces a flat JSON object with string values only.
			String request = gson.toJson(paramMap, Map.class);
			
			String URL = "https://203.0.113.17:847/AxisDRService.svc/GetPinCodeDetail";
			
			// Returns the raw response body; onPostExecute treats null as a failed lookup.
			return AppUtils.postHTPPRequest(URL, request);
		}
		
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			
			try {
				// Dismissed before parsing, so the dialog closes even if the JSON cannot be read.
				pd.dismiss();
				
				Log.d("TAG", "GetDetailsByPINCODE response :: "+ response);
				
				if(response!=null) {
					
					JSONObject json = new JSONObject(response);
					String errorCode = json.getString("ErrorCode");
					
					// "0" fills both labels; any other code clears them and shows the pincode
					// toast.
					if(errorCode.equalsIgnoreCase("0")) {
						
						String state = json.getString("State");
						String city = json.getString("City");
						
						
						lblState.setText(state);
						lblCity.setText(city);
					}
					else {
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
				// A malformed response or a missing key only prints a trace, and the labels keep
				// their earlier values.
				e.printStackTrace();
			}
		}
	}
	
	
	/*****
	 * Receiver Registration Task <br>
	 * Task to register a receiver for the sender
	 ******/
	
	public class ReceiverRegistrationTask extends AsyncTask<Void, Void, String>{
		
		/**
		 * Shown from onPreExecute until the response is handled.
		 */
		ProgressDialog pd;
		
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
			
			// Builds the same session fields as the pincode lookup, followed by the registration
			// data.
			DateFormat dateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();
			
			Map<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("RequestTime", dateFormat.format(date));
			paramMap.put("ServerIP", AppUtils.getIPAddress(true));
			paramMap.put("TokenKey", prefs.getString("mToken", ""));
			paramMap.put("UserName", prefs.getString("mUserName", ""));
			// The account number, bank id and IFSC are sent empty, and the address and pincode
			// take their place.
			paramMap.put("Account_No","");
			// Every value comes from a field set in onCreateView or in the last Proceed click.
			paramMap.put("CustomerId",custId);
			paramMap.put("Address", recAddress);
			paramMap.put("BankId", "");
			paramMap.put("IFSC_CODE", "");
			paramMap.put("Pincode", pincode);
			paramMap.put("Receiver_Name", receiverName);
			paramMap.put("Receivermobileno", recMobile);
			paramMap.put("Relationship", relationshipId);
			paramMap.put("Salutaion", salutation);
			paramMap.put("Transfer_Mode", transMode);
			
			Gson gson = new GsonBuilder().create();
			String request = gson.toJson(paramMap, Map.class);
			
			String URL = "https://203.0.113.17:847/AxisDRService.svc/ReceiverRegistration";
			
			// A null result means no usable response and leads to the service_check alert.
			return AppUtils.postHTPPRequest(URL, request);
		}
		
		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			
			try {
				pd.dismiss();
				
				Log.d("TAG", "Receiver Registration response:: "+ response);
				
				if(response!=null) {
					
					JSONObject json = new JSONObject(response);
					// All three keys are read before the code is checked, so a response that lacks
					// any of them throws into the catch, and neither navigation nor an alert
					// happens.
					String errorCode = json.getString("ErrorCode");
					String errorDesc = json.getString("ErrorDescription");
					String receiverId = json.getString("Receiver_Id");
					
					// Only "0" advances; any other code shows the server's own description as an
					// alert.
					if(errorCode.equalsIgnoreCase("0")){
						
						Bundle args = new Bundle();
						args.putString("ReceiverId", receiverId);
						
						Fragment fragment = new VerifyReceiverFragment();
						FragmentManager fragmentManager = getFragmentManager();
						fragment.setArguments(args);
						// Replaces the content of frameLayout without adding a back stack entry,
						// so pressing back does not return to this form.
						fragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commit();
					}
					
					else
						AppUtils.showAlert(getActivity(), errorDesc, mContainer);
				}
				else
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
				
			} catch (Exception e) {
				// Parsing failures are only printed, which leaves the user on this screen with no
				// message.
				e.printStackTrace();
			}
		}
	}

}
