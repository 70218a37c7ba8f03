/*
 * Collects a receiver's bank account, mobile number, address and pincode for a domestic transfer,
 * checks them, and then either passes them to an IFSC entry screen or registers the receiver
 * directly. When the view is created it fetches the bank list into an autocomplete field. Choosing
 * a bank records its id and asks the server whether that bank needs an IFSC code entered by hand.
 * Typing a six-digit pincode triggers a lookup that fills the city and state labels. The proceed
 * button reads the fields, runs the checks in order, and uses the showIfsc flag set by the IFSC
 * check to pick the next step; all four server calls are AsyncTasks that post JSON built from a
 * map and send the session token and user name stored in preferences.
 */
package com.dortalio.neo.domestic_remit;

import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiverRegistrationBothFragment extends Fragment {

	private EditText txtRecAccNo, txtConfRecAccNo, txtRecMob, txtConfRecMob, txtPincode, txtRecAddress;
	AutoCompleteTextView autoBank;
	/**
	 * Parallel lists: the id at each index of idList belongs to the bank name at the same index of
	 * bankList, and a selection is resolved by finding its name's index.
	 */
	private ArrayList<String> idList, bankList;
	private Button btnProceed;
	private Bundle bundle;
	private SharedPreferences prefs;
	/**
	 * Stays null until a bank is picked from the list; the proceed handler refuses to continue
	 * while it is null.
	 */
	private String bankID ;
	private String bankName;
	/**
	 * city, state, recAddress and pincode are copied from the form on each proceed tap; ifsc is
	 * set only when the IFSC check answers with code 0.
	 */
	private String city, state, ifsc, recAddress, pincode;
	private TextView lblCity, lblState;	
	
	/**
	 * Read from the fragment arguments in onCreateView and sent unchanged in the registration
	 * request.
	 */
	private  String receiverName, relationshipId, transMode, custId, salutation;	
	ViewGroup mContainer;
	/**
	 * Each pattern must match the whole string, because matches() is used, so the quantifiers act
	 * as length limits: up to 18 account digits, up to 6 pincode digits, up to 10 mobile digits,
	 * and an address of at most 50 letters, digits, spaces and the listed punctuation.
	 */
	private static final Pattern ACCOUNT_VERIFICATION_PATTERN = Pattern.compile("[0-9]{1,18}");
	private static final Pattern PINCODE_PATTERN = Pattern.compile("[0-9]{1,6}");
	private static final Pattern MOBILE_PATTERN = Pattern.compile("[0-9]{1,10}");
	private static final Pattern RECEIVER_ADDRESS_PATTERN = Pattern.compile("[a-zA-Z0-9/.'&,\\s\\-]{0,50}");
	/**
	 * Snapshot of the form taken on each proceed tap; ReceiverRegistrationTask reads recAcc and
	 * recMob from here rather than from the views.
	 */
	private String recAcc, confAcc, recMob, confRecMob;
	
	// Set by CheckBankIFSC: true when the selected bank needs the IFSC code entered manually
	boolean showIfsc = true;
	  

	@Override
	public void onResume() {
		super.onResume();
		// Records this screen's section number in NavButton's static field each time the fragment
		// becomes visible.
		NavButton.recentSection = 5;
	}
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
	  // Keeps the fragment instance, and with it the fields above, across configuration changes
	  // such as rotation.
	  setRetainInstance(true);
	  super.onCreate(savedInstanceState);
	}
	 
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_receiver_reg_both, container, false);
		mContainer = container;
		
		// Holds the session token and user name that every request below sends.
		prefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		
		idList = new ArrayList<String>();
		bankList = new ArrayList<String>();
		
		
		
		// This same arguments Bundle later receives the checked form values and is handed to the
		// IFSC screen, so the keys read here travel on with them.
		bundle = getArguments();
		receiverName = bundle.getString("Receiver_Name");
		relationshipId = bundle.getString("RelationshipId");
		transMode = bundle.getString("TransferMode");
		custId = bundle.getString("CustomerId");
		salutation = bundle.getString("Salutation");
		
		
	

		txtRecAccNo = (EditText) view.findViewById(R.id.txtRecAcctNo);
		txtConfRecAccNo = (EditText) view.findViewById(R.id.txtConfRecAcctNo);
		
		txtRecMob = (EditText) view.findViewById(R.id.txtRecMobile);
		txtConfRecMob = (EditText) view.findViewById(R.id.txtConfRecMobile);
		
		txtRecAddress = (EditText) view.findViewById(R.id.txtRecAddress);
		
		autoBank = (AutoCompleteTextView) view.findViewById(R.id.autoBank);
		
		txtPincode = (EditText) view.findViewById(R.id.txtPincode);

		lblState = (TextView) view.findViewById(R.id.txtState);
		lblCity = (TextView) view.findViewById(R.id.txtCity);
		
		btnProceed = (Button) view.findViewById(R.id.btnProceed);
		
		// Starts loading banks as soon as the views exist; the autocomplete has no adapter until
		// the response arrives.
		new SelectBankTask().execute();

		autoBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> parent, View  view, int  position, long  id) {
		    
		        String selectedBank = (String) parent.getItemAtPosition(position);
		       
		        // Look up the index of the chosen bank name to find its id
		        int x = 0;
				for( x = 0; x < bankList.size(); x++){
				   if(bankList.get(x).equals(selectedBank)){
				      break;
				   }
				}
					if(x==bankList.size()){
						x = -1;
					}
					// The adapter is filled with the same names as bankList, so the selected
					// name's index points at its id in idList.
					bankID = idList.get(x);
					bankName= bankList.get(x);
					
					// Clears every entry, including the city and state from an earlier pincode
					// lookup, so nothing typed for a previously selected bank is carried over.
					txtRecAccNo.setText("");
					txtConfRecAccNo.setText("");
					txtRecMob.setText("");
					txtConfRecMob.setText("");
					txtRecAddress.setText("");
					txtPincode.setText("");
					lblState.setText("");
					lblCity.setText("");
					
					// The bank name is also saved to a separate BankDetails preference file;
					// commit writes it synchronously before the code continues.
					SharedPreferences prefs = getActivity().getSharedPreferences("BankDetails",Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("BankName", bankName);
					editor.commit();
					Log.d("TAG", "Selected Bank ID :: " + bankID);
					Log.d("TAG", "Selected Bank Name :: " + bankName);
					// Reset before the check so the IFSC screen is the default if the server call
					// fails or answers with an unexpected code.
					showIfsc = true;
					
					if (!bankID.equalsIgnoreCase("")) {

						new CheckBankIFSC().execute();
					}
		    }
		});   
		
		
		txtPincode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit; the lookup fires only when the text is six characters long
				// and all digits, e.g. typing 56000 then 1 sends 560001, while 5600a1 sends
				// nothing.
				if (s.length() == 6) {
					
					if (CheckPincode(s.toString())) {
						
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
						// Hides the keyboard before the lookup starts.
						imm.hideSoftInputFromWindow(txtPincode.getWindowToken(), 0);
						
						new GetDetailsByPincodeTask(s.toString()).execute();
					} 
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		
		btnProceed.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Values are trimmed, so surrounding spaces never count toward the length checks
				// below.
				recAcc = txtRecAccNo.getText().toString().trim();
				confAcc = txtConfRecAccNo.getText().toString().trim();
				recMob = txtRecMob.getText().toString().trim();
				confRecMob = txtConfRecMob.getText().toString().trim();
				pincode = txtPincode.getText().toString().trim();
				city = lblCity.getText().toString().trim();
				state = lblState.getText().toString().trim();
				recAddress = txtRecAddress.getText().toString().trim();

				// Checks run in a fixed order and stop at the first failure, showing one toast
				// each time.
				if (bankID != null) {

					if (recAcc.length() == 0) {
						AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_acount));
					} else if (recMob.length() < 10) {
						AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
					} else if (!CheckPincode(pincode) || pincode.length() < 6) {
						AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_pincode));
						// A rejected pincode also clears the city and state, so they cannot stay
						// from an older, valid pincode.
						lblState.setText("");
						lblCity.setText("");
					} else {

						// The comparison ignores case, which for the digit-only values expected
						// here means exact equality.
						if (!recAcc.equalsIgnoreCase(confAcc)) {

							AppUtils.showToast(getActivity(), getResources().getString(R.string.confirm_account));

						} else if (!recMob.equalsIgnoreCase(confRecMob)) {
							AppUtils.showToast(getActivity(), getResources().getString(R.string.confirm_mobile));

						} else {

							
							 // Values are written into the arguments Bundle before the remaining
							 // checks, so they stay stored there even if a later check fails; they
							 // only reach another screen on the IFSC path.
							 bundle.putString("State", state);
							 bundle.putString("City", city);
							 bundle.putString("ReceiverAddress", recAddress);
							 bundle.putString("BankId", bankID);
							 bundle.putString("ReceiverAccount", recAcc);
							 bundle.putString("ReceiverMobile", recMob);
							 bundle.putString("Pincode", pincode);
							 bundle.putString("IFSCCode", ifsc);
							 
							 
							 // Earlier checks already ensured a non-empty account, at least ten
							 // mobile characters and six pincode digits; this line also rejects a
							 // mobile longer than ten, e.g. 11 digits, with the general details
							 // toast.
							 if (recMob.length() == 10 && recAcc.length() > 0 && pincode.length() == 6) {
						        	// The digit check comes before the first-digit test, so
						        	// parseInt below only ever sees a digit and cannot throw on
						        	// input like 9a12345678.
						        	if (!CheckMobile(recMob)) {
						        		AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
									} else if ((Integer.parseInt(Character.toString(recMob.charAt(0))) < 7)) {
										// Mobile numbers must start with 7, 8 or 9
										AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
									} else if (!CheckAccount(recAcc)) {
										// Reached when the account holds a non-digit or more than
										// 18 digits.
										AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_acount));
									} else if (!CheckAddress(recAddress)) {
										// Reached for a character outside the address pattern or
										// an address over 50 characters; an empty address passes.
										AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_address));
									} else if (lblState.length() == 0 || lblCity.length() == 0) {
										// Empty labels mean no pincode lookup has succeeded for
										// the current pincode, so the pincode message is shown.
										AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_pincode));
									} else {
										
										 InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
										 Context.INPUT_METHOD_SERVICE);
										 imm.hideSoftInputFromWindow(btnProceed.getWindowToken(), 0);
										 
										 // true sends the collected values to the IFSC entry
										 // screen; false means CheckBankIFSC already supplied the
										 // code, so the receiver is registered at once.
										 if (showIfsc) {
											 ReceiverRegistrationBothIFSCFragment fragment = new ReceiverRegistrationBothIFSCFragment();    

											 FragmentManager fragmentManager = getFragmentManager();      
											 fragment.setArguments(bundle);
											 fragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commit();
										 } else {
											 
											 new ReceiverRegistrationTask().execute();
										 }
											 
									}
							 } else {
								 	AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_details));
							 }
							 
						}
					}
				} else {
					// Shown while no bank has been picked.
					AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_bank));
				}
				
			}
		});
		return view;
	}
	
	protected boolean CheckPincode(String string) {
		boolean status = false;
		status = PINCODE_PATTERN.matcher(string).matches();
		return status;
	}
	
	protected boolean CheckAddress(String string) {
		boolean status = false;
		status = RECEIVER_ADDRESS_PATTERN.matcher(string).matches();
		return status;
	}
	
	protected boolean CheckMobile(String string) {
		boolean status = false;
		status = MOBILE_PATTERN.matcher(string).matches();
		return status;
	}

	 protected boolean CheckAccount(String string) {
		  boolean status = false;
		  status = ACCOUNT_VERIFICATION_PATTERN.matcher(string).matches();
		  return status;
		 }
	 

		
	/**
	 * Fetches the bank list and fills both parallel lists and the autocomplete adapter from it.
	 */
	public class SelectBankTask extends AsyncTask<Void, Void, String> {
		ProgressDialog pd;
		private ArrayAdapter<String> spinnerAdapter;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources()
					.getString(R.string.loading));
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			DateFormat dateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();
			
			Map<String, String> params_request = new HashMap<String, String>();
			params_request.put("RequestTime", dateFormat.format(date));
			params_request.put("ServerIP", AppUtils.getIPAddress(true));
			// Missing preferences are sent as empty strings rather than left out.
			params_request.put("TokenKey", prefs.getString("mToken", ""));
			params_request.put("UserName", prefs.getString("mUserName", ""));

			Gson gson = new GsonBuilder().create();
			// Gson writes the map as a flat JSON object of string fields.
			String request = gson.toJson(params_request, Map.class);

			String response = null;
			response = AppUtils
					.postHTPPRequest(
							"https://203.0.113.10:847/AxisDRService.svc/GetListofBanks",
							request);
			// onPostExecute treats a null response as a service failure.
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Dismissed first, so the dialog closes even when parsing throws into the catch
				// below.
				pd.dismiss();
				Log.d("TAG", "List of banks response :: " + result);
				if (result != null) {

					
					
					JSONObject resObj = new JSONObject(result);
					
					spinnerAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, android.R.id.text1);
					spinnerAdapter = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_list_item_1, android.R.id.text1);
					// Only names from the response are added to this adapter; the blank entry
					// exists in the two lists alone.
					autoBank.setAdapter(spinnerAdapter);
					
					// Empty first entry keeps idList and bankList aligned by index
					idList.add("");
					bankList.add("");
						
					// ErrorCode 0 means success; any other code leaves the lists holding only the
					// blank entry and shows the service alert.
					if (resObj.getString("ErrorCode").equalsIgnoreCase("0")) {

						JSONArray jsonArray = resObj.getJSONArray("BankList");
						for (int i = 0; i < jsonArray.length(); i++) {
							
							
							idList.add(jsonArray.getJSONObject(i).getString("BankId"));
							bankList.add(jsonArray.getJSONObject(i).getString("BankName"));
							
							spinnerAdapter.add(jsonArray.getJSONObject(i).getString("BankName"));
							
						}
						
						spinnerAdapter.notifyDataSetChanged();
					} else {
						
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
					}

				} else {
					
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
				}
			} catch (Exception e) {
				// JSON errors, such as a missing field, are only printed, and the user gets no
				// message.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts the full receiver record and, on success, moves to verification with the id the server
	 * returns.
	 */
	public class ReceiverRegistrationTask extends AsyncTask<Void, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources()
					.getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			DateFormat dateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();
			
			Map<String, String> params_request = new HashMap<String, String>();
			params_request.put("RequestTime", dateFormat.format(date));
			params_request.put("ServerIP", AppUtils.getIPAddress(true));
			params_request.put("TokenKey", prefs.getString("mToken", ""));
			params_request.put("UserName", prefs.getString("mUserName", ""));

			
			// Form values come from the snapshot fields set by the last proceed tap, and ifsc
			// comes from CheckBankIFSC.
			params_request.put("Account_No", recAcc);
			params_request.put("CustomerId", custId);
			params_request.put("Address", recAddress);
			params_request.put("BankId", bankID);
			params_request.put("IFSC_CODE", ifsc);
			params_request.put("Pincode", pincode);
			params_request.put("Receiver_Name", receiverName);
			params_request.put("Receivermobileno", recMob);
			params_request.put("Relationship", relationshipId);
			params_request.put("Salutaion", salutation);
			params_request.put("Transfer_Mode", transMode);	
			
			Gson gson = new GsonBuilder().create();
			String request = gson.toJson(params_request, Map.class);

			String response = null;
			response = AppUtils
					.postHTPPRequest(
							"https://203.0.113.10:847/AxisDRService.svc/ReceiverRegistration",
							request);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				pd.dismiss();
				Log.d("TAG", "Receiver Registration BOTH response :: " + result);
				if (result != null) {

					JSONObject resObj = new JSONObject(result);
					
					String errorCode = resObj.getString("ErrorCode");
					String errorDescription = resObj.getString("ErrorDescription");
					
					String receiverId = resObj.getString("Receiver_Id");
						
					if (errorCode.equalsIgnoreCase("0")) {

						// A new Bundle carries only the receiver id; the earlier form values are
						// not passed to the verification screen.
						Bundle bundle = new Bundle();
						bundle.putString("ReceiverId", receiverId);
						
						VerifyReceiverFragment fragment = new VerifyReceiverFragment();    

						FragmentManager fragmentManager = getFragmentManager();      
						fragment.setArguments(bundle);
						fragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commit();
					} else {
						
						// Shows the server's own error text rather than the general service
						// message.
						AppUtils.showAlert(getActivity(), errorDescription, mContainer);
					}

				} else {
					
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Asks whether the chosen bank requires a manually entered IFSC code and records the answer in
	 * showIfsc.
	 */
	public class CheckBankIFSC extends AsyncTask<Void, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources()
					.getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			DateFormat dateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();
			
			Map<String, String> params_request = new HashMap<String, String>();
			params_request.put("RequestTime", dateFormat.format(date));
			params_request.put("ServerIP", AppUtils.getIPAddress(true));
			params_request.put("TokenKey", prefs.getString("mToken", ""));
			params_request.put("UserName", prefs.getString("mUserName", ""));
			// Sends bankID as it stands when the background thread runs.
			params_request.put("BANKID", bankID);
			
			Gson gson = new GsonBuilder().create();
			String request = gson.toJson(params_request, Map.class);

			String response = null;
			response = AppUtils
					.postHTPPRequest(
							"https://203.0.113.10:847/AxisDRService.svc/CheckBankRequireIFSCCode",
							request);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				pd.dismiss();
				Log.d("TAG", "Check Bank IFSC response :: " + result);
				if (result != null) {
					
					JSONObject resObj = new JSONObject(result);
					String errorCode = resObj.getString("ErrorCode");
					
					// Code 0 returns the bank's IFSC and skips the IFSC screen; code 1 keeps that
					// screen; any other code leaves showIfsc at the true set on selection.
					if (errorCode.equalsIgnoreCase("0")) {

						ifsc = resObj.getString("IFSCCODE");
						showIfsc = false;
					} else if (errorCode.equalsIgnoreCase("1")) {
						showIfsc = true;
					}
						
					
				} else {
					
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mContainer);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up the city and state for a pincode and shows them in the two labels, which the
	 * proceed checks require to be non-empty.
	 */
	public class GetDetailsByPincodeTask extends AsyncTask<Void, Void, String> {
		ProgressDialog pd;
		String pinCode;

		public GetDetailsByPincodeTask(String pinCode) {
			// The pincode is fixed when the task is created, so later edits do not change what is
			// sent.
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
			DateFormat dateFormat = new SimpleDateFormat(getActivity()
					.getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();

			Map<String, String> params_request = new HashMap<String, String>();
			params_request.put("RequestTime", dateFormat.format(date));
			params_request.put("ServerIP", AppUtils.getIPAddress(true));
			params_request.put("TokenKey", prefs.getString("mToken", ""));
			params_request.put("UserName", prefs.getString("mUserName", ""));
			params_request.put("PinCode", pinCode);

			Gson gson = new GsonBuilder().create();
			String request = gson.toJson(params_request, Map.class);

			String response = null;
			response = AppUtils.postHTPPRequest(
					"https://203.0.113.10:847/AxisDRService.svc/GetPinCodeDetail", request);
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				pd.dismiss();
				Log.d("TAG", "GetDetailsByPINCODE response :: " + result);
				if (result != null) {

					JSONObject resObj = new JSONObject(result);

					if (resObj.getString("ErrorCode").equalsIgnoreCase("0")) {

						// These label texts are what the proceed handler later reads back as city
						// and state.
						lblState.setText(resObj.getString("State"));
						lblCity.setText(resObj.getString("City"));
					} else {

						// On an error code the labels are emptied, which blocks proceed until a
						// valid pincode is looked up.
						lblState.setText("");
						lblCity.setText("");
						AppUtils.showToast(getActivity(), getResources()
								.getString(R.string.valid_pincode));
					}

				} else {

					lblState.setText("");
					lblCity.setText("");
					AppUtils.showToast(getActivity(),
							getResources().getString(R.string.valid_pincode));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
