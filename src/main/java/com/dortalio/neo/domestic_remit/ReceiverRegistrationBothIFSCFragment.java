/*
 * Collects the receiver's bank branch for a domestic remittance registration, then registers the
 * receiver with the server. The branch is found either from a typed IFSC code or by searching
 * branch names within the chosen bank. Receiver data comes in through the fragment arguments, and
 * a radio group switches between the two entry panels, clearing the hidden one. A full, valid code
 * fetches the branch, state and city. A pause in the branch box runs a search whose pick list
 * fills the code, city and state. Proceed copies the active panel into shared fields, checks them
 * and posts the registration; on success it swaps in a receiver verification screen.
 */
package com.dortalio.neo.domestic_remit;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiverRegistrationBothIFSCFragment extends Fragment
{
	/**
	 * Holds the stored token and user name that every request sends; assigned in onCreateView
	 * before any task can run.
	 */
	private SharedPreferences prefs;
	/**
	 * The container given to onCreateView, reused as the parent for the branch popup and for
	 * alerts.
	 */
	private ViewGroup mViewGroup;
	private RelativeLayout relativeIFSC, relativeNoIFSC;
	private RadioButton radYes, radNo;
	private RadioGroup radIFSC;
	private TextView txtBranch, txtState, txtCity, lblNoIfscCode, txtCity_, txtState_;
	private EditText txtIFSCCode, txtBranchNoIFSC;
	private Button btnProceed;

	/**
	 * The first group is copied from the arguments bundle; ifsc, branch, state_ifsc and city_ifsc
	 * are filled from whichever panel is active when Proceed is pressed.
	 */
	private String receiverName, relationshipId, userName, transMode, custId, salutation, state, city, recAddress, bankId, recAcc,
			recMob, pincode, confAcc, ifsc, branch, state_ifsc, city_ifsc;
	
	/**
	 * Exactly eleven uppercase letters or digits. Because matches() needs the whole string, a ten-
	 * or twelve-character value fails, and so does any lowercase letter.
	 */
	private static final Pattern IFSC_PATTERN = Pattern.compile("[0-9A-Z]{11}");
	
	/**
	 * Backing list for the branch pick list: branch search results fill it and an item click reads
	 * from it by position.
	 */
	private ArrayList<BranchDetailsModel> branchDetailsModelList;
	CustomBankDetailsAdapter mAdapter;
	CharSequence mchar;
	private String branchName;
	/**
	 * Created on the main thread, so timer callbacks can post UI work back to it.
	 */
	private Handler handler;
	/**
	 * Set by beforeTextChanged on each edit of the branch box and compared by the pending timers.
	 */
	private Date lastTypeTime = null;
	
	private TextWatcher watcher;
	private String fetchedName;
	/**
	 * True after a branch is picked from the list, so the text written by that pick does not start
	 * another search; reset once the text drops below four characters.
	 */
	private boolean textSet = false;
	
	@Override
    public void onResume() 
	{
        super.onResume();
        
        // Updates the static section marker on NavButton each time this fragment resumes.
        NavButton.recentSection = 5;
    }
	
		 
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		// Keeps this instance, with its copied arguments and handler, across configuration changes
		// such as rotation.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.activity_receiver_reg_both_ifsc, container, false);
		mViewGroup = container;
		prefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		
		branchDetailsModelList = new ArrayList<>();
		
		// The caller must set arguments; each receiver field below is read from this bundle.
		Bundle bundle = getArguments();
		handler = new Handler();
		
		receiverName = bundle.getString("Receiver_Name");
		relationshipId = bundle.getString("RelationshipId");
		userName = bundle.getString("UserName");
		transMode = bundle.getString("TransferMode");
		custId = bundle.getString("CustomerId");
		salutation = bundle.getString("Salutation");
		state = bundle.getString("State");
		city = bundle.getString("City");
		recAddress = bundle.getString("ReceiverAddress");
		
		bankId = bundle.getString("BankId");
		recAcc = bundle.getString("ReceiverAccount");
		recMob = bundle.getString("ReceiverMobile");
		pincode = bundle.getString("Pincode");
		
		relativeIFSC = (RelativeLayout)view.findViewById(R.id.relativeIFSC);
		relativeNoIFSC = (RelativeLayout)view.findViewById(R.id.relativeNoIFSC);
		radYes = (RadioButton)view.findViewById(R.id.rbYes);
		radNo = (RadioButton)view.findViewById(R.id.rbNo);
		radIFSC = (RadioGroup)view.findViewById(R.id.radIFSC);
		txtIFSCCode = (EditText)view.findViewById(R.id.txtIfscCode);
		txtBranch = (TextView)view.findViewById(R.id.txtBranch);
		txtState = (TextView)view.findViewById(R.id.txtState_);
		txtCity = (TextView)view.findViewById(R.id.txtCity_);
		txtBranchNoIFSC = (EditText)view.findViewById(R.id.txtBranchNoIfsc);
		txtCity_ = (TextView)view.findViewById(R.id.txtCity_No);
		txtState_ = (TextView)view.findViewById(R.id.txtState_No);
		lblNoIfscCode = (TextView)view.findViewById(R.id.lblNoIfscCode);
		btnProceed = (Button)view.findViewById(R.id.btnProceed);
		
		// Looks up branch details for a typed code. The lookup runs only when the text is exactly
		// eleven characters and matches IFSC_PATTERN.
		txtIFSCCode.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence str, int start, int before, int count) 
			{
				// For example, eleven uppercase letters and digits pass and start the lookup,
				// while the same text in lowercase has length 11 but fails the pattern, so nothing
				// is sent.
				if(str.length() == 11)
				{
					if(CheckIFSC(str.toString()))
					{
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(txtIFSCCode.getWindowToken(), 0);
						
						new GetBankDetailsByIFSCTask(str.toString()).execute();
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable str) 
			{
				// Runs on each edit, before any lookup result arrives, so details from an earlier
				// code are cleared while the new result is later written by onPostExecute.
				txtBranch.setText("");
				txtState.setText("");
				txtCity.setText("");
			}
		});
		
		
