/*
 * Shows a remittance sender's name, mobile number, KYC label and saved receivers, all read from
 * the fragment's argument Bundle, and moves the user on by replacing the fragment in
 * R.id.frameLayout. onCreateView parses the RecDetails JSON array into ReceiverDetailsModel
 * objects. Those objects back both CustomReceiverAdapter and the item-click handler, so a list
 * position is also an index into receiverModelList. Tapping a receiver opens a detail popup whose
 * transfer button hands sender and receiver fields to MoneyTransferFragment, and the add link
 * opens ReceiverRegistrationFragment. The PAN popup checks its input with PAN_CHECK and runs
 * UpdatePanTask; on success CustomerDetailsTask fetches the customer again and rebuilds this
 * screen, or another one, from the reply.
 */
package com.dortalio.neo.domestic_remit;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dortalio.neo.R;
import com.dortalio.neo.models.ReceiverDetailsModel;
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

/**
 * Handlers created in onCreateView read the fragment's fields when they fire, not when they are
 * built, so later changes (such as declarationNumber after a PAN save) reach them.
 */
public class ReceiverDetailsFragment extends Fragment {

	/**
	 * Sender fields copied from the arguments in onCreateView and passed on unchanged in the
	 * Bundles built for the registration and transfer screens.
	 */
	String mob, name, custId, kycStatus, kycStatusId; 
	private TextView lblCustName, lblReceiverDetails, lblMobile, lblSenderStatus, lblAddReceiver, lblUpdatePan;
	private ListView listReceiverDetails;

	/**
	 * JSON keys read from each RecDetails element. A missing key makes getString throw; the catch
	 * in onCreateView then leaves receiverModelList partly filled and sets no adapter.
	 */
	private static final String TAG_RECMOBILE = "RecMobileNo";
	private static final String TAG_RECNAME = "RecName";
	private static final String TAG_BANK = "Bank";
	private static final String TAG_AccNo = "AccNo";
	private static final String TAG_IFSC = "IFSCode";
	private static final String TAG_RecId = "RecId";
	private static final String TAG_Branch = "Branch";
	private static final String TAG_CASHOUT = "CashOutEnable";
	private static final String TAG_IMPS = "IMPSEnable";
	CustomReceiverAdapter mAdapter;
	/**
	 * Overwritten on every list click with the tapped receiver's value.
	 */
	private String dispIFSC_CODE;
	/**
	 * declarationNumber is also changed when a PAN is saved, so a transfer started afterwards
	 * carries the new number.
	 */
	private String txnLimit, txnEligibility, declarationId, declarationNumber;
	/**
	 * Parsed from the TotalCustomerCount argument and compared against the receiver limit when the
	 * add link is tapped.
	 */
	private int receiverCount;

	/**
	 * Opened on "app_prefs"; both tasks read mToken and mUserName from it, and mEditor stores
	 * recVerfCharge from the customer-details reply.
	 */
	SharedPreferences prefs;
	SharedPreferences.Editor mEditor;
	/**
	 * The container passed to onCreateView, kept as the inflation parent for popups and as the
	 * host for AppUtils alerts.
	 */
	ViewGroup mViewGroup;
	ArrayList<ReceiverDetailsModel> receiverModelList;
	
