/*
 * Shows the outcome of a money transfer: a description plus one list row per transaction, built
 * from parallel id, status and amount lists passed in the arguments bundle. When the declaration
 * number is empty and the KYC status is "Y", it shows a PAN prompt. The prompt opens a popup whose
 * entry is checked against PAN_CHECK and then posted by UpdatePanTask, which on success runs
 * CustomerDetailsTask. The repeat button runs CustomerDetailsTask directly; its reply decides
 * whether this fragment is replaced by registration or receiver details. Both tasks read the
 * preferences opened in onCreateView, so they can only run after it.
 */
package com.dortalio.neo.domestic_remit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.GsonBuilder;
import com.dortalio.neo.R;
import com.dortalio.neo.models.TransferMoneyDetailsModel;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.widget.NavButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoneyTransferredFragment extends Fragment {
	/**
	 * Read for the stored token and user name; mEditor writes the receiver verification charge
	 * back into the same file.
	 */
	SharedPreferences prefs;
	public SharedPreferences.Editor mEditor;
	CustomMoneyDetailsAdapter mAdapter;
	private Button btnRepeat,btnUpdatePan;
	private ListView listTransferMoneyDetails;
	private ArrayList<TransferMoneyDetailsModel> transferMoneyList;
	/**
	 * Parallel lists: the entries at one index, together with totalAmountList at that index,
	 * describe one transaction.
	 */
	ArrayList<String> transIdList,statusList ;
	private ArrayList<String> totalAmountList ;
	ViewGroup mViewGroup;
	String description,custName;
	private TextView lblDesc,lblImp,lblImpMsg;
	/**
	 * Copied from the arguments in onCreateView; declarationNumber is overwritten locally once a
	 * PAN passes validation.
	 */
	private String mobileNumber,declarationNumber,kycStatus,custId,tMode;
	/**
	 * Five letters, four digits, one letter, in either case; for example "ABCDE1234F" fits.
	 */
	public static final Pattern PAN_CHECK = Pattern.compile("[a-zA-Z]{5}[0-9]{4}[a-zA-Z]{1}");

	@Override
	public void onResume() {
		super.onResume();
		// Sets NavButton's shared static to 5 every time this fragment returns to the foreground.
		NavButton.recentSection = 5;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The instance and its fields survive configuration changes, but the views are still
		// rebuilt by onCreateView.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_money_transferred,container, false);
		// Kept as the parent passed to AppUtils.showAlert by both tasks.
		mViewGroup = container;
		prefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
           mEditor = prefs.edit();
		Bundle argbundle = getArguments();
		transferMoneyList = new ArrayList<TransferMoneyDetailsModel>();
		transIdList=new ArrayList<String>();
		statusList =new ArrayList<String>();
		totalAmountList = new ArrayList<String>();
		
		description = argbundle.getString("Description");
		// These replace the empty lists created above; a missing key gives null, and only the id
		// list is checked for that below.
		transIdList = argbundle.getStringArrayList("TransId");
		statusList = argbundle.getStringArrayList("Status");
		totalAmountList = argbundle.getStringArrayList("TotalAmount");
		mobileNumber = argbundle.getString("MobileNo");
		declarationNumber = argbundle.getString("DeclarationNumber");
		kycStatus = argbundle.getString("KYCStatusDesc");
		custId = argbundle.getString("CustomerId");
		tMode = argbundle.getString("TMode");
		
		listTransferMoneyDetails = (ListView)rootView.findViewById(R.id.listTransferMoneyDetails);
		btnRepeat = (Button)rootView.findViewById(R.id.btnRepeatTransfer);
		lblDesc = (TextView)rootView.findViewById(R.id.lblDescription);
		lblImp = (TextView)rootView.findViewById(R.id.lblImp);
		lblImpMsg = (TextView)rootView.findViewById(R.id.lblImpMsg);
		btnUpdatePan = (Button)rootView.findViewById(R.id.btnUpdatePan);
		
		// The PAN prompt, label and message are shown together or hidden together; both
		// comparisons ignore case.
		if(declarationNumber.equalsIgnoreCase("") && kycStatus.equalsIgnoreCase("Y")){
			lblImp.setVisibility(View.VISIBLE);
			lblImpMsg.setVisibility(View.VISIBLE);
			btnUpdatePan.setVisibility(View.VISIBLE);
		}else{
			lblImp.setVisibility(View.GONE);
			lblImpMsg.setVisibility(View.GONE);
			btnUpdatePan.setVisibility(View.GONE);
		}
		
		lblDesc.setText(description);
		
		if(transIdList!=null){
			// Each index i yields one row, so the status and amount lists must be at least as long
			// as the id list.
			for (int i = 0; i < transIdList.size(); i++) {
		         String tranId=transIdList.get(i).toString();
		         String status=statusList.get(i).toString();
		         String transAmount=totalAmountList.get(i).toString();
		         transferMoneyList.add(new TransferMoneyDetailsModel(tranId,status,transAmount));
			}
			
			mAdapter = new CustomMoneyDetailsAdapter(getActivity(),transferMoneyList);
			listTransferMoneyDetails.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
		}

		btnRepeat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reloads the customer using the mobile number received in the arguments, not any
				// value from the list.
				new CustomerDetailsTask(mobileNumber).execute();
			}
		});
		
		btnUpdatePan.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				final LayoutInflater inflater = LayoutInflater.from(getActivity());
				final View popupView = inflater.inflate(R.layout.popup_pancard_validation, container, false);
				// Full-screen and focusable (last argument true), so the EditText inside can
				// receive keyboard input.
				final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,true);
				popupWindow.showAtLocation(popupView, Gravity.CENTER,0,0);

				final Button btnSave = (Button)popupView.findViewById(R.id.btnSave);
				final Button btnCancel = (Button)popupView.findViewById(R.id.btnLater);
				final EditText txtPan = (EditText)popupView.findViewById(R.id.txtPan);

				btnSave.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
		                ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(btnSave.getWindowToken(),0);
						String pan = txtPan.getText().toString();

						// Empty input and a pattern mismatch each get their own toast and keep the
						// popup open; only a match dismisses it and starts the update.
						if(pan.length()>0){
							if(CheckPan(pan)){
								popupWindow.dismiss();
								// Stored before the server replies, so the local value changes
								// even if the update later fails.
								declarationNumber = pan;
								new UpdatePanTask(pan).execute();
							}else{
								AppUtils.showToast(getActivity(),"Please enter valid Pan Card No.");
							}
						}else{
							AppUtils.showToast(getActivity(), "Please enter Pan Card No.");
						}
					}
				});

				btnCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						popupWindow.dismiss();
					}
				});
			}
		});
		
			return rootView;
		}
	
	/*Test Pan*/
	protected boolean CheckPan(String pan) {
		boolean isPanValid;
		Matcher m = PAN_CHECK.matcher(pan);
	 	isPanValid = m.matches();
		return isPanValid;
	}
	
	/*Customer Details Task*/
	private class CustomerDetailsTask extends AsyncTask<Void, Void, String> {
		ProgressDialog pd;
		String mMobile;

		public CustomerDetailsTask(String enteredMobile) {
			mMobile = enteredMobile;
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
			// The timestamp pattern comes from a string resource, and it is formatted at the
			// moment of the request.
			DateFormat dateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();
			
			// Gson turns this map into a flat JSON object whose keys are exactly the put keys.
			Map mRequest = new HashMap();
			mRequest.put("RequestTime", (dateFormat.format(date)));
			mRequest.put("ServerIP", AppUtils.getIPAddress(true));
			mRequest.put("TokenKey", prefs.getString("mToken", ""));
			mRequest.put("UserName", prefs.getString("mUserName", ""));
			mRequest.put("MobileNumber", mMobile);
			String reqParameters = (new GsonBuilder().create()).toJson(mRequest, Map.class);
			// A null reply is treated in onPostExecute the same way as an unknown error code.
			return AppUtils.postHTPPRequest("https://203.0.113.17:847/AxisDRService.svc/GetCustomerDetails", reqParameters);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				String MobileNumber = "";
				String CustomerName = "";
				String CustomerId = "";
				String KYCStatusDesc = "";
				String TxnLimit = "";
				String TxnEligibity = "";
				String TotalCustomerCount = "";
				String KYCStatusId = "";
				String chkEnable = "";
				String declarationId = "";
				String declarationNumber = "";
				String recVerificationCharge="";
				// Dismissed before any parsing, so the dialog closes even when parsing later
				// throws.
				pd.dismiss();
				Log.d("TAG", "MoneyTransferred Receiver Response ::" + result);
				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					String ErrorCode = jsonObject.getString("ErrorCode");
					// Read before the ErrorCode branch, so a reply without "Enabled" throws here
					// and is only logged, even for code "13".
					chkEnable = jsonObject.getString("Enabled");
					// Code "13" opens registration with the mobile number. Code "0" collects the
					// customer fields, and any other code shows the generic service alert.
					if (ErrorCode.equalsIgnoreCase("13")) {
						Bundle argBundle = new Bundle();
						argBundle.putString("Mobile", mMobile);
						Fragment fragmentRegistration1 = new CustomerRegistrationFragmentOne();
						fragmentRegistration1.setArguments(argBundle);
						getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragmentRegistration1).commit();
					} else if (ErrorCode.equalsIgnoreCase("0")) {
						MobileNumber = jsonObject.getString("MobileNumber");
						CustomerName = jsonObject.getString("CustomerName");
						CustomerId = jsonObject.getString("CustomerId");
						KYCStatusDesc = jsonObject.getString("KYCStatusDesc");
						TxnLimit = jsonObject.getString("TXNLimitAvl");
						TxnEligibity = jsonObject.getString("TxnEligibility");
						TotalCustomerCount = jsonObject.getString("TotalCustomerCount");
						KYCStatusId = jsonObject.getString("KYCStatusId");
						declarationId = jsonObject.getString("DeclarationId");
						declarationNumber = jsonObject.getString("DeclarationNumber");
						recVerificationCharge = jsonObject.getString("ReceiverVerificationCharge");
						Log.e("TAG", "ReceiverVerificationCharge :: " + recVerificationCharge);
						// commit() writes synchronously, so the charge is in preferences before
						// the next fragment starts.
						mEditor.putString("recVerfCharge", recVerificationCharge);
						mEditor.commit();
						
						Bundle argBundle = new Bundle();
						argBundle.putString("MobileNumber", MobileNumber);
						argBundle.putString("CustomerName", CustomerName);
						argBundle.putString("CustomerId", CustomerId);
						argBundle.putString("KYCStatusDesc", KYCStatusDesc);
						argBundle.putString("TxnLimit", TxnLimit);
						argBundle.putString("TxnEligibity", TxnEligibity);
						argBundle.putString("TotalCustomerCount", TotalCustomerCount);
						argBundle.putString("KYCStatusId", KYCStatusId);
						argBundle.putString("DeclarationId", declarationId);
						argBundle.putString("DeclarationNumber", declarationNumber);
						
						// When Enabled is anything but "Y", the bundle is built but nothing
						// navigates and no message is shown.
						if (chkEnable.equalsIgnoreCase("Y")) {
							JSONArray RecDetails = jsonObject.getJSONArray("RecDetails");
							argBundle.putString("RecDetails", RecDetails.toString());
							Fragment fragmentReceiverDetail = new ReceiverDetailsFragment();
							fragmentReceiverDetail.setArguments(argBundle);
							getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragmentReceiverDetail).commit();
						}
					}
					else{
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
					}
				} 
				else {
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/*Custom Money Details Adapter*/
	public class CustomMoneyDetailsAdapter extends ArrayAdapter<TransferMoneyDetailsModel> {
		public CustomMoneyDetailsAdapter(Context context,ArrayList<TransferMoneyDetailsModel> statement) {
			super(context, 0, statement);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TransferMoneyDetailsModel transferMoney = getItem(position);
			// A row is inflated and its holder attached only when no recycled view is offered;
			// recycled rows reuse the holder from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.row_money_transferred_details,parent, false);

				ViewHolder holder = new ViewHolder();

				holder.lblTranId = (TextView) convertView.findViewById(R.id.lblTransactionId);
				holder.lblStatus = (TextView) convertView.findViewById(R.id.lblStatus);
				holder.lblTransactionAmount = (TextView) convertView.findViewById(R.id.lblTranAmount);
				convertView.setTag(holder);
			}
			ViewHolder mHolder = (ViewHolder) convertView.getTag();
			// Every row, new or recycled, has all three labels reset, so no text from a previous
			// position remains.
			mHolder.lblTranId.setText(transferMoney.mTransId.toString());
			mHolder.lblStatus.setText(transferMoney.mTranStatus.toString());
			mHolder.lblTransactionAmount.setText(transferMoney.mAmount.toString());
			return convertView;
		}

		public class ViewHolder {
			TextView lblTranId, lblStatus, lblTransactionAmount;
		}
	}
	
	/*Update Pan Task*/
	private class UpdatePanTask extends AsyncTask<Void, Void, String> {
		ProgressDialog pd;
		String mPanCard;

		public UpdatePanTask(String pan) {
			mPanCard = pan;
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
			DateFormat dateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();
			
			Map mRequest = new HashMap();
			mRequest.put("RequestTime", (dateFormat.format(date)));
			mRequest.put("ServerIP", AppUtils.getIPAddress(true));
			mRequest.put("TokenKey", prefs.getString("mToken", ""));
			mRequest.put("UserName", prefs.getString("mUserName", ""));
			// The declaration type is fixed, and the number is upper-cased with an English locale,
			// so "abcde1234f" is sent as "ABCDE1234F".
			mRequest.put("DeclarationId", "PANCARD");
			mRequest.put("DeclarationNumber", mPanCard.toUpperCase(Locale.ENGLISH));
			mRequest.put("SenderId", custId);
			String reqParameters = (new GsonBuilder().create()).toJson(mRequest, Map.class);
			return AppUtils.postHTPPRequest("https://203.0.113.17:847/AxisDRService.svc/UpdatePANDetails", reqParameters);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				pd.dismiss();
				Log.d("TAG", "Update PAN Transferred Money Page Response ::" + result);

				if (result != null) {
					JSONObject jsonObject = new JSONObject(result);
					String ErrorCode = jsonObject.getString("ErrorCode");
					String ErrorDescrip = jsonObject.getString("ErrorDescription");

					// Code "0" toasts and reloads customer details, which may navigate away. Code
					// "2" shows the server's own description, and anything else shows the generic
					// alert.
					if (ErrorCode.equalsIgnoreCase("0")) {
						AppUtils.showToast(getActivity(), "Pan Card Updated Successfully.");
						new CustomerDetailsTask(mobileNumber).execute();
					} else if (ErrorCode.equalsIgnoreCase("2")) {
						AppUtils.showAlert(getActivity(), ErrorDescrip, mViewGroup);
					} else {
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
					}
				} else {
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
				}
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
	}
}
