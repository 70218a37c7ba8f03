/*
 * Collects and validates a receiver's bank account for domestic remittance, then registers the
 * receiver with a remote JSON service. On view creation it loads a bank list into an autocomplete.
 * Picking a bank asks the service whether the bank has one fixed IFSC or needs one chosen. If one
 * must be chosen, a radio group switches between typing an IFSC, which is looked up for branch,
 * city and state, and typing a branch name, which after a pause in typing opens a dialog of
 * matching branches. Each proceed button validates the input and runs ReceiverRegistrationTask,
 * which on success replaces this fragment with VerifyReceiverFragment. Listeners and AsyncTasks
 * share instance fields such as bankID, ifsc and recAcc, so a bank must be picked before any
 * lookup or registration can go ahead.
 */
package com.dortalio.neo.domestic_remit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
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
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dortalio.neo.R;
import com.dortalio.neo.models.BranchDetailsModel;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.widget.NavButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiverRegistrationBankFragment extends Fragment {
	/**
	 * Filled with bank names by SelectBankTask; a pick here sets bankID and starts CheckBankIFSC.
	 */
	AutoCompleteTextView autoBank;
	/**
	 * Rebuilt on every successful branch lookup, over branchDetailsModelList.
	 */
	CustomBankDetailsAdapter mAdapter;
	/**
	 * Backs the branch chooser dialog; GetBankDetailsByBranchTask fills it, and the dialog's click
	 * handler reads it by list position.
	 */
	private ArrayList<BranchDetailsModel> branchDetailsModelList;

	private EditText txtRecAccNo, txtConfRecAccNo, txtIFSCCode,txtBranchName;
	private TextView lblIFSC, lblIFSCAsterix;
	private ArrayAdapter<String> spinnerAdapter;
	/**
	 * Shared between the listeners and the AsyncTasks: each proceed handler copies recAcc, ifsc,
	 * branch, state and city from the visible fields just before ReceiverRegistrationTask reads
	 * them, and bankID is set only when a bank is picked.
	 */
	private String bankID,fetchedName, bankName, recAcc, confAcc, ifsc, branch, state, city, transMode, relationshipId, salutation, receiverName, custId;
	private String mobile, custName;
	private RadioButton radYes, radNo;
	/**
	 * txtBranch, txtState and txtCity show results for the typed-IFSC panel; the names ending in
	 * an underscore belong to the branch-name panel and are filled from the dialog pick.
	 */
	private TextView txtBranch, txtState, txtCity, txtCity_, txtIFSC_, txtState_;

	/**
	 * matches() must cover the whole string, so 1 to 18 digits pass; an empty string, spaces,
	 * letters or 19 digits all fail.
	 */
	private static final Pattern ACCOUNT_VERIFICATION_PATTERN = Pattern.compile("[0-9]{1,18}");
	/**
	 * Exactly 11 characters, each a digit or an uppercase letter; there is no case-insensitive
	 * flag, so lowercase input fails, and 10 or 12 characters fail.
	 */
	private static final Pattern IFSC_PATTERN = Pattern.compile("[0-9A-Z]{11}");
	private RelativeLayout relativeBank, relativeBankNoIFSC;
	private RadioGroup radIFSC;
	private Button btnProceed, btnProceedNoIFSC,btnProceed_static;
	SharedPreferences prefs;
	/**
	 * idList and bankList are parallel: the same index holds a bank's ID and its name, with index
	 * 0 the "Select" placeholder whose ID is empty.
	 */
	ArrayList<String> idList;
	private ArrayList<String> bankList;
	ViewGroup mViewGroup;
	
	/**
	 * Set in beforeTextChanged of the branch-name watcher and compared by the debounce timer to
	 * see whether typing has paused.
	 */
	private Date lastTypeTime=null;
	/**
	 * Latest branch-name text, read by the debounced lookup on the UI thread.
	 */
	CharSequence mchar;
	/**
	 * Becomes true once a branch is picked from the dialog so the resulting setText does not start
	 * another lookup; reset when the text drops below 4 characters.
	 */
	private boolean textSet=false;

	/**
	 * Created on the UI thread in onCreateView so Timer callbacks can post view work back to it.
	 */
	private Handler handler;
	private TextWatcher watcher;
    @Override
    public void onResume() {
        super.onResume();
        // Updates NavButton's shared static section value each time this fragment resumes.
        NavButton.recentSection = 5;
    }
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// Keeps this instance, and so fields like bankID, across configuration changes;
		// onCreateView still runs again, which resets the bank lists and starts a fresh
		// SelectBankTask.
		this.setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_bank_ifsc_verify,
				container, false);
		mViewGroup = container;
		// Supplies the token and user name sent with every request below.
		prefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

		branchDetailsModelList = new ArrayList<>();
		handler=new Handler();
		
		// Arguments must be set by the caller, since a null bundle throws at the next getString; a
		// missing key gives null, which goes into the registration request as-is.
		Bundle bundle = getArguments();
		idList = new ArrayList<String>();
		bankList = new ArrayList<String>();
		custName = bundle.getString("CustName");
		mobile = bundle.getString("Mobile");
		receiverName = bundle.getString("Receiver_Name");
		relationshipId = bundle.getString("RelationshipId");
		transMode = bundle.getString("TransferMode");
		custId = bundle.getString("CustomerId");
		salutation = bundle.getString("Salutation");
		
		lblIFSC = (TextView) v.findViewById(R.id.lblIFSC);
		lblIFSCAsterix = (TextView) v.findViewById(R.id.textView1);
		
		txtRecAccNo = (EditText) v.findViewById(R.id.txtRecAcctNo);
		txtConfRecAccNo = (EditText) v.findViewById(R.id.txtConfRecAcctNo);
		

		radYes = (RadioButton) v.findViewById(R.id.rbYes);
		radNo = (RadioButton) v.findViewById(R.id.rbNo);
		radIFSC = (RadioGroup) v.findViewById(R.id.radIFSC);
		relativeBank = (RelativeLayout) v.findViewById(R.id.relativeBank);
		relativeBankNoIFSC = (RelativeLayout) v.findViewById(R.id.relativeBankNoIFSC);

		autoBank = (AutoCompleteTextView) v.findViewById(R.id.autoBank);

		txtIFSCCode = (EditText) v.findViewById(R.id.txtIfscCode);
		txtBranch = (TextView) v.findViewById(R.id.txtBranch);
		txtState = (TextView) v.findViewById(R.id.txtState);
		txtCity = (TextView) v.findViewById(R.id.txtCity);

		txtBranchName=(EditText)v.findViewById(R.id.txtBranchName);
		

		btnProceed = (Button) v.findViewById(R.id.btnProceed);
		btnProceedNoIFSC = (Button) v.findViewById(R.id.btnProceedNoIfsc);
		btnProceed_static = (Button) v.findViewById(R.id.btnProceed_static);

		txtIFSC_ = (TextView) v.findViewById(R.id.txtIfsc);
		txtState_ = (TextView) v.findViewById(R.id.txtState_);
		txtCity_ = (TextView) v.findViewById(R.id.txtCity_);

		// Started before the listeners are set; its result is applied on the UI thread after this
		// method returns.
		new SelectBankTask().execute();

		autoBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter position is not used; the name is searched in bankList so the
				// matching index can be read from the parallel idList. With duplicate names the
				// first match wins, and picking "Select" gives index 0 and an empty bankID.
				String name = (String) parent.getItemAtPosition(position);
				int index = -1;
				for (int j = 0; j < bankList.size(); j++) {
					if (bankList.get(j).equals(name)) {
						index = j;
						break;
					}
				}
				bankID = idList.get(index);
				bankName = bankList.get(index);
				// Clears every account, IFSC and branch field so nothing from the previous bank
				// stays behind.
				txtRecAccNo.setText("");
				txtConfRecAccNo.setText("");
				txtIFSCCode.setText("");
				txtIFSC_.setText("");
				txtBranch.setText("");
				txtBranchName.setText("");
				txtCity.setText("");
				txtCity_.setText("");
				txtState.setText("");
				txtState_.setText("");
				
				// commit() writes the chosen bank name synchronously to the "BankDetails"
				// preferences.
				SharedPreferences.Editor editor=getActivity().getSharedPreferences("BankDetails", Context.MODE_PRIVATE).edit();
				editor.putString("BankName",bankName);
				editor.commit();
				Log.d("TAG", "Selected Bank ID :: " + bankID);
				Log.d("TAG", "Selected Bank Name :: " + bankName);
				// An empty ID, as for the "Select" placeholder, shows the service_check alert
				// instead of asking the service about IFSCs.
				if (bankID != null && !bankID.equalsIgnoreCase("")) {
					new CheckBankIFSC().execute();
				} else {
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check));
				}
			}
		});
		txtIFSCCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Runs on every edit but fires a lookup only when the text is exactly 11
				// characters and matches IFSC_PATTERN. For example, pasting 11 uppercase
				// characters triggers one request; typing a 12th character triggers none.
				if(s.length()==11) {
					if(CheckIFSC(s.toString())) {
						InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
	         			inputMethodManager.hideSoftInputFromWindow(txtIFSCCode.getWindowToken(), 0);
						new GetBankDetailsByIFSCTask(s.toString()).execute();
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// afterTextChanged follows onTextChanged, so the old branch, city and state are
				// cleared on every edit before any new lookup result arrives.
				txtBranch.setText("");
				txtCity.setText("");
				txtState.setText("");
			}
		});
		   // Debounce for the branch-name field: each edit schedules its own one-shot Timer for
		   // 1000 ms, and the Timer acts only if the latest beforeTextChanged was at least 1000 ms
		   // ago. Example: edits at t=0 and t=600 ms; the first Timer fires at 1000 and sees
		   // 600+1000 > 1000, so it does nothing; the second fires at 1600 and sees 1600 <= 1600,
		   // so it runs.
		   watcher=(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					mchar=s;
					// Looks up the branch only once typing has paused for a second
					final Timer timer=new Timer();
					timer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							// Cancels the Timer after its single run so its background thread
							// ends.
							timer.cancel();
							final Date now=new Date();
							if(lastTypeTime.getTime()+1000<=now.getTime()) {
								// Views may be touched only on the UI thread, so the check
								// continues on the handler.
								handler.post(new Runnable() {
									
									@Override
									public void run() {
										if(fetchedName != null && !fetchedName.equals(txtBranchName.getText())) {
											branch=fetchedName;
											txtBranchName.setText(fetchedName);
										}
										else if(mchar.length()>3) {
					         				if(bankID!=null) {
					         					
					         					if (!bankID.equalsIgnoreCase("")) {
					         						InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
								         			inputMethodManager.hideSoftInputFromWindow(txtBranchName.getWindowToken(), 0);
								         			// Skips the request when the text was just set by a
								         			// dialog pick.
								         			if(!textSet) {
								         				new GetBankDetailsByBranchTask(mchar.toString(),bankID).execute();
								         			}  
						         				  
					         				} else {
								         			AppUtils.showAlert(getActivity(), getResources().getString(R.string.valid_details));
								         		}
				         				    
					         				} else {
					         					AppUtils.showAlert(getActivity(), getResources().getString(R.string.valid_bank));
					         				}
					         				
					         				
										}else if(mchar.length()<4) {
											// Below 4 characters the flag is reset, so the next
											// longer entry is looked up again.
											Log.e("TAG", "Char leng :: "+mchar.length());
											textSet=false;
										}
										
										
									}
								});
							}
						}
					}, 1000);
					
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					lastTypeTime=new Date();
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Any edit to the branch name clears the IFSC, city and state from an earlier
					// pick. The dialog's click handler therefore sets the branch name first and
					// fills these three fields afterwards.
					txtIFSC_.setText("");
	  				txtCity_.setText("");
	  				txtState_.setText("");
					

				}
			});
		txtBranchName.addTextChangedListener(watcher);
		
		// Yes shows the typed-IFSC panel and clears the branch-name panel's values; No does the
		// reverse. Clearing txtBranchName or txtIFSCCode also fires their text watchers.
		radIFSC.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == radYes.getId()) {
					txtBranchName.setText("");
					txtState_.setText("");
	         		txtCity_.setText("");
	         		txtIFSC_.setText("");
					relativeBank.setVisibility(View.VISIBLE);
					relativeBankNoIFSC.setVisibility(View.GONE);

				} else if (checkedId == radNo.getId()) {
					txtBranch.setText("");
					txtState.setText("");
					txtCity.setText("");
					txtIFSCCode.setText("");
					relativeBankNoIFSC.setVisibility(View.VISIBLE);
					relativeBank.setVisibility(View.GONE);

				}
			}
		});

		// Proceed for the typed-IFSC panel. The checks run in order: account and confirmation
		// equal, a bank picked, a non-empty account, the account pattern, then the IFSC pattern.
		// The first failure shows its message and stops, so "123" against "1234" only gives the
		// confirm_account toast.
		btnProceed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recAcc = txtRecAccNo.getText().toString().trim();
				confAcc = txtConfRecAccNo.getText().toString().trim();

				// equalsIgnoreCase is used, but digits have no case, so for valid numbers this is
				// plain equality.
				if (!recAcc.equalsIgnoreCase(confAcc)) {
					AppUtils.showToast(getActivity(), getResources().getString(R.string.confirm_account));
					return;
				} else {
					ifsc = txtIFSCCode.getText().toString().trim();
					branch = txtBranch.getText().toString().trim();
					state = txtState.getText().toString().trim();
					city = txtCity.getText().toString().trim();
					if(bankID!=null) {
						if(recAcc.length()>0 && !bankID.equalsIgnoreCase("")) {
							if (!CheckAccount(recAcc)) {
								AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_acount));
								return;
							}
							
							else if (!CheckIFSC(ifsc)) {
								AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_ifsc));
								return;
							} else {
								InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			         			inputMethodManager.hideSoftInputFromWindow(btnProceed.getWindowToken(), 0);
			         				
								new ReceiverRegistrationTask().execute();
							}
			
						} else {
							AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_details));
						}
						
					} else {
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.valid_bank));
					}
					
				}
				
			}
		});
		
	
		// Proceed used when CheckBankIFSC returned a fixed IFSC, which it has already placed in
		// txtIFSCCode.
		btnProceed_static.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recAcc = txtRecAccNo.getText().toString().trim();
				confAcc = txtConfRecAccNo.getText().toString().trim();

				if (!recAcc.equalsIgnoreCase(confAcc)) {
					AppUtils.showToast(getActivity(), getResources().getString(R.string.confirm_account));
					return;
				} else {
					ifsc = txtIFSCCode.getText().toString().trim();
					branch = txtBranch.getText().toString().trim();
					state = txtState.getText().toString().trim();
					city = txtCity.getText().toString().trim();
					
					if(bankID!=null) {
						// The second if is not an else: with an empty bankID the service_check
						// toast shows and then the valid_details toast below.
						if(bankID.equalsIgnoreCase("")) {
		            		AppUtils.showToast(getActivity(), getResources().getString(R.string.service_check));
		            	} if(recAcc.length()>0 && !bankID.equalsIgnoreCase("")) {
							if (!CheckAccount(recAcc)) {
								AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_acount));
								return;
							}
							
							else if (!CheckIFSC(ifsc)) {
								AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_ifsc));
								return;
							} else {
								InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			         			inputMethodManager.hideSoftInputFromWindow(btnProceed.getWindowToken(), 0);
			         				
								new ReceiverRegistrationTask().execute();
							}
			
						} else {
							AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_details));
						}
						
					} else {
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.valid_bank));
					}
					
				}
				
				
			}
		});

		// Proceed for the branch-name panel: it reads the values the dialog pick filled and
		// requires a non-empty branch name instead of a matching IFSC.
		btnProceedNoIFSC.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				recAcc = txtRecAccNo.getText().toString().trim();
				confAcc = txtConfRecAccNo.getText().toString().trim();

				if (!recAcc.equalsIgnoreCase(confAcc)) {
					AppUtils.showToast(getActivity(), getResources().getString(R.string.confirm_account));
					return;
				} else {
					// txtIFSC_ is filled only by a pick in the branch dialog, and any later edit
					// to the branch name clears it.
					ifsc = txtIFSC_.getText().toString().trim();
					branch = txtBranchName.getText().toString().trim();
					state = txtState_.getText().toString().trim();
					city = txtCity_.getText().toString().trim();
					
					if(bankID!=null) {
						if(bankID.equalsIgnoreCase("")) {
		            		AppUtils.showToast(getActivity(), getResources().getString(R.string.service_check));
		            	} if(recAcc.length()>0 && !bankID.equalsIgnoreCase("")) {
							if (!CheckAccount(recAcc)) {
								AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_acount));
								return;
							} 
							else if (branch.length() == 0 || branch.equalsIgnoreCase("")) {
								AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_branch));
								return;
							}else 
							{
								InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			         			inputMethodManager.hideSoftInputFromWindow(btnProceedNoIFSC.getWindowToken(), 0);
			         				
								new ReceiverRegistrationTask().execute();
							}
			
						} else {
							AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_details));
						}
						
					} else {
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.valid_bank));
					}
					
				}
				
				
			}
		});
		return v;
	}
		
		protected boolean CheckAccount(String accountNo) {
			Matcher matcher = ACCOUNT_VERIFICATION_PATTERN.matcher(accountNo);
			return matcher.matches();
		}

		protected boolean CheckIFSC(String ifscCode) {
			Matcher matcher = IFSC_PATTERN.matcher(ifscCode);
			return matcher.matches();
		}
		/**
		 * Renders each BranchDetailsModel as a name row and an address row; it wraps the list it
		 * is given, so changes to branchDetailsModelList show after notifyDataSetChanged.
		 */
		public class CustomBankDetailsAdapter extends ArrayAdapter<BranchDetailsModel> {
			public CustomBankDetailsAdapter(Context context, ArrayList<BranchDetailsModel> objects) {
				super(context, 0, objects);
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Get the data item for this position
				BranchDetailsModel branchDetailsModel = getItem(position);
				// Check if an existing view is being reused, otherwise inflate the view
				if (convertView == null) {
					// A new row is inflated only when no recycled view is offered, and its two
					// TextViews are cached in a ViewHolder through the view's tag.
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_bank_details, parent, false);
					ViewHolder viewHolder = new ViewHolder();
					viewHolder.lblBankName = (TextView) convertView.findViewById(R.id.bankName);
					viewHolder.lblBankAddress = (TextView) convertView.findViewById(R.id.bankAddress);
					convertView.setTag(viewHolder);
				}
				// Recycled views carry the ViewHolder set when they were first inflated.
				ViewHolder holder = (ViewHolder) convertView.getTag();
				// Populate the data into the template view using the data object
				holder.lblBankName.setText(branchDetailsModel.branchName.toString());
				holder.lblBankAddress.setText(branchDetailsModel.branchAddress.toString());
				
				return convertView;
			}
			public class ViewHolder {
				TextView lblBankName;
				TextView lblBankAddress;
			}
		}
		
		/**
		 * Loads the bank list. Every task here follows the same shape: a non-cancelable progress
		 * dialog in onPreExecute, a Gson-serialised map of request fields posted in
		 * doInBackground, and parsing on the UI thread in onPostExecute, where any exception is
		 * only printed and leaves the screen as it was.
		 */
		public class SelectBankTask extends AsyncTask<Void, Void, String> {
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
				// The request timestamp format comes from a string resource.
				DateFormat df = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
				String requestTime = df.format(new Date());
				Map<String, String> requestMap = new HashMap<String, String>();
				requestMap.put("RequestTime", requestTime);
				requestMap.put("ServerIP", AppUtils.getIPAddress(true));
				// Missing preference values are sent as empty strings.
				requestMap.put("TokenKey", prefs.getString("mToken", ""));
				requestMap.put("UserName", prefs.getString("mUserName", ""));

				Gson gson = new GsonBuilder().create();
				String jsonRequest = gson.toJson(requestMap, Map.class);
				String URL = "https://203.0.113.17:847/AxisDRService.svc/GetListofBanks";
				Log.d("TAG", "URL" + URL + "::Request");
				String jsonResponse = AppUtils.postHTPPRequest(URL, jsonRequest);
				return jsonResponse;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					pd.dismiss();
					Log.d("TAG", "List of banks response :: " + result);
					JSONObject json;
					if (result != null) {
						json = new JSONObject(result);
						spinnerAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, android.R.id.text1);
						autoBank.setAdapter(spinnerAdapter);

						// The "Select" placeholder goes into the adapter and both parallel lists
						// before the service entries, so index 0 always maps to an empty ID, even
						// when the service reports an error.
						spinnerAdapter.add("Select");

						idList.add("");
						bankList.add("Select");
						String errorCode = json.getString("ErrorCode");
						if (errorCode.equalsIgnoreCase("0")) 
						{
							// Each entry adds its ID and name at the same index in idList and
							// bankList, keeping the two lists aligned.
							JSONArray jsonArray = json.getJSONArray("BankList");
							for (int i = 0; i < jsonArray.length(); i++) {
								idList.add(jsonArray.getJSONObject(i).getString("BankId"));
								bankList.add(jsonArray.getJSONObject(i).getString("BankName"));
								spinnerAdapter.add(jsonArray.getJSONObject(i).getString("BankName"));
							}
							spinnerAdapter.notifyDataSetChanged();
						}
						else 
						{
							AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
						}
					} else {
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Looks up branch, city and state for an 11-character IFSC.
		 */
		public class GetBankDetailsByIFSCTask extends AsyncTask<Void, Void, String> {
			ProgressDialog pd;
			String ifscCode;
			public GetBankDetailsByIFSCTask(String ifscCode) {
				this.ifscCode = ifscCode;
				// A null code falls back to the ifsc field last set by CheckBankIFSC or a proceed
				// handler.
				if(this.ifscCode == null)
					this.ifscCode = ifsc;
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
				DateFormat df = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
				String requestTime = df.format(new Date());
				Map<String, String> requestMap = new HashMap<String, String>();
				requestMap.put("RequestTime", requestTime);
				requestMap.put("ServerIP", AppUtils.getIPAddress(true));
				requestMap.put("TokenKey", prefs.getString("mToken", ""));
				requestMap.put("UserName", prefs.getString("mUserName", ""));
				requestMap.put("IFSCode", ifscCode);
				Gson gson = new GsonBuilder().create();
				String jsonRequest = gson.toJson(requestMap, Map.class);
				String URL = "https://203.0.113.17:847/AxisDRService.svc/GetIFSCDetails";
				Log.d("TAG", "URL" + URL + "::Request");
				String jsonResponse = AppUtils.postHTPPRequest(URL, jsonRequest);
				return jsonResponse;
			}
			
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					pd.dismiss();
					Log.d("TAG", "GetBankDetailsByIFSCTask response :: " + result);
					JSONObject json;
					if (result != null) {
						json = new JSONObject(result);
						String errorCode = json.getString("ErrorCode");
						// ErrorCode "0" fills branch, state and city; "13" shows the valid_ifsc
						// alert; any other code shows service_check.
						if (errorCode.equalsIgnoreCase("0")) 
						{
							txtBranch.setText(json.getString("BranchName"));
							txtState.setText(json.getString("State"));
							txtCity.setText(json.getString("City"));
						}
						else if(errorCode.equalsIgnoreCase("13")) {
							AppUtils.showAlert(getActivity(), getResources().getString(R.string.valid_ifsc), mViewGroup);
						}
						else 
						{
							AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
						}
					} else {
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Asks the service whether the picked bank needs an IFSC chosen and switches the layout to
		 * match.
		 */
		public class CheckBankIFSC extends AsyncTask<Void, Void, String> {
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
				DateFormat df = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
				String requestTime = df.format(new Date());
				Map<String, String> requestMap = new HashMap<String, String>();
				requestMap.put("RequestTime", requestTime);
				requestMap.put("ServerIP", AppUtils.getIPAddress(true));
				requestMap.put("TokenKey", prefs.getString("mToken", ""));
				requestMap.put("UserName", prefs.getString("mUserName", ""));
				requestMap.put("BANKID", bankID);

				Gson gson = new GsonBuilder().create();
				String jsonRequest = gson.toJson(requestMap, Map.class);
				String URL = "https://203.0.113.17:847/AxisDRService.svc/CheckBankRequireIFSCCode";
				Log.d("TAG", "URL:: " + URL + ":: Request");
				String jsonResponse = AppUtils.postHTPPRequest(URL, jsonRequest);
				return jsonResponse;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					pd.dismiss();
					Log.d("TAG", "Check Bank IFSC response :: " + result);
					JSONObject json;
					if (result != null) {
						json = new JSONObject(result);
						String errorCode = json.getString("ErrorCode");
						// ErrorCode "0" returns one IFSC: it is written into txtIFSCCode, whose
						// watcher then looks it up if it has 11 matching characters, and only the
						// static proceed button stays visible. Codes other than "0" and "1" change
						// nothing.
						if (errorCode.equalsIgnoreCase("0")) {
							ifsc = json.getString("IFSCCODE");
							txtIFSCCode.setText(ifsc);
							lblIFSC.setVisibility(View.GONE);
							lblIFSCAsterix.setVisibility(View.GONE);
							radIFSC.setVisibility(View.GONE);
							relativeBank.setVisibility(View.GONE);
							relativeBankNoIFSC.setVisibility(View.GONE);
							btnProceed_static.setVisibility(View.VISIBLE);
						} else if (errorCode.equalsIgnoreCase("1")) {
							btnProceed_static.setVisibility(View.GONE);
							lblIFSC.setVisibility(View.VISIBLE);
							lblIFSCAsterix.setVisibility(View.VISIBLE);
							radIFSC.setVisibility(View.VISIBLE);
							relativeBank.setVisibility(View.VISIBLE);
							// Fires onCheckedChanged, which clears the branch-name panel, only if
							// Yes was not already checked.
							radYes.setChecked(true);
						}
					} else {
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * bankID and the typed text are captured at construction, so a later bank pick does not
		 * change this request.
		 */
		public class GetBankDetailsByBranchTask extends AsyncTask<Void, Void, String> {
			ProgressDialog pd;
			String branchName,mBankID;
			
			public GetBankDetailsByBranchTask(String branchName,String mBankID) {
				this.branchName = branchName;
				this.mBankID=mBankID;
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
				DateFormat df = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
				String requestTime = df.format(new Date());
				Map<String, String> requestMap = new HashMap<String, String>();
				requestMap.put("RequestTime", requestTime);
				requestMap.put("ServerIP", AppUtils.getIPAddress(true));
				requestMap.put("TokenKey", prefs.getString("mToken", ""));
				requestMap.put("UserName", prefs.getString("mUserName", ""));
				requestMap.put("BranchName", branchName);
				requestMap.put("BankId", mBankID);

				Gson gson = new GsonBuilder().create();
				String jsonRequest = gson.toJson(requestMap, Map.class);
				String URL = "https://203.0.113.17:847/AxisDRService.svc/GetIFSCByBranch";
				Log.d("TAG", "URL" + URL + "::Request");
				String jsonResponse = AppUtils.postHTPPRequest(URL, jsonRequest);
				return jsonResponse;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					pd.dismiss();
					Log.d("TAG", "GetIFSCByBranch response :: " + result);
					JSONObject json;
					if (result != null) 
					{
						json = new JSONObject(result);
						String errorCode = json.getString("ErrorCode");

						if (errorCode.equalsIgnoreCase("0")) 
						{
							LayoutInflater inflater = LayoutInflater.from(getActivity());
							// The container is passed only for layout parameters; the view is not
							// attached to it.
							final View alertView = inflater.inflate(R.layout.popup_bank_details, mViewGroup, false);
							final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
							mAlertDialog.setTitle("Select Bank");
							mAlertDialog.setView(alertView);

							final ListView listBankDetails=(ListView)alertView.findViewById(R.id.listBankDetails);
							// ArrayAdapter keeps the list it is given, so clear() empties
							// branchDetailsModelList itself and removes results from the previous
							// lookup.
							mAdapter = new CustomBankDetailsAdapter(getActivity(), branchDetailsModelList);
							mAdapter.clear();

							JSONArray jsonArray = json.getJSONArray("ListIFSCs");
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject j = jsonArray.getJSONObject(i);
								String branchAddress = j.getString("Address");
								String branchName = j.getString("BranchName");
								String branchCity = j.getString("City");
								String branchIFSC = j.getString("IFSCode");
								String branchState = j.getString("State");
								// Items are added to the list directly, not through the adapter,
								// which is why notifyDataSetChanged follows.
								branchDetailsModelList.add(new BranchDetailsModel(branchAddress, branchName, branchCity,branchIFSC, branchState));
							}

							listBankDetails.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
							
							listBankDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									if (mAlertDialog.isShowing())
										mAlertDialog.dismiss();
									// Setting the branch name first fires the watcher, which
									// clears IFSC, city and state; they are filled again on the
									// next lines.
									txtBranchName.setText(branchDetailsModelList.get(position).branchName.toString());
									txtBranchName.setSelection(txtBranchName.getText().length());
									txtIFSC_.setText(branchDetailsModelList.get(position).branchIFSC.toString());
									
									txtCity_.setText(branchDetailsModelList.get(position).branchCity.toString());
									txtState_.setText(branchDetailsModelList.get(position).branchState.toString());
									// Set right after the setText above, so when the watcher's
									// Timer fires a second later the debounced lookup sees it and
									// sends no request.
									textSet=true;
								}
							});
							
							mAlertDialog.show();
							
						} else if (errorCode.equalsIgnoreCase("-1")) {
							
							AppUtils.showAlert(getActivity(), getResources().getString(R.string.no_data),mViewGroup);
							
						} else {
							AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check),mViewGroup);
						}
					} else {
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		
		
		/**
		 * Sends the registration using the fields copied by the proceed handler that started it;
		 * Address, Pincode and Receivermobileno are always sent empty.
		 */
		public class ReceiverRegistrationTask extends AsyncTask<Void, Void, String> {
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
				DateFormat df = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
				String requestTime = df.format(new Date());
				Map<String, String> requestMap = new HashMap<String, String>();
				requestMap.put("RequestTime", requestTime);
				requestMap.put("ServerIP", AppUtils.getIPAddress(true));
				requestMap.put("TokenKey", prefs.getString("mToken", ""));
				requestMap.put("UserName", prefs.getString("mUserName", ""));
				requestMap.put("Account_No", recAcc);
				requestMap.put("CustomerId", custId);
				requestMap.put("Address", "");
				requestMap.put("BankId", bankID);
				requestMap.put("IFSC_CODE", ifsc);
				requestMap.put("Pincode", "");
				requestMap.put("Receiver_Name", receiverName);
				requestMap.put("Receivermobileno", "");
				requestMap.put("Relationship", relationshipId);
				requestMap.put("Salutaion", salutation);
				requestMap.put("Transfer_Mode", transMode);

				Gson gson = new GsonBuilder().create();
				String jsonRequest = gson.toJson(requestMap, Map.class);
				String URL = "https://203.0.113.17:847/AxisDRService.svc/ReceiverRegistration";
				Log.d("TAG", "URL" + URL + "::Request");
				String jsonResponse = AppUtils.postHTPPRequest(URL, jsonRequest);
				return jsonResponse;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					pd.dismiss();
					Log.d("TAG", "Receiver Registration response:: " + result);
					JSONObject json;
					if (result != null) {
						json = new JSONObject(result);
						String errorCode = json.getString("ErrorCode");
						// All three keys are read before the code is checked, so if any one is
						// missing a JSONException is thrown, caught below, and nothing further
						// happens.
						String errorDescription = json.getString("ErrorDescription");
						String receiverid = json.getString("Receiver_Id");
						
						Bundle bundle =  new Bundle();
						bundle.putString("ReceiverId", receiverid);

						if (errorCode.equalsIgnoreCase("0")) 
						{	
							// The next screen gets the new receiver ID and replaces this fragment
							// in R.id.frameLayout; the transaction is not added to the back stack.
							Fragment fragment=new VerifyReceiverFragment();
							FragmentManager fm=getFragmentManager();
							fragment.setArguments(bundle);
							FragmentTransaction ft=fm.beginTransaction();
							ft.replace(R.id.frameLayout, fragment);
							ft.commit();
						} else if (errorCode.equalsIgnoreCase("2")) {
							AppUtils.showAlert(getActivity(), errorDescription, mViewGroup);
						}
					} else {
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

}