	/**
	 * Five letters, four digits, one letter. Used with matches(), so the whole input must fit:
	 * "ABCDE1234F" passes, while "ABCD1234F" and "ABCDE1234FG" fail.
	 */
	public static final Pattern PAN_CHECK = Pattern.compile("[a-zA-Z]{5}[0-9]{4}[a-zA-Z]{1}");
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Sets the shared static NavButton.recentSection to 5 each time this screen comes back to
		// the foreground.
		NavButton.recentSection = 5;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// Keeps this instance across configuration changes, so the fields survive; the view is
		// still rebuilt through onCreateView, which reads the arguments again.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) 
	{
		View v =  inflater.inflate(R.layout.activity_receiver_details, container, false);
		mViewGroup = container;

		prefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
		mEditor = prefs.edit();

		// A fresh list on every onCreateView keeps a retained instance from adding the same
		// receivers twice when its view is recreated.
		receiverModelList = new ArrayList<>();

		// Callers must supply every key. Bundle.getString returns null for an absent key, and the
		// equalsIgnoreCase calls below would then throw.
		Bundle extras = getArguments();
		mob = extras.getString("MobileNumber");
		name = extras.getString("CustomerName");
		String recDetails = extras.getString("RecDetails");
		custId = extras.getString("CustomerId");
		kycStatus = extras.getString("KYCStatusDesc");
		txnLimit = extras.getString("TxnLimit");
		txnEligibility = extras.getString("TxnEligibity");
		kycStatusId = extras.getString("KYCStatusId");
		declarationId = extras.getString("DeclarationId");
		declarationNumber = extras.getString("DeclarationNumber");

		// parseInt throws NumberFormatException when the count is absent or not numeric, so
		// TotalCustomerCount must hold digits.
		receiverCount = Integer.parseInt(extras.getString("TotalCustomerCount")); 

		lblCustName = (TextView) v.findViewById(R.id.recName);
		lblReceiverDetails = (TextView) v.findViewById(R.id.lblReceiverDetails);
		lblMobile = (TextView) v.findViewById(R.id.recMobile);
		lblSenderStatus = (TextView) v.findViewById(R.id.senderStatus);
		lblAddReceiver = (TextView) v.findViewById(R.id.lblAddReceiver);
		lblUpdatePan = (TextView) v.findViewById(R.id.lblUpdatePan);
		
		listReceiverDetails = (ListView) v.findViewById(R.id.listReceiverDetails);

		// The PAN link appears only when no declaration number is stored yet and kycStatus is "Y";
		// in every other case it is removed from the layout.
		if(declarationNumber.equalsIgnoreCase("") && kycStatus.equalsIgnoreCase("Y"))
		{	
			lblUpdatePan.setVisibility(View.VISIBLE);
		}
		else
		{
			lblUpdatePan.setVisibility(View.GONE);
		}
		
		lblCustName.setText(name);
		lblMobile.setText(mob);

		// The label depends on the pair of kycStatusId and kycStatus. For example "1" with "P"
		// gives "KYC", "2" with "Y" gives "E-KYC", and "0" with "N" gives "Non-KYC". "T" and "X"
		// apply whatever the id is. A pair that matches no branch leaves the label's layout text
		// in place.
		if(kycStatusId.equalsIgnoreCase("0") && kycStatus.equalsIgnoreCase("N")){
			lblSenderStatus.setText("Non-KYC");
		}else if(kycStatusId.equalsIgnoreCase("0") && kycStatus.equalsIgnoreCase("D")){
			lblSenderStatus.setText("Non-KYC");
		}else if(kycStatusId.equalsIgnoreCase("0") && kycStatus.equalsIgnoreCase("L")){
			lblSenderStatus.setText("Non-KYC"); 
		}else if(kycStatusId.equalsIgnoreCase("0") && kycStatus.equalsIgnoreCase("R")){
			lblSenderStatus.setText("Non-KYC"); 
		} 
		else if(kycStatusId.equalsIgnoreCase("1") && kycStatus.equalsIgnoreCase("D")){
			lblSenderStatus.setText("Non-KYC");
		}else if(kycStatusId.equalsIgnoreCase("1") && kycStatus.equalsIgnoreCase("R")){
			lblSenderStatus.setText("Non-KYC"); 
		}else if(kycStatusId.equalsIgnoreCase("1") && kycStatus.equalsIgnoreCase("P")){
			lblSenderStatus.setText("KYC");
		}else if(kycStatusId.equalsIgnoreCase("1") && kycStatus.equalsIgnoreCase("S")){
			lblSenderStatus.setText("Non-KYC"); 
		}
		else if(kycStatus.equalsIgnoreCase("T")){
			lblSenderStatus.setText("Temporary Suspension"); 
		}
		else if(kycStatus.equalsIgnoreCase("X")){
			lblSenderStatus.setText("Customer Blocked");
		} 
		else if(kycStatusId.equalsIgnoreCase("1") && kycStatus.equalsIgnoreCase("C")){
			lblSenderStatus.setText("KYC"); 
		} 
		else if(kycStatusId.equalsIgnoreCase("1") && kycStatus.equalsIgnoreCase("A")){
			lblSenderStatus.setText("KYC"); 
		} 
		else if(kycStatusId.equalsIgnoreCase("1") && kycStatus.equalsIgnoreCase("Y")){
			lblSenderStatus.setText("KYC"); 
		} 
		else if(kycStatusId.equalsIgnoreCase("2") && kycStatus.equalsIgnoreCase("Y")){
			lblSenderStatus.setText("E-KYC"); 
		}

		try{
			// With an empty array the heading becomes INVISIBLE rather than GONE, so it keeps its
			// space in the layout.
			JSONArray recArray = new JSONArray(recDetails);

			if(recArray.length() == 0){
				lblReceiverDetails.setVisibility(View.INVISIBLE);
			}
			else{
				lblReceiverDetails.setVisibility(View.VISIBLE);
				// Each element becomes one model, built with its fields in constructor order, so
				// list order follows the server's array order.
				for(int i=0;i<recArray.length();i++){
					JSONObject details = recArray.getJSONObject(i);
					String receiverMobile = details.getString(TAG_RECMOBILE);
					String receiverName = details.getString(TAG_RECNAME);
					String receiverBank = details.getString(TAG_BANK);
					String receiverAccountno = details.getString(TAG_AccNo);
					String receiverIFSC = details.getString(TAG_IFSC);
					String branchName = details.getString(TAG_Branch);
					String receiverId = details.getString(TAG_RecId);
					String receiverCashout = details.getString(TAG_CASHOUT);
					String receiverIMPS = details.getString(TAG_IMPS);
					String dispIFSC = details.getString("IFSC_Code1");
					String receiverVerified = details.getString("IsBank_Verfied");
					String status = details.getString("Status");
					String recType = details.getString("RecType");

					ReceiverDetailsModel model = new ReceiverDetailsModel(receiverName, receiverMobile, receiverBank, receiverAccountno, receiverIFSC, branchName, receiverId, receiverCashout, receiverIMPS, dispIFSC, receiverVerified, status, recType);
					receiverModelList.add(model);
				}

				Log.d("TAG", "RECEIVER COUNT  :: "+receiverModelList.size());
				// The adapter wraps the same list object the click handler indexes, so row
				// position n always refers to receiverModelList.get(n).
				mAdapter = new CustomReceiverAdapter(getActivity(), receiverModelList);
				listReceiverDetails.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}

		lblAddReceiver.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) 
			{
				// Only a count equal to 15 shows the limit alert; any other value opens the
				// registration screen.
				if(receiverCount == 15){

					AppUtils.showAlert(getActivity(), getResources().getString(R.string.receiver_count_exceeded), mViewGroup);
				}
				else{

					FragmentManager fragmentManager = getFragmentManager();

					Bundle bundle = new Bundle();
					bundle.putString("MobileNumber", mob);
					// UserName comes from preferences and is "" if it was never saved.
					bundle.putString("UserName", prefs.getString("mUserName", ""));
					bundle.putString("CustomerId", custId);
					bundle.putString("CustomerName", name);
					bundle.putString("KYCStatusDesc", kycStatus);

					ReceiverRegistrationFragment fragment = new ReceiverRegistrationFragment();
					fragment.setArguments(bundle);

					// replace is called without addToBackStack, so Back does not return to this
					// screen.
					fragmentManager.beginTransaction().replace(R.id.frameLayout, fragment).commit();
				}
			}
		});
		
		lblUpdatePan.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {

				LayoutInflater inflater = LayoutInflater.from(getActivity());
				View popupView = inflater.inflate(R.layout.popup_pancard_validation,mViewGroup, false);
				// The popup is focusable so that txtPan can take keyboard input; it fills the
				// screen and is centred.
				final PopupWindow popupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);    
				popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
				
				final Button btnSave 	= (Button)popupView.findViewById(R.id.btnSave);
				Button btnLater 		= (Button)popupView.findViewById(R.id.btnLater);
				
				final EditText txtPan = (EditText)popupView.findViewById(R.id.txtPan);
				
				btnSave.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						// Hides the soft keyboard, using the save button's window token, before
						// the input is checked.
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(btnSave.getWindowToken(), 0);
						
						String panCardNo = txtPan.getText().toString();
						
						// Empty input and malformed input get separate toasts; only a full
						// PAN_CHECK match dismisses the popup.
						if(panCardNo.length() > 0)
						{
							if(CheckPan(panCardNo))	
							{
								popupWindow.dismiss();
								// Stored before the server replies and in the case it was typed,
								// so a transfer started from this screen carries the typed number
								// whatever UpdatePanTask returns.
								declarationNumber = panCardNo;
								new UpdatePanTask(panCardNo).execute();
							}
							else
							{
								AppUtils.showToast(getActivity(), "Please enter valid Pan Card No.");
							}
						}
						else
						{
							AppUtils.showToast(getActivity(), "Please enter Pan Card No.");
						}
					}
				});
				
				btnLater.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {

						popupWindow.dismiss(); 
					}
				});
			}
		}
		);

		// The anonymous listener's fields hold the tapped receiver so the transfer button's
		// listener can still read them after onItemClick returns; each new tap overwrites them.
		listReceiverDetails.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			private String recName;
			private String recAccno;
			private String recBank;
			private String recBranchName;
			private String recMobile;
			private String recIFSC;
			private String recId;
			private String recCashout;
			private String recIMPS;
			private String recStatus;
			private String recType;

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// toString on each model field means every field must be non-null, or the click
				// throws before any popup opens.
				recAccno = receiverModelList.get(position).receiverAccountNo.toString();
				recBank = receiverModelList.get(position).receiverBank.toString();
				recMobile = receiverModelList.get(position).receiverMobile.toString();
				recName = receiverModelList.get(position).receiverName.toString();
				recIFSC = receiverModelList.get(position).receiverIFSC.toString();
				recBranchName = receiverModelList.get(position).receiverBranchName.toString();
				recId = receiverModelList.get(position).receiverId.toString();
				recCashout = receiverModelList.get(position).receiverCashout.toString();
				recIMPS = receiverModelList.get(position).receiverIMPS.toString();
				dispIFSC_CODE = receiverModelList.get(position).dispIFSC.toString();
				recStatus = receiverModelList.get(position).status.toString();
				recType = receiverModelList.get(position).recType.toString();

				// The checks run in order and the first match wins. A blocked receiver (status
				// other than "Y") is reported before the sender's own "T" or "X" status, so a
				// blocked receiver with a suspended sender shows only the blocked-receiver
				// message.
				if(!recStatus.equalsIgnoreCase("Y")) {
					AppUtils.showAlert(getActivity(), "Cannot Transfer Money to Blocked Receiver", mViewGroup);
				}
				else if(kycStatus.equalsIgnoreCase("T")){
					AppUtils.showAlert(getActivity(), "This account is temporarily suspended", mViewGroup);
				}
				else if(kycStatus.equalsIgnoreCase("X")){
					AppUtils.showAlert(getActivity(), "This account is permanently blocked", mViewGroup);
				}
				else
				{
					LayoutInflater inflater = LayoutInflater.from(getActivity());
					// list_receiver_details is inflated as the full-screen detail popup; its
					// fields are filled from the values just copied from the model.
					View popupView = inflater.inflate(R.layout.list_receiver_details,mViewGroup, false);
					final PopupWindow popupWindow = new PopupWindow(popupView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);    
					popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

					Button btnTransfer 			= (Button)popupView.findViewById(R.id.btnTransferMoney);
					ImageView btnBack			= (ImageView)popupView.findViewById(R.id.btnCancel);

					TextView lblReceiverMobileNo 	= (TextView)popupView.findViewById(R.id.recMob);
					TextView lblIFSC			 	= (TextView)popupView.findViewById(R.id.IFSC);
					TextView lblBranchName			= (TextView)popupView.findViewById(R.id.branchName);
					TextView lblReceiverName		= (TextView)popupView.findViewById(R.id.recName);
					TextView lblReceiverAccNo		= (TextView)popupView.findViewById(R.id.acct);
					TextView lblBank				= (TextView)popupView.findViewById(R.id.bank);

					lblReceiverName.setText(recName);
					lblReceiverMobileNo.setText(recMobile);
					lblBank.setText(recBank);
					lblBranchName.setText(recBranchName);

					if(dispIFSC_CODE.equalsIgnoreCase("NA")){

						lblIFSC.setText(recIFSC);
					}
					else
					{
						lblIFSC.setText("NA");
					}

					lblReceiverAccNo.setText(recAccno);

					btnBack.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							popupWindow.dismiss();
						}
					});

					btnTransfer.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// The popup is dismissed before navigating. The Bundle merges the
							// tapped receiver's fields with the sender's fields and limits, and
							// recIFSC is sent under both RecIFSC and IFSC_CODE.
							popupWindow.dismiss();
							Bundle bundle = new Bundle();
							bundle.putString("RecName", recName);
							bundle.putString("RecBank", recBank);
							bundle.putString("RecAcc", recAccno);
							bundle.putString("RecMobile", recMobile);
							bundle.putString("RecIFSC", recIFSC);
							bundle.putString("RecBranch", recBranchName);
							bundle.putString("RecCashout", recCashout);
							bundle.putString("RecIMPS", recIMPS);
							bundle.putString("CustomerId", custId);
							bundle.putString("MobileNumber", mob);
							bundle.putString("ReceiverId", recId);
							bundle.putString("KYCStatusDesc", kycStatus);
							bundle.putString("CustomerName", name);
							bundle.putString("IFSC_CODE", recIFSC);
							bundle.putString("TxnLimit", txnLimit);
							bundle.putString("TxnEligibity", txnEligibility);
							bundle.putString("RecType", recType);
							bundle.putString("DeclarationId", declarationId);
							bundle.putString("DeclarationNumber", declarationNumber);
							
							// If the fragment transaction throws, the stack trace is printed and
							// the user stays on this screen with the popup already closed.
							try{	
								FragmentManager fragmentManager = getFragmentManager();
								MoneyTransferFragment fragment = new MoneyTransferFragment();
								fragment.setArguments(bundle);
								FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
								fragmentTransaction.replace(R.id.frameLayout, fragment);
								fragmentTransaction.commit();
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}

						}
					});
				}
			}
		});

		return v;
	}//End of onCreateView()
	
	/**
	 * Returns true only when the whole string fits PAN_CHECK; case is not changed here, so
	 * lowercase letters are accepted.
	 */
	protected boolean CheckPan(String panCardNo)
	{
		Matcher matcher = PAN_CHECK.matcher(panCardNo);
		return matcher.matches();
	}
	
	/**
	 * Posts the sender's mobile to GetCustomerDetails with the session token and user name, then
	 * picks the next screen from ErrorCode and Enabled in the reply.
	 */
	private class CustomerDetailsTask extends AsyncTask<Void, Void, String>{

		String mMobile;
		ProgressDialog pd;

		public CustomerDetailsTask(String Mobile) {
			mMobile = Mobile;
		}

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

			// The dialog cannot be cancelled and blocks the screen until onPostExecute dismisses
			// it.
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
			pd.show(); 
		}

		@Override
		protected String doInBackground(Void... params) {

			// The request time uses the pattern in the DateTimeFormate string resource and the
			// device's default locale.
			DateFormat dateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();

			Map<String, String> mapRequest = new HashMap<String, String>();
			mapRequest.put("RequestTime", dateFormat.format(date));
			mapRequest.put("ServerIP", AppUtils.getIPAddress(true));
			mapRequest.put("TokenKey", prefs.getString("mToken", ""));
			mapRequest.put("UserName", prefs.getString("mUserName", ""));
			mapRequest.put("MobileNumber", mMobile);

			Gson gson = new GsonBuilder().create();
			// Gson writes the map as a flat JSON object of string fields, which is the POST body.
			String request = gson.toJson(mapRequest, Map.class);

			String url = "https://203.0.113.17:847/AxisDRService.svc/GetCustomerDetails";

			// the request carries the session token, so only the URL is logged
			Log.d("TAG", "URL"+url);

			// A null reply is treated in onPostExecute as a service failure and shows the
			// service_check alert.
			String response = AppUtils.postHTPPRequest(url, request);

			return response;
		}

		@Override 
		protected void onPostExecute(String result) {

			super.onPostExecute(result);

			// pd.dismiss comes first inside the try, so the dialog closes even when the reply
			// cannot be parsed; parse errors are only printed.
			try {
				pd.dismiss();

				Log.d("TAG", "Response ::"+result);

				if (result != null) {

					final JSONObject jsonObject = new JSONObject(result);

					String errorCode 	= jsonObject.getString("ErrorCode");
					String enabled 		= jsonObject.getString("Enabled");

					Log.d("TAG", "Error code : "+errorCode);

					// "13" goes to CustomerRegistrationFragmentOne with just the mobile number,
					// "0" rebuilds the customer screens, and any other code shows the
					// service_check alert.
					if(errorCode.equalsIgnoreCase("13"))
					{
						Bundle bundle = new Bundle();
						bundle.putString("Mobile", mMobile);

						CustomerRegistrationFragmentOne fragment = new CustomerRegistrationFragmentOne();
						fragment.setArguments(bundle);
						getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();
					}
					else if(errorCode.equalsIgnoreCase("0"))
					{
						String customerMobile 		= jsonObject.getString("MobileNumber");
						String customerName			= jsonObject.getString("CustomerName");
						String customerId 			= jsonObject.getString("CustomerId");
						String kycStatusDesc		= jsonObject.getString("KYCStatusDesc");
						String txnLimitAvl 			= jsonObject.getString("TXNLimitAvl");
						String txnEligibility 		= jsonObject.getString("TxnEligibility");
						final String totalCustomerCount= jsonObject.getString("TotalCustomerCount");
						String kycId 				= jsonObject.getString("KYCStatusId");
						String declarationId 		= jsonObject.getString("DeclarationId");
						String declarationNumber 	= jsonObject.getString("DeclarationNumber");
						String recVerfCharge		= jsonObject.getString("ReceiverVerificationCharge");
						
						Log.e("TAG", "ReceiverVerificationCharge :: "+recVerfCharge);
						
						// commit writes the charge to preferences synchronously, before any next
						// screen is created.
						mEditor.putString("recVerfCharge",recVerfCharge);
						mEditor.commit();

						// Uses the same keys that onCreateView reads, so the Bundle can start a
						// new ReceiverDetailsFragment directly.
						Bundle bundle = new Bundle();
						bundle.putString("MobileNumber", customerMobile);
						bundle.putString("CustomerName", customerName);
						bundle.putString("CustomerId", customerId);
						bundle.putString("KYCStatusDesc", kycStatusDesc);
						bundle.putString("TxnLimit", txnLimitAvl);
						bundle.putString("TxnEligibity", txnEligibility);
						bundle.putString("TotalCustomerCount", totalCustomerCount);
						bundle.putString("KYCStatusId", kycId);
						bundle.putString("DeclarationId", declarationId);
						bundle.putString("DeclarationNumber", declarationNumber);

						// Only when Enabled is "Y" is the RecDetails array turned back into a
						// string and passed on; VerifyCustomerFragment gets the same Bundle
						// without RecDetails.
						if(enabled.equalsIgnoreCase("Y"))
						{
							bundle.putString("RecDetails", jsonObject.getJSONArray("RecDetails").toString());

							ReceiverDetailsFragment fragment = new ReceiverDetailsFragment();
							fragment.setArguments(bundle);
							getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();
						}
						else
						{
							VerifyCustomerFragment fragment = new VerifyCustomerFragment();
							fragment.setArguments(bundle);
							getFragmentManager().beginTransaction().replace(R.id.frameLayout, fragment).commit();
						}
					}
					else
					{
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check),mViewGroup);
					}
				}
				else
				{
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check),mViewGroup);
				}
			}
			catch (Exception e) {

				e.printStackTrace();
			}

		}

	}

	/**
	 * Passes resource id 0 to ArrayAdapter because getView inflates list_receiver_min_details
	 * itself.
	 */
	public class CustomReceiverAdapter extends ArrayAdapter<ReceiverDetailsModel> 
	{
		public class ViewHolder {
			TextView lblReceiverName;
			TextView lblReceiverMobile;
			TextView lblAccount;
			TextView lblBank;
			TextView lblIFSC;
			TextView lblBranchName;
			TextView lblTransfermoney;
			ImageView imgVerified;
			TextView lblReceiverStatus; 
		}

		public CustomReceiverAdapter(Context context, ArrayList<ReceiverDetailsModel> model) 
		{
			super(context, 0,model);
		}

		public View getView(final int position, View convertView, ViewGroup parent) 
		{
			// findViewById runs only when a new row is inflated; recycled rows get their views
			// back from the ViewHolder stored in the tag.
			final ReceiverDetailsModel receiverDetailsModel = getItem(position);    // get the data item for this position
			ViewHolder viewHolder; // view lookup cache stored in tag

			if (convertView == null) 
			{
				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_receiver_min_details, parent, false);

				viewHolder.lblReceiverName 	= (TextView) convertView.findViewById(R.id.recName);
				viewHolder.lblAccount 		= (TextView) convertView.findViewById(R.id.acct);
				viewHolder.lblBank 			= (TextView) convertView.findViewById(R.id.bank);
				viewHolder.imgVerified		= (ImageView)convertView.findViewById(R.id.imgVerified);
				viewHolder.lblReceiverStatus= (TextView)convertView.findViewById(R.id.lblReceiverStatus);

				convertView.setTag(viewHolder);
			}
			else
			{
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.lblReceiverName.setText(receiverDetailsModel.receiverName.toString());
			viewHolder.lblBank.setText(receiverDetailsModel.receiverBank.toString());
			viewHolder.lblAccount.setText(receiverDetailsModel.receiverAccountNo.toString());

			// Status "Y" reads "Active" and anything else reads "Blocked", the same test the click
			// handler uses to refuse transfers.
			if(receiverDetailsModel.status.toString().equalsIgnoreCase("Y"))
			{
				viewHolder.lblReceiverStatus.setText("Active");
			}
			else
			{
				viewHolder.lblReceiverStatus.setText("Blocked");
			}

			// Both branches set visibility because a recycled row keeps the icon state of the
			// receiver it showed before; INVISIBLE keeps the icon's space so rows stay aligned.
			if(!receiverDetailsModel.verified.equalsIgnoreCase("Y"))
			{
				viewHolder.imgVerified.setVisibility(View.INVISIBLE);
			}
			else
			{
				viewHolder.imgVerified.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}
	
	/**
	 * Sends the validated PAN to UpdatePANDetails for the current sender (custId) and, on success,
	 * refreshes the customer through CustomerDetailsTask.
	 */
	private class UpdatePanTask extends AsyncTask<Void, Void, String>
	{
		String mPanCard;
		ProgressDialog pd;
	
		public UpdatePanTask(String panCard) 
		{
			mPanCard = panCard;
		}
		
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
			DateFormat dateFormat = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();
	
			Map<String, String> mapRequest = new HashMap<String, String>();
			mapRequest.put("RequestTime", dateFormat.format(date));
			mapRequest.put("ServerIP", AppUtils.getIPAddress(true));
			mapRequest.put("TokenKey", prefs.getString("mToken",""));
			mapRequest.put("UserName", prefs.getString("mUserName",""));
			// The declaration type is the fixed value "PANCARD". The number is uppercased with
			// Locale.ENGLISH so the result does not depend on the device locale; "abcde1234f" is
			// sent as "ABCDE1234F".
			mapRequest.put("DeclarationId", "PANCARD");
			mapRequest.put("DeclarationNumber", mPanCard.toUpperCase(Locale.ENGLISH));
			mapRequest.put("SenderId", custId);
			
			Gson gson = new GsonBuilder().create();
			String request = gson.toJson(mapRequest, Map.class);
	
			String url = "https://203.0.113.17:847/AxisDRService.svc/UpdatePANDetails";
	
			// the request carries the session token, so only the URL is logged
			Log.d("TAG", "URL"+url);
	
			String response = AppUtils.postHTPPRequest(url, request);
	
			return response;
		}
		
		@Override 
		protected void onPostExecute(String result) {
	
			super.onPostExecute(result);
	
			// The dialog is dismissed before parsing, so it closes on every path, including parse
			// failures.
			try {
				pd.dismiss();
	
				Log.d("TAG", "Update PAN Receiver Details Page Response ::"+result);
	
				if (result != null) 
				{
					final JSONObject jsonObject = new JSONObject(result);
	
					String mErrorCode = jsonObject.getString("ErrorCode");
					String mErrorDesc = jsonObject.getString("ErrorDescription");
					
					// "0" shows a success alert and then starts CustomerDetailsTask with the
					// sender's mobile, which replaces this fragment with fresh data. "2" shows the
					// server's ErrorDescription, and any other code shows the generic
					// service_check alert.
					if(mErrorCode.equalsIgnoreCase("0"))
					{
						AppUtils.showAlert(getActivity(),"Pan Card Updated Successfully.",mViewGroup);
						new CustomerDetailsTask(mob).execute();
					}
					else if(mErrorCode.equalsIgnoreCase("2"))
					{
						AppUtils.showAlert(getActivity(), mErrorDesc, mViewGroup);
					}
					else
					{
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check),mViewGroup);
					}
				}	
				else
				{
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check),mViewGroup);
				}
			}
			catch (Exception e) {
	
				e.printStackTrace();
			}
	
		}
	
	}

}