// Debounces branch search. Each edit schedules its own one-shot timer for 1000 ms, and when it
// fires it proceeds only if a full second has passed since the last edit. Example: edits at 0 ms
// and 600 ms; the first timer fires at 1000 and sees 600 + 1000 > 1000, so it stops; the second
// fires at 1600, sees 1600 <= 1600 and proceeds.
watcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(final CharSequence s, final int start, final int before,
					final int count) 
			{
				// Latest text, read by whichever timer proceeds.
				mchar = s;
				// Look up branches once typing has paused for a second
				final Timer timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() 
					{
						// Ends the timer's thread after this single run.
						timer.cancel();
						Date now = new Date();
						if( lastTypeTime.getTime() + 1000L <= now.getTime())
						{
							// The timer runs on a background thread, so view changes and task
							// launches are posted to the main thread.
							handler.post(new Runnable() {
								
								@Override
								public void run() 
								{
									// When fetchedName is set and differs from the box, it is
									// written into the box and into branch instead of searching.
									if(fetchedName != null && !fetchedName.equals(txtBranchNoIFSC.getText()))
									{
										branch = fetchedName;
										txtBranchNoIFSC.setText(fetchedName);
									} 
									
									else if(mchar.length() > 3)
									{
										
									// A search needs at least four characters and a bank: a null
									// bankId shows the valid_bank alert and an empty one shows
									// valid_details.
									if(bankId != null){
										
										if(!bankId.equalsIgnoreCase("")){
										InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(txtBranchNoIFSC.getWindowToken(), 0);
										
										// Skips the search when the text came from a list pick.
										if(!textSet)
											new GetBankDetailsByBranchTask(mchar.toString(), bankId).execute();
								}else{
									
									AppUtils.showAlert(getActivity(), getResources().getString(R.string.valid_details))	;
								}
							}else{
								
								AppUtils.showAlert(getActivity(), getResources().getString(R.string.valid_bank))	;	
							}
						
									}
									else if(mchar.length() <4){
										Log.e("TAG", "Char leng :: "+mchar.length());
										// Clearing the flag here lets a later four-character text
										// search again, e.g. after deleting back to three
										// characters and retyping one.
										textSet=false;
									}
									
									
								}
							});
						}
					}
				}, 1000L);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Records the edit time before the change is applied, so every keystroke pushes
				// back the pending search.
				lastTypeTime = new Date();
			}

			@Override
			public void afterTextChanged(Editable s) 
			{
				// Any edit to the branch name clears the code, city and state from an earlier
				// pick, so Proceed never pairs a typed name with an old code.
				lblNoIfscCode.setText("");
				txtCity_.setText("");
				txtState_.setText("");
			}
		};
		
		txtBranchNoIFSC.addTextChangedListener(watcher); 
				
		// Switching panels empties the hidden panel's fields; these setText calls also fire the
		// text watchers on those fields.
		radIFSC.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		{
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) 
			{
				if(checkedId == radYes.getId())
				{
					lblNoIfscCode.setText("");
					txtBranchNoIFSC.setText("");
					txtState_.setText("");
					txtCity_.setText("");
					relativeIFSC.setVisibility(View.VISIBLE);
					relativeNoIFSC.setVisibility(View.GONE);
				} else
				{
					txtIFSCCode.setText("");
					txtBranch.setText("");
					txtState.setText("");
					txtCity.setText("");
					relativeIFSC.setVisibility(View.GONE);
					relativeNoIFSC.setVisibility(View.VISIBLE);
				}
			}
		});
		
		btnProceed.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Copies the active panel into shared fields. In the no-code panel the code comes
				// from lblNoIfscCode, which only a list pick fills, so a typed but unpicked branch
				// fails the code check.
				if(radYes.isChecked())
				{
					ifsc = txtIFSCCode.getText().toString().trim();
					branch = txtBranch.getText().toString().trim();
					state_ifsc = txtState.getText().toString().trim();
					city_ifsc = txtCity.getText().toString().trim();
				} else
				{
					ifsc = lblNoIfscCode.getText().toString().trim();
					branch = txtBranchNoIFSC.getText().toString().trim();
					state_ifsc = txtState_.getText().toString().trim();
					city_ifsc = txtCity_.getText().toString().trim();
				}
				// Checks in order: a null bankId gives valid_bank, an empty account gives
				// valid_details, an empty bankId gives valid_details, and a code failing
				// IFSC_PATTERN gives valid_ifsc; only then is registration started.
				if(bankId != null){
					if(recAcc.length() > 0){
						
							if(!bankId.equalsIgnoreCase("")){
							if(!CheckIFSC(ifsc))
							{
							
								AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_ifsc));
							} 
							else
							{
								InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(btnProceed.getWindowToken(), 0);
								
								new ReceiverRegistrationTask().execute();
							}
					}
							else {
							
							AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_details));
						
					}}else{
						
						AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_details));	
					
				}}else{
					
					AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_bank));		
				
				
				}
			}
		});
		return view;
	}
	
	
	
	/**
	 * Returns true only when the whole value matches IFSC_PATTERN.
	 */
	protected boolean CheckIFSC(String value)
	{
		return IFSC_PATTERN.matcher(value).matches();
	}

	
	/**
	 * Shows a branch's name and address per row. The resource id 0 is passed because getView
	 * inflates its own row layout.
	 */
	public class CustomBankDetailsAdapter extends ArrayAdapter<BranchDetailsModel> {

	    public CustomBankDetailsAdapter(Context context, ArrayList<BranchDetailsModel> branches) {
	        super(context, 0, branches);
	    }
	     
	  
	    /**
	     * Caches a row's two TextViews in the row tag, so recycled rows skip findViewById.
	     */
	    public class ViewHolder 
	    {
	    	TextView lblBankName, lblBankAddress;
	    }
	    
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) 
	    {
	        ViewHolder viewHolder = null;
	        final BranchDetailsModel mBranchDetailsModel = getItem(position);
	     
	        if (convertView == null) 
	        {
	        
	        	LayoutInflater inflater = LayoutInflater.from(getContext());
	            convertView = inflater.inflate(R.layout.list_bank_details, parent, false);
	            viewHolder = new ViewHolder();
	            viewHolder.lblBankName = (TextView)convertView.findViewById(R.id.bankName);
	            viewHolder.lblBankAddress = (TextView)convertView.findViewById(R.id.bankAddress);
	            convertView.setTag(viewHolder);
	        } else {
	            viewHolder = (ViewHolder) convertView.getTag();
	        }
	     
	        
	        viewHolder.lblBankName.setText(mBranchDetailsModel.branchName.toString());	
	        viewHolder.lblBankAddress.setText(mBranchDetailsModel.branchAddress.toString());
	        
	        return convertView;
	    }
}
	
	/**
	 * Searches branches of one bank by name and shows the matches in a popup list; a pick fills
	 * the no-code panel.
	 */
	public class  GetBankDetailsByBranchTask extends AsyncTask<Void, Void, String>
	{
		ProgressDialog pd;
		String branchName, mBankID;
		
	public GetBankDetailsByBranchTask(String branchName, String mBankID) {
			this.branchName=branchName;	
			this.mBankID=mBankID;

		}


	@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			
			// Non-cancelable, so the user cannot act until onPostExecute dismisses it.
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}
		
		
		@Override
		protected String doInBackground(Void... params)
		{
			// The request time format comes from a string resource, so its pattern is set there.
			DateFormat requestDateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();
									
			Map<String, String> data = new HashMap<String, String>();
            data.put("RequestTime", requestDateFormat.format(date));
            data.put("ServerIP", AppUtils.getIPAddress(true));
            // Missing token or user name are sent as empty strings.
            data.put("TokenKey", prefs.getString("mToken", ""));
            data.put("UserName", prefs.getString("mUserName", ""));
            data.put("BranchName", branchName);
            data.put("BankId", mBankID);
            
            Gson gson = new GsonBuilder().create();
            String requestJson = gson.toJson(data, Map.class);
			
            // A null response is treated as a service failure in onPostExecute.
            String response=AppUtils.postHTPPRequest("https://203.0.113.17:847/AxisDRService.svc/GetIFSCByBranch", 
					requestJson);
			
			return response;
		}
		
		
		@Override
		protected void onPostExecute(String response)
		{
			super.onPostExecute(response);
			
			try
			{
				// Dismissed first, so the progress dialog closes on every path. A malformed
				// response throws into the catch below, which only prints the stack trace and
				// shows no message.
				pd.dismiss();
				
				Log.d("TAG", "GetIFSCByBranch response :: "+response);
				
				if(response != null){
					JSONObject jsonObject = new JSONObject(response);
					String errorCode = jsonObject.getString("ErrorCode");
				
					// ErrorCode "0" builds the list, "-1" shows the no_data alert, and any other
					// code shows service_check.
					if(errorCode.equalsIgnoreCase("0"))
					{
						
						LayoutInflater li = LayoutInflater.from(getActivity());
						View promptsView = li.inflate(R.layout.popup_bank_details, mViewGroup, false);
						final AlertDialog mAlertDialog = new AlertDialog.Builder(getActivity()).create();
						mAlertDialog.setTitle("Select Bank");
						mAlertDialog.setView(promptsView);
						final ListView listViewBankDetails = (ListView) promptsView.findViewById(R.id.listBankDetails);
						// The adapter is built on branchDetailsModelList itself, so clear()
						// empties that list and results from an earlier search are not kept.
						mAdapter = new CustomBankDetailsAdapter(getActivity(), branchDetailsModelList);
						mAdapter.clear();
						
							JSONArray listIFSCs = jsonObject.getJSONArray("ListIFSCs");
								
								
								for (int i = 0; i < listIFSCs.length(); i++)
								{
									JSONObject listIFSCObject = listIFSCs.getJSONObject(i);
									String address = listIFSCObject.getString("Address");
									String brnachName = listIFSCObject.getString("BranchName");
									String branchCity = listIFSCObject.getString("City");
									String IFSCode = listIFSCObject.getString("IFSCode");
									String branchState = listIFSCObject.getString("State");
							
									
									// Each entry must carry all five keys; a missing key throws
									// JSONException, and the popup is then not shown.
									branchDetailsModelList.add(new BranchDetailsModel(address, brnachName, branchCity, IFSCode, branchState));
								}
								
								listViewBankDetails.setAdapter(mAdapter);		
								mAdapter.notifyDataSetChanged();
								listViewBankDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										if(mAlertDialog.isShowing()) mAlertDialog.dismiss();
										
										// Setting the branch text fires the watcher's
										// afterTextChanged, which clears the labels, so the code,
										// city and state are written after it. The flag set below
										// stops the timer scheduled by this setText from searching
										// again.
										txtBranchNoIFSC.setText(branchDetailsModelList.get(position).branchName.toString());
										txtBranchNoIFSC.setSelection(txtBranchNoIFSC.getText().length());
										lblNoIfscCode.setText(branchDetailsModelList.get(position).branchIFSC.toString());
										txtCity_.setText(branchDetailsModelList.get(position).branchCity.toString());
										txtState_.setText(branchDetailsModelList.get(position).branchState.toString());
										textSet = true;
										
									}
								});
								mAlertDialog.show();
								
					}else if(errorCode.equalsIgnoreCase("-1"))
					{
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.no_data), mViewGroup);
					}else{
						
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
					}
				}else{
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
			
				}
				}catch(Exception ex)
				{
					ex.printStackTrace();
				}
	}
	}
	
	
	/*****
	 * Async Task for Get Branch Details by IFSC code
	 *
	 *******/
	public class  GetBankDetailsByIFSCTask extends AsyncTask<Void, Void, String>
	{
		ProgressDialog pd;
		String ifscCode;
		
		public GetBankDetailsByIFSCTask(String ifscCode)
		{
			this.ifscCode = ifscCode;
		}
		
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}
		
		
		@Override
		protected String doInBackground(Void... params) 
		{
			DateFormat requestDateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();
									
			Map<String, String> data = new HashMap<String, String>();
            data.put("RequestTime", requestDateFormat.format(date));
            data.put("ServerIP", AppUtils.getIPAddress(true));
            data.put("TokenKey", prefs.getString("mToken", ""));
            data.put("UserName", prefs.getString("mUserName", ""));
            data.put("IFSCode", ifscCode);
            
            Gson gson = new GsonBuilder().create();
            String requestJson = gson.toJson(data, Map.class);
			
            String response=AppUtils.postHTPPRequest("https://203.0.113.17:847/AxisDRService.svc/GetIFSCDetails", 
					requestJson);
			
			return response;
		}
		
		
		@Override
		protected void onPostExecute(String response)
		{
			super.onPostExecute(response);
			
			try
			{
				// Dismissed before parsing, so the dialog closes even when the response cannot be
				// parsed.
				pd.dismiss();
				
				Log.d("TAG", "GetBankDetailsByIFSCTask response :: "+response);
				
				if(response != null)
				{
					JSONObject jsonObject = new JSONObject(response);
					String errorCode = jsonObject.getString("ErrorCode");
				
					if(errorCode.equalsIgnoreCase("0"))
					{
						// These writes come after the field's afterTextChanged has already cleared
						// the labels, so they stay until the code is edited again.
						txtBranch.setText(jsonObject.getString("BranchName"));
						txtState.setText(jsonObject.getString("State"));
						txtCity.setText(jsonObject.getString("City"));
					} else if(errorCode.equalsIgnoreCase("13"))
					{
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.valid_ifsc), mViewGroup);
					} else
					{
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
					}
				} else
				{
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
				}
			} catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	
	
	
	/*****
	 * Async Task for Receiver Registration With Both IFSC
	 *******/
	public class ReceiverRegistrationTask extends AsyncTask<Void, Void, String>
	{
		ProgressDialog pd;
		
		
		@Override
		protected void onPreExecute() 
		{
			super.onPreExecute();
			
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}
		
		
		@Override
		protected String doInBackground(Void... params) 
		{
			DateFormat requestDateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();
									
			Map<String, String> data = new HashMap<String, String>();
            data.put("RequestTime", requestDateFormat.format(date));
            data.put("ServerIP", AppUtils.getIPAddress(true));
            data.put("TokenKey", prefs.getString("mToken", ""));
            data.put("UserName", prefs.getString("mUserName", ""));
            // Keys must match the names the service expects, including the spelling of Salutaion.
            data.put("Account_No", recAcc);
            data.put("CustomerId", custId);
            data.put("Address", recAddress);
            data.put("BankId", bankId);
            data.put("IFSC_CODE", ifsc);
            data.put("Pincode", pincode);
            data.put("Receiver_Name", receiverName);
            data.put("Receivermobileno", recMob);
            data.put("Relationship", relationshipId);
            data.put("Salutaion", salutation);
            data.put("Transfer_Mode", transMode);
            
            Gson gson = new GsonBuilder().create();
            String requestJson = gson.toJson(data, Map.class);
			
            String response=AppUtils.postHTPPRequest("https://203.0.113.17:847/AxisDRService.svc/ReceiverRegistration", 
					requestJson);
			
			return response;
		}
		
		
		@Override
		protected void onPostExecute(String response)
		{
			super.onPostExecute(response);
			
			try
			{
				pd.dismiss();
				
				Log.d("TAG", "Receiver Registration BOTH response :: "+response);
				
				if(response != null)
				{
					// All three keys are read before the code is checked, so a response without
					// Receiver_Id throws and shows no message, even for an error.
					JSONObject jsonObject = new JSONObject(response);
					String errorCode = jsonObject.getString("ErrorCode");
					String errorMessage = jsonObject.getString("ErrorDescription");
					String receiverID = jsonObject.getString("Receiver_Id");
				
					if(errorCode.equalsIgnoreCase("0"))
					{
						// The verification screen receives the new receiver id, account and code.
						// The replace is committed without a back stack entry, so Back does not
						// undo it.
						Bundle b = new Bundle();
						b.putString("ReceiverId", receiverID);
						b.putString("ReceiverAccount", recAcc);
						b.putString("IFSC", ifsc);
						
						VerifyReceiverFragment newFragment = new VerifyReceiverFragment();
						FragmentManager fm = getFragmentManager();
						newFragment.setArguments(b);
						fm.beginTransaction()
							.replace(R.id.frameLayout, newFragment)
							.commit();
						
					} else
					{
						// Shows the server's ErrorDescription text unchanged.
						AppUtils.showAlert(getActivity(), errorMessage, mViewGroup);
					}
				} else
				{
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
				}
			} catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
