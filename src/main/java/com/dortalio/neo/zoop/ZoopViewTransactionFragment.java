/*
 * Lists transactions for a date range and an optional mobile number, then lets the user refund,
 * cancel, hold or remove a hold on a chosen one. The search button checks the input and starts
 * ViewTransactionTask, which posts a JSON request and fills transactionModelList, the list behind
 * CustomViewTransactionAdapter. Clicking a row opens a detail popup that copies the row into the
 * fragment's tran* fields and shows only the action buttons its mode and status allow. Actions
 * chain background tasks: ResendOTP or ValidateCashoutTask open an OTP popup, VerfiyTask posts the
 * code with the shared tranId and tranMode, and a success reruns the search. Each task shows a
 * non-cancelable progress dialog while it posts and reads the reply's ErrorCode in onPostExecute.
 */
package com.dortalio.neo.zoop;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.dortalio.neo.R;
import com.dortalio.neo.models.ViewTransactionModel;
import com.dortalio.neo.util.AppUtils;
import com.dortalio.neo.widget.NavButton;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZoopViewTransactionFragment extends Fragment 
{
	/**
	 * Backing list of the adapter; ViewTransactionTask appends to it and the item click handler
	 * reads rows from it by position, so both see the same data.
	 */
	ArrayList<ViewTransactionModel> transactionModelList;
	/**
	 * JSON key every task reads first from a reply; "0" means success in all four tasks.
	 */
	public static final String TAG_ERRORCODE = "ErrorCode";

	private SharedPreferences prefs;

	private Calendar cal;
	private SimpleDateFormat dateFormat;

	private int mYear, mMonth, mDay;

	private EditText txtMob;
	private ListView listTransaction;
	private Button btnSearch, btnFromDate, btnToDate;
	private TextView lblFromDate, lblToDate;
	/**
	 * The tran* fields, custname, serviceCharge and mCashoutTransId are overwritten on each row
	 * click; the action tasks read tranId, tranMode, tranStatus, tranRecMobile and custname from
	 * here, so they act on the row opened last. mobile is set by the search click and read by
	 * ViewTransactionTask.
	 */
	private String mobile, custname, tranId, tranRecName, tranAmount, tranStatus, tranDateTime, tranMode, 
					tranRecMobile, serviceCharge, mCashoutTransId;
	private TextView lblTransactionId, lblStatus;
	private String mdialogType;
	
	private ViewGroup mViewGroup;

	/**
	 * Shared OTP popup and its view, replaced by ValidateCashoutTask and ResendOTP each time they
	 * open one; VerfiyTask dismisses whichever one was stored last.
	 */
	View verifyDialogView;
	PopupWindow popupWindow;

	/**
	 * Accepts zero to ten digits only; callers check for exactly ten separately.
	 */
	private static final Pattern MOBILE_PATTERN = Pattern.compile( "[0-9]{0,10}");

	CustomViewTransactionAdapter mAdapter;

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, not just the first, so the shared NavButton.recentSection is reset
		// to 5 whenever this screen comes back.
		NavButton.recentSection = 5;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The retained instance keeps its fields, including initCount and cal, when the activity
		// is recreated, while onCreateView still builds fresh views.
		setRetainInstance(true);
		super.onCreate(savedInstanceState);
	}
	/**
	 * Survives recreation because of setRetainInstance, so the default date range is written only
	 * for the first view.
	 */
	private int initCount = 0;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view = inflater.inflate(R.layout.activity_view_transaction, container, false);
		// Parent used when inflating popups and passed to AppUtils.showAlert.
		mViewGroup = container;

		// Holds the token and user name that every request sends under TokenKey and UserName.
		prefs = getActivity().getSharedPreferences("app_prefs", Context.MODE_PRIVATE);

		String mDateFormat = getActivity().getResources().getString(R.string.tran_date_format);
		// Formats the default labels and parses both labels on search, so label text must match
		// this pattern to pass the search click.
		dateFormat = new SimpleDateFormat(mDateFormat);

		Date today = new Date();
		cal = Calendar.getInstance();
		long currentTimestamp = cal.getTimeInMillis();
		// 3 * 24 * 60 * 60 * 1000 is 259,200,000 ms, which fits in an int before being subtracted
		// from the long timestamp.
		long timestamp3DaysAgo = currentTimestamp - 3 * 24 * 60 * 60 * 1000;

		transactionModelList = new ArrayList<ViewTransactionModel>();
		// The adapter wraps the very list object the tasks append to, so added rows appear once
		// notifyDataSetChanged runs.
		mAdapter = new CustomViewTransactionAdapter(getActivity(), transactionModelList);

		txtMob = (EditText)view.findViewById(R.id.txtMobile);
		btnFromDate = (Button)view.findViewById(R.id.btnFromDate);
		btnToDate = (Button)view.findViewById(R.id.btnToDate);
		lblFromDate = (TextView)view.findViewById(R.id.lblFromDate);
		lblToDate = (TextView)view.findViewById(R.id.lblToDate);
		listTransaction = (ListView)view.findViewById(R.id.listTransaction);
		btnSearch = (Button)view.findViewById(R.id.btnSearch);

		// Default range: the last three days, only on first creation
		if(initCount == 0)
		{
			lblFromDate.setText(dateFormat.format(timestamp3DaysAgo));
			lblToDate.setText(dateFormat.format(today));
			initCount++;
		}

		btnSearch.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// Stored in the field so ViewTransactionTask can send it later as MobileNumber.
				mobile = txtMob.getText().toString().trim();
				if(lblFromDate.getText().toString().trim().length() != 0 && lblToDate.getText().toString().trim().length() != 0)
				{
					// && binds tighter than ||, so this passes for an empty number or for ten
					// digits whose first digit is above '6'. Example: "9876543210" passes;
					// "6123456789" fails on its first digit and falls to the else branch, which
					// shows valid_mobile.
					if(mobile.length() == 0 || mobile.length() == 10 && CheckMbile(mobile) && mobile.charAt(0) > '6')
					{
						try{
							Date mFrom = dateFormat.parse(lblFromDate.getText().toString());
							Date mTo = dateFormat.parse(lblToDate.getText().toString());
							// Rejects a from date later than the to date; equal dates are allowed.
							if(mFrom.after(mTo) || mTo.before(mFrom))
							{
								AppUtils.showAlert(getActivity(), getResources().getString(R.string.select_date), mViewGroup);
							}
							else
							{
								// Cleared first because onPostExecute appends to the list rather
								// than replacing it.
								mAdapter.clear();
								InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
										Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
								new ViewTransactionTask().execute();
							}
						}catch(Exception ex){
							ex.printStackTrace();
						}

					}
					else
					{
						// Re-checks the number piece by piece to pick the message: wrong length, a
						// non-digit, or a first digit of 6 or lower each give valid_mobile.
						if(mobile.length() > 0)
						{
							if(mobile.length() == 10)
							{
								if(!CheckMbile(mobile))
								{
									AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
								}
								else
								{
									if(Integer.parseInt(Character.toString(mobile.charAt(0))) > 6)
									{
										mAdapter.clear();
										InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
												Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
										new ViewTransactionTask().execute();
									}
									else
									{
										AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
									}
								}
							}
							else
							{
								AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
							}
						}
						else
						{
							mAdapter.clear();
							InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
									Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(btnSearch.getWindowToken(), 0);
							new ViewTransactionTask().execute();
						}
					}
				}
				else
				{
					AppUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.select_date));
				}
			}
		});

		btnFromDate.setOnClickListener(new View.OnClickListener() {
			@Override            
			public void onClick(View v) {
				showDatePicker("fromDate");
			}
		});

		btnToDate.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				showDatePicker("toDate");
			}
		});

		return view;
	}

	/**
	 * True only for strings of zero to ten digits; it does not check length or the first digit
	 * itself.
	 */
	protected boolean CheckMbile (String mobile) 
	{
		return MOBILE_PATTERN.matcher(mobile).matches();
	}

	/**
	 * Posts the search and fills the list; reads mobile and both date labels at the time
	 * doInBackground runs.
	 */
	private class ViewTransactionTask extends AsyncTask<Void, Void, String>
	{
		ProgressDialog pd;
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
			// Request time is formatted with the DateTimeFormate resource pattern, built fresh for
			// each request.
			SimpleDateFormat format = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();
			Map<String, String> requestMap = new HashMap<String, String>();
			requestMap.put("RequestTime", format.format(date));
			requestMap.put("ServerIP", AppUtils.getIPAddress(true));
			// Falls back to an empty string when no token or user name has been stored.
			requestMap.put("TokenKey", prefs.getString("mToken", ""));
			requestMap.put("UserName", prefs.getString("mUserName", ""));
			requestMap.put("MobileNumber", mobile);
			// Dates go out as the exact label text, in whatever format the labels hold.
			requestMap.put("FromDate", lblFromDate.getText().toString());
			requestMap.put("ToDate", lblToDate.getText().toString());
			requestMap.put("TransStatus", "All");

			Gson gson = new GsonBuilder().create();
			// Gson turns the flat string map into one JSON object with these keys.
			String mRequest = gson.toJson(requestMap,Map.class);

			String url = "https://203.0.113.10:847/DRService.svc/ViewTransaction";
			// onPostExecute treats a null return as a service failure.
			return AppUtils.postHTPPRequest(url,mRequest);
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			try
			{
				// Dismissed first so the dialog closes even if parsing the reply throws below.
				pd.dismiss();
				Log.d("TAG" , "Response View transactions ::" + result);
				if(result != null)
				{
					JSONObject json = new JSONObject(result);
					// getString throws if the key is missing; the catch below then only prints the
					// trace and shows nothing.
					String mErrorCode = json.getString(TAG_ERRORCODE);
					Log.d("TAG", "Error code : " + mErrorCode);
					if(mErrorCode.equalsIgnoreCase("0"))
					{
						JSONArray jsonArray = json.getJSONArray("ListTXNs");
						if(jsonArray.length() == 0)
						{
							AppUtils.showToast(getActivity(), "No Data found");
						}
						else
						{
							// Every listed key must be present in each entry; a missing one throws
							// and stops the loop, so earlier entries are added but the adapter is
							// not notified.
							for(int i = 0 ; i < jsonArray.length() ; i++)
							{
								JSONObject jsonObj = jsonArray.getJSONObject(i);
								String mTranDate = jsonObj.getString("TransactionDate");
								String mName = jsonObj.getString("ReceiverName");
								String mStatus = jsonObj.getString("Status");
								String mAmount = jsonObj.getString("TransAmount");
								String mTranId = jsonObj.getString("TransactionId");
								String mTranMode = jsonObj.getString("TransferMode");

								String mRecMobile = jsonObj.getString("MobileNumber");
								String mCustName = jsonObj.getString("CustomerName");
								String mCashoutId = jsonObj.getString("CashOutTrnId");
								String mServCharge = jsonObj.getString("ServiceCharge");
								
								// A transaction with a cashout id is shown as withdrawn
								if(!mCashoutId.equalsIgnoreCase(""))
								{
									transactionModelList.add(new ViewTransactionModel(mTranDate, mName, "WITHDRAWN", mAmount, mTranId, mTranMode, 
											mRecMobile, mCustName, mServCharge, mCashoutId));
								}
								else
									{
										transactionModelList.add(new ViewTransactionModel(mTranDate, mName, mStatus, mAmount, mTranId, mTranMode, 
												mRecMobile, mCustName, mServCharge, mCashoutId));
									}
								
							}
							// Setting the adapter here attaches it after the first successful
							// search; later searches reuse the same adapter and list.
							listTransaction.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						}
					}
					else if(mErrorCode.equalsIgnoreCase("1"))
					{
						// Codes other than 0, 1 and 2 show no message at all.
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.no_data), mViewGroup);
					}
					else if(mErrorCode.equalsIgnoreCase("2"))
					{
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
					}
				}
				else
				{
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
				}
			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Date picker dialog that writes the picked date into one of the fragment's labels; its fields
	 * are filled by showDatePicker, not by arguments.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener, DialogInterface.OnDismissListener {
		/**
		 * mdialogType chooses which label onDateSet writes; cal is the fragment's own Calendar, so
		 * changes made here also change the fragment's cal.
		 */
		private int mYear, mMonth, mDay; Calendar cal; String mdialogType; TextView lblFromDate, lblToDate; ViewGroup mViewGroup;

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Local cal shadows the field and only supplies today's date for the dialog's starting
			// point.
			Calendar cal = Calendar.getInstance();
			mYear = cal.get(Calendar.YEAR);
			mMonth = cal.get(Calendar.MONTH);
			mDay = cal.get(Calendar.DAY_OF_MONTH);
			// Sets the shared cal to one month past today plus one day, keeping its existing time
			// of day. Since onDateSet also adds one to the month, both sides are shifted alike:
			// picking today gives day d against d + 1 and is accepted, while picking tomorrow
			// gives d + 1 with the current time, later than cal's older time, and is rejected.
			this.cal.set(mYear, mMonth + 1, mDay + 1);
			return new DatePickerDialog(getActivity(), this, mYear, mMonth, mDay);
		}

		@Override
		public void onDateSet(DatePicker view, int year, int month, int day) {
			Calendar selectCalendar = Calendar.getInstance();
			// Month shifted by one to match the bound built in onCreateDialog.
			selectCalendar.set(view.getYear(), view.getMonth() + 1, view.getDayOfMonth());

			// Any type other than "fromDate" is treated as the to date.
			if(mdialogType.equalsIgnoreCase("fromDate"))
			{
				if(selectCalendar.after(cal))
				{
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.future_date), mViewGroup);
				}
				else
				{
					// Written as day/month/year with no zero padding, for example 5/3/2020; the
					// search click later parses it with dateFormat.
					lblFromDate.setText(new StringBuilder().append(view.getDayOfMonth()).append("/").append(view.getMonth() + 1)
							.append("/").append(view.getYear()));
				}
			}
			else
			{
				if(selectCalendar.after(cal))
				{
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.future_date), mViewGroup);
				}
				else
				{
					lblToDate.setText(new StringBuilder().append(view.getDayOfMonth()).append("/").append(view.getMonth() + 1)
							.append("/").append(view.getYear()));
				}
			}
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}
	}

	/**
	 * Inner class so it can reach the fragment's list view, model list and tran* fields.
	 */
	public class CustomViewTransactionAdapter extends ArrayAdapter<ViewTransactionModel> {	  	

		public CustomViewTransactionAdapter(Context context, ArrayList<ViewTransactionModel> transactionList) {
			// Resource id 0 is unused because getView inflates its own row layout.
			super(context, 0, transactionList);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{

			final ViewTransactionModel transactionItem = getItem(position);

			// Only a newly inflated row looks up its views; a recycled row reuses the holder
			// stored in its tag.
			if (convertView == null) 
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.list_transactions_min_details, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.lblDate = (TextView) convertView.findViewById(R.id.dateTime);
				viewHolder.lblReceiverName = (TextView) convertView.findViewById(R.id.recName);
				viewHolder.lblAmount = (TextView) convertView.findViewById(R.id.amount);
				viewHolder.lblStatus = (TextView) convertView.findViewById(R.id.status);
				convertView.setTag(viewHolder);
			}
			// The holder is kept in an adapter field as well as the tag; the tag is what binds it
			// to this row.
			viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.lblDate.setText(transactionItem.transactionDateTime.toString());
			viewHolder.lblReceiverName.setText(transactionItem.transactionReceiverName.toString());
			viewHolder.lblAmount.setText(transactionItem.transactionAmount.toString());
			viewHolder.lblStatus.setText(transactionItem.transactionStatus.toString());

			// Installed again on every getView call, each time replacing the last listener with
			// one of the same behaviour.
			listTransaction.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
				{
					LayoutInflater mInflater = LayoutInflater.from(getActivity());
					View view = mInflater.inflate(R.layout.list_transaction_details, mViewGroup, false);
					// This local popupWindow shadows the fragment field; closing the detail popup
					// never touches the shared OTP popup.
					final PopupWindow popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
					popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

					Button btnRefund = (Button)view.findViewById(R.id.btnRefund);
					ImageView imgDismissRefund = (ImageView)view.findViewById(R.id.btnDismiss);
					Button btnHold = (Button)view.findViewById(R.id.btnHold);
					Button btnCancel = (Button)view.findViewById(R.id.btnCancel);
					Button btnRemoveHold = (Button)view.findViewById(R.id.btnRemoveHold);

					lblTransactionId = (TextView)view.findViewById(R.id.lblTransactionId);
					TextView lblTransactionDateTime = (TextView)view.findViewById(R.id.lblTransactionDateTime);
					TextView lblCustMobile = (TextView)view.findViewById(R.id.lblCustMobile);
					TextView lblReceiverName = (TextView)view.findViewById(R.id.lblReceiverName);
					TextView lblTransactionMode = (TextView)view.findViewById(R.id.lblTransactionMode);
					TextView lblTranAmount = (TextView)view.findViewById(R.id.lblTranAmount);
					TextView lblServiceCharge = (TextView)view.findViewById(R.id.lblServiceCharge);
					lblStatus = (TextView)view.findViewById(R.id.lblStatus);

					// Copies the clicked row into the fragment fields that the action tasks and
					// the resend flow read later.
					tranId = transactionModelList.get(position).transactionId.toString();
					tranDateTime = transactionModelList.get(position).transactionDateTime.toString();
					tranRecName = transactionModelList.get(position).transactionReceiverName.toString();
					tranMode = transactionModelList.get(position).transactionMode.toString();
					tranAmount = transactionModelList.get(position).transactionAmount.toString();
					tranStatus = transactionModelList.get(position).transactionStatus.toString();
					tranRecMobile = transactionModelList.get(position).recMobile.toString();
					custname = transactionModelList.get(position).custName.toString();
					serviceCharge = transactionModelList.get(position).servCharge.toString();
					mCashoutTransId = transactionModelList.get(position).cashoutTransId.toString();
					
					lblReceiverName.setText(tranRecName);
					lblTransactionDateTime.setText(tranDateTime);
					lblCustMobile.setText(tranRecMobile);
					lblTranAmount.setText(tranAmount);
					lblServiceCharge.setText(serviceCharge);
					lblStatus.setText(tranStatus);
					lblTransactionId.setText(tranId);


					// Mode "0" offers hold while IN PROGRESS, cancel and remove hold while HOLD BY
					// RETAILER, and refund when FAILED or FRESH INWARD; any other status hides all
					// four buttons.
					if(tranMode.equalsIgnoreCase("0"))
					{
						if(tranStatus.equalsIgnoreCase("IN PROGRESS"))
						{
							btnRefund.setVisibility(View.GONE);
							btnCancel.setVisibility(View.GONE);
							btnRemoveHold.setVisibility(View.GONE);
							btnHold.setVisibility(View.VISIBLE);
						}
						else if(tranStatus.equalsIgnoreCase("HOLD BY RETAILER"))
						{
							btnRefund.setVisibility(View.GONE);
							btnCancel.setVisibility(View.VISIBLE);
							btnHold.setVisibility(View.GONE);
							btnRemoveHold.setVisibility(View.VISIBLE);
						}
						else if(tranStatus.equalsIgnoreCase("SENT TO BANK"))
						{
							btnRefund.setVisibility(View.GONE);
							btnCancel.setVisibility(View.GONE);
							btnHold.setVisibility(View.GONE);
							btnRemoveHold.setVisibility(View.GONE);
						}
						else if(tranStatus.equalsIgnoreCase("SUCCESS"))
						{
							btnRefund.setVisibility(View.GONE);
							btnCancel.setVisibility(View.GONE);
							btnHold.setVisibility(View.GONE);
							btnRemoveHold.setVisibility(View.GONE);
						}
						else if(tranStatus.equalsIgnoreCase("FAILED"))
						{
							btnRefund.setVisibility(View.VISIBLE);
							btnCancel.setVisibility(View.GONE);
							btnHold.setVisibility(View.GONE);
							btnRemoveHold.setVisibility(View.GONE);
						}
						else if(tranStatus.equalsIgnoreCase("REMOVE HOLD BY RETAILER"))
						{
							btnRefund.setVisibility(View.GONE);
							btnCancel.setVisibility(View.GONE);
							btnHold.setVisibility(View.GONE);
							btnRemoveHold.setVisibility(View.GONE);
						}
						else if(tranStatus.equalsIgnoreCase("FRESH INWARD"))
						{
							btnRefund.setVisibility(View.VISIBLE);
							btnCancel.setVisibility(View.GONE);
							btnHold.setVisibility(View.GONE);
							btnRemoveHold.setVisibility(View.GONE);
						}
						else if(tranStatus.equalsIgnoreCase("CANCEL"))
						{
							btnRefund.setVisibility(View.GONE);
							btnCancel.setVisibility(View.GONE);
							btnHold.setVisibility(View.GONE);
							btnRemoveHold.setVisibility(View.GONE);
						}
						else if(tranStatus.equalsIgnoreCase("REFUND"))
						{
							btnRefund.setVisibility(View.GONE);
							btnCancel.setVisibility(View.GONE);
							btnHold.setVisibility(View.GONE);
							btnRemoveHold.setVisibility(View.GONE);
						}
						else
						{
							btnRefund.setVisibility(View.GONE);
							btnCancel.setVisibility(View.GONE);
							btnHold.setVisibility(View.GONE);
							btnRemoveHold.setVisibility(View.GONE);
						}
					}
					else if(tranMode.equalsIgnoreCase("1") || tranMode.equalsIgnoreCase("2") || 
							tranMode.equalsIgnoreCase("4"))
					{
						if(tranStatus.equalsIgnoreCase("IN PROGRESS"))
						{
							btnRefund.setVisibility(View.GONE);
							btnCancel.setVisibility(View.GONE);
							btnHold.setVisibility(View.GONE);
							btnRemoveHold.setVisibility(View.GONE);
						}
						else if(tranStatus.equalsIgnoreCase("SUCCESS"))
						{
							btnRefund.setVisibility(View.GONE);
							btnCancel.setVisibility(View.GONE);
							btnRemoveHold.setVisibility(View.GONE);
							btnHold.setVisibility(View.GONE);
						}
						else if(tranStatus.equalsIgnoreCase("FAILED"))
						{
							btnRefund.setVisibility(View.VISIBLE);
							btnCancel.setVisibility(View.GONE);
							btnHold.setVisibility(View.GONE);
							btnRemoveHold.setVisibility(View.GONE);
						}
						else if(tranStatus.equalsIgnoreCase("FRESH INWARD"))
						{
							btnRefund.setVisibility(View.VISIBLE);
							btnCancel.setVisibility(View.GONE);
							btnHold.setVisibility(View.GONE);
							btnRemoveHold.setVisibility(View.GONE);
						}
						else if(tranStatus.equalsIgnoreCase("CANCEL"))
						{
							btnRefund.setVisibility(View.GONE);
							btnCancel.setVisibility(View.GONE);
							btnHold.setVisibility(View.GONE);
							btnRemoveHold.setVisibility(View.GONE);
						}
						else if(tranStatus.equalsIgnoreCase("REFUND"))
						{
							btnRefund.setVisibility(View.GONE);
							btnCancel.setVisibility(View.GONE);
							btnHold.setVisibility(View.GONE);
							btnRemoveHold.setVisibility(View.GONE);
						}
						else
						{
							btnRefund.setVisibility(View.GONE);
							btnCancel.setVisibility(View.GONE);
							btnHold.setVisibility(View.GONE);
							btnRemoveHold.setVisibility(View.GONE);
						}
					}
					else if(tranMode.equalsIgnoreCase("3") || tranMode.equalsIgnoreCase("5") || tranMode.equalsIgnoreCase("6"))
					{
						// Cancel is offered only for SUCCESS with no cashout id; rows with a
						// cashout id were already given status WITHDRAWN when loaded.
						if(tranStatus.equalsIgnoreCase("SUCCESS") && mCashoutTransId.equalsIgnoreCase(""))
						{
							btnRefund.setVisibility(View.GONE);
							btnCancel.setVisibility(View.VISIBLE);
							btnHold.setVisibility(View.GONE);
							btnRemoveHold.setVisibility(View.GONE);
						}
						else
						{
							btnRefund.setVisibility(View.GONE);
							btnCancel.setVisibility(View.GONE);
							btnHold.setVisibility(View.GONE);
							btnRemoveHold.setVisibility(View.GONE);
						}
					}
					else
					{
						btnRefund.setVisibility(View.GONE);
						btnCancel.setVisibility(View.GONE);
						btnHold.setVisibility(View.GONE);
						btnRemoveHold.setVisibility(View.GONE);
					}

					// Modes other than 0, 1, 2, 3 and 5 leave the label with its layout text.
					if (tranMode.equalsIgnoreCase("0"))
					{
						lblTransactionMode.setText("NEFT");
					}
					else if(tranMode.equalsIgnoreCase("3") || tranMode.equalsIgnoreCase("5"))
					{
						lblTransactionMode.setText("Cashout");
					}
					else if(tranMode.equalsIgnoreCase("1") || tranMode.equalsIgnoreCase("2"))
					{
						lblTransactionMode.setText("IMPS");
					}


					imgDismissRefund.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View view) 
						{
							popupWindow.dismiss();
						}
					});

					btnRefund.setOnClickListener(new View.OnClickListener() 
					{
						@Override
						public void onClick(View v) 
						{
							popupWindow.dismiss();
							// Requests an OTP for the refund; ResendOTP opens the code popup when
							// the reply succeeds.
							new ResendOTP(tranId, "REFUND", position).execute();
						}
					});

					btnCancel.setOnClickListener(new View.OnClickListener() 
					{
						EditText txtMobile, txtSenderPassCode;
						Button btnSubmit;
						private PopupWindow popupWindowCancel;
						ImageView imgClose;
						@Override
						public void onClick(View v) 
						{
							popupWindow.dismiss();
							
							// Cashout transactions need the sender's mobile and passcode before cancelling
							if(tranMode.equalsIgnoreCase("3"))
							{
								LayoutInflater mInflater = LayoutInflater.from(getActivity());
								View view = mInflater.inflate(R.layout.popup_cashout_cancel, mViewGroup, false);
								popupWindowCancel = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
								popupWindowCancel.showAtLocation(view, Gravity.CENTER, 0, 0);

								txtMobile = (EditText)view.findViewById(R.id.txtMobile);
								txtSenderPassCode = (EditText)view.findViewById(R.id.txtSenderPassCode);
								imgClose = (ImageView)view.findViewById(R.id.imgClose);
								btnSubmit = (Button)view.findViewById(R.id.btnSubmit);
								btnSubmit.setOnClickListener(new View.OnClickListener() 
								{
									@Override
									public void onClick(View v) 
									{
										String mMobile = txtMobile.getText().toString().trim();
										String mSenderCode = txtSenderPassCode.getText().toString().trim();
										// Same ten-digit, first-digit-above-6 rule as the search
										// field, for example "9876543210" passes.
										if(mMobile.length() > 0 && mMobile.length() == 10)
										{
											if(!CheckMbile(mMobile))
											{
												AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
											}
											else
											{
												if(Integer.parseInt(Character.toString(mMobile.charAt(0))) > 6)
												{
													// Passcode must be exactly six characters; contents
													// are not checked.
													if(mSenderCode.length() > 0 && mSenderCode.length() == 6)
													{
														InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
																Context.INPUT_METHOD_SERVICE);
														imm.hideSoftInputFromWindow(btnSubmit.getWindowToken(), 0);
														popupWindowCancel.dismiss();
														// Sends mobile, passcode and the row's transaction
														// id; an OTP popup follows only if the server marks
														// them valid.
														new ValidateCashoutTask(mMobile, mSenderCode, tranId).execute();
													}
													else
													{
														AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_verfication));
													}
												}
												else
												{
													AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
												}
											}
										}
										else
										{
											AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_mobile));
										}

									}
								});

								imgClose.setOnClickListener(new View.OnClickListener()
								{
									@Override
									public void onClick(View view) 
									{
										popupWindowCancel.dismiss();
									}
								});
							}
							else
							{
								AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
								builder.setMessage("Do you want to Cancel transaction?")
								.setPositiveButton("Yes", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id) 
									{
										// Uses the fragment's tranId, which still holds this row
										// because it was set when the row was opened.
										new ResendOTP(tranId, "CANCEL", position).execute();
									}
								})
								.setNegativeButton("No", new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id)
									{
										dialog.dismiss();
									}
								});

								builder.create().show();
							}
						}
					});

					btnHold.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0) 
						{
							popupWindow.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
							.setCancelable(false)
							.setMessage("Cancellation of transaction will be allowed for next 1 hour. If transaction is not cancelled, " +
									"will be sent to bank for processing after 1 hour. Are you sure you want to put the transaction on HOLD?");
							builder.setPositiveButton("Ok", new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int which)
								{
									// A hold needs no OTP, so an empty code is sent with status
									// HOLD BY RETAILER.
									new VerfiyTask("", tranId, "HOLD BY RETAILER").execute();
								}
							});
							builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() 
							{
								@Override
								public void onClick(DialogInterface dialog, int which) 
								{
									dialog.cancel();
								}
							});
							AlertDialog dialog = builder.create();
							dialog.show();
						}

					});

					btnRemoveHold.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0) 
						{
							popupWindow.dismiss();
							// Sends status "REMOVE HOLD"; VerfiyTask dismisses the shared OTP
							// popup only for CANCEL or REFUND, so none is closed here.
							new VerfiyTask("", tranId, "REMOVE HOLD").execute();
						}
					});		
				}
			});
			return convertView;
		}

		/**
		 * Caches the row's label views; the button fields are never assigned by getView.
		 */
		public class ViewHolder {
			TextView lblDate;
			TextView lblReceiverName;
			TextView lblAmount;
			TextView lblStatus;
			Button btnRefund, btnCancel, btnHold;
		}
		private ViewHolder viewHolder;

	}

	/**
	 * Checks the sender's mobile and passcode for a cashout cancel, then opens an OTP popup that
	 * leads to VerfiyTask with CANCEL.
	 */
	public class ValidateCashoutTask extends AsyncTask<Void, Void, String>
	{
		private ProgressDialog pd;
		private String mMobile;
		private String mSendCode;
		private String mTransID;
		private Button btnSubmitCode;
		private EditText txtVerify;
		private ImageView imgClose;
		private TextView lblResendOTP;
		
		public ValidateCashoutTask(String mMobile, String mSendCode, String mTransID) 
		{
			this.mMobile = mMobile;
			this.mSendCode = mSendCode;
			this.mTransID = mTransID;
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
		protected String doInBackground(Void... params) 
		{
			SimpleDateFormat format = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();
			Map<String, String> requestMap = new HashMap<String, String>();
			requestMap.put("RequestTime", format.format(date));
			requestMap.put("ServerIP", AppUtils.getIPAddress(true));
			requestMap.put("TokenKey", prefs.getString("mToken", ""));
			requestMap.put("UserName", prefs.getString("mUserName", ""));
			// Transaction id comes from the constructor, captured when Submit was pressed.
			requestMap.put("TransactionId", mTransID);
			requestMap.put("MobileNo", mMobile);
			requestMap.put("SenderPasscode", mSendCode);

			Gson gson = new GsonBuilder().create();
			String mRequest = gson.toJson(requestMap,Map.class);

			String url = "https://203.0.113.10:847/DRService.svc/ValidatePasscodesCancelTransaction";
			return AppUtils.postHTPPRequest(url,mRequest);
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			try
			{
				pd.dismiss();
				Log.d("TAG" , "Cashout cancel response :: " + result);
				if(result != null)
				{
					JSONObject json = new JSONObject(result);
					String mErrorCode = json.getString(TAG_ERRORCODE);
					String mError = json.getString("ErrorDescription");
					String isValid = json.getString("IsValid");
					if(mErrorCode.equalsIgnoreCase("0"))
					{
						// When ErrorCode is "0" but IsValid is anything else, nothing is shown
						// after the progress dialog closes.
						if(isValid.equalsIgnoreCase("0"))
						{
							LayoutInflater mInflater = LayoutInflater.from(getActivity());
							verifyDialogView = mInflater.inflate(R.layout.popup_transaction_action, mViewGroup, false);
							// Stored in the shared field so VerfiyTask can dismiss this popup
							// after a successful cancel.
							popupWindow = new PopupWindow(verifyDialogView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
							popupWindow.showAtLocation(verifyDialogView, Gravity.CENTER, 0, 0);

							btnSubmitCode = (Button)verifyDialogView.findViewById(R.id.btnSubmit);
							imgClose = (ImageView)verifyDialogView.findViewById(R.id.imgClose);
							txtVerify = (EditText)verifyDialogView.findViewById(R.id.txtVerify);
							lblResendOTP = (TextView)verifyDialogView.findViewById(R.id.lblResendOTP);

							lblResendOTP.setOnClickListener(new View.OnClickListener()
							{

								@Override
								public void onClick(View v) 
								{
									popupWindow.dismiss();
									// Resends using the fragment's tranId, not mTransID; they
									// agree while the same row stays selected.
									new ResendOTP(tranId,"CANCEL", 0).execute();
								}
							});
							
							imgClose.setOnClickListener(new View.OnClickListener()
							{
								@Override
								public void onClick(View view) 
								{
									popupWindow.dismiss();
								}
							});
							
							btnSubmitCode.setOnClickListener(new View.OnClickListener() 
							{
								@Override
								public void onClick(View arg0) 
								{
									String mOTP = txtVerify.getText().toString().trim();
									
									// OTP must be exactly four characters.
									if(mOTP.length() > 0 && mOTP.length() == 4)
									{
										InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
												Context.INPUT_METHOD_SERVICE);
										imm.hideSoftInputFromWindow(btnSubmitCode.getWindowToken(), 0);
										new VerfiyTask(mOTP, mTransID, "CANCEL").execute();
									}
									else
									{
										AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_verfication));
									}
								}
							});
						}
					}
					else
					{
						// Non-zero codes show the server's ErrorDescription text.
						AppUtils.showAlert(getActivity(), mError, mViewGroup);
					}
				}
				else
				{
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
				}

			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Opens the date picker for "fromDate" or "toDate" and hands it the fragment's cal, labels and
	 * parent view.
	 */
	public void showDatePicker(String dialog_type) 
	{
		DatePickerFragment newFragment = new DatePickerFragment();
		newFragment.show(getFragmentManager(), dialog_type);
		mdialogType = dialog_type;
		// These assignments follow show() yet still land first, because show() only commits a
		// fragment transaction that runs later on the main thread, before onCreateDialog.
		newFragment.cal = cal; newFragment.mdialogType = dialog_type; newFragment.lblFromDate = lblFromDate; newFragment.lblToDate = lblToDate; newFragment.mViewGroup = mViewGroup;
	}

	/**
	 * Posts an OTP, or an empty code for a hold, with the requested status, then reruns the search
	 * on success.
	 */
	public class VerfiyTask extends AsyncTask<Void, Void, String>
	{
		private ProgressDialog pd;
		private String verifyCode, mtype;
		
		/**
		 * Only verifyCode and type are kept; the tranId argument is not stored.
		 */
		public VerfiyTask(String verifyCode, String tranId, String type) 
		{
			this.verifyCode = verifyCode;
			this.mtype = type;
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
		protected String doInBackground(Void... params) 
		{
			SimpleDateFormat format = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();
			Map<String, String> requestMap = new HashMap<String, String>();
			requestMap.put("RequestTime", format.format(date));
			requestMap.put("ServerIP", AppUtils.getIPAddress(true));
			requestMap.put("TokenKey", prefs.getString("mToken", ""));
			requestMap.put("UserName", prefs.getString("mUserName", ""));
			// Id and transfer mode are read from the fragment fields at run time, so they reflect
			// the row opened last.
			requestMap.put("TransactionId", tranId);
			requestMap.put("TransOTP", verifyCode);
			requestMap.put("TransactionStatus", mtype);
			requestMap.put("TransferMode", tranMode);

			Gson gson = new GsonBuilder().create();
			String mRequest = gson.toJson(requestMap,Map.class);

			String url = "https://203.0.113.10:847/DRService.svc/ValidateRefundCancelOTP";
			return AppUtils.postHTPPRequest(url,mRequest);
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			try
			{
				pd.dismiss();
				Log.d("TAG" , "Validate refund cancel response :: " + result);
				if(result != null)
				{
					JSONObject json = new JSONObject(result);
					String mErrorCode = json.getString(TAG_ERRORCODE);
					String mError = json.getString("ErrorDescription");

					if(mErrorCode.equalsIgnoreCase("0"))
					{
						// Only CANCEL and REFUND come from an OTP popup, so only they close the
						// shared one.
						if(mtype.equalsIgnoreCase("CANCEL") || mtype.equalsIgnoreCase("REFUND"))
						{
							popupWindow.dismiss();
						}
						// Clears and reloads so the list shows the updated status; the reload uses
						// the current labels and mobile field.
						mAdapter.clear();
						new ViewTransactionTask().execute();
					}
					else if(mErrorCode.equalsIgnoreCase("1"))
					{
						// Codes other than 0 and 1 show nothing.
						AppUtils.showAlert(getActivity(), mError, mViewGroup);
					}
				}
				else
				{
					popupWindow.dismiss();
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
				}

			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

	}

	/**
	 * Asks the server to send an OTP for a REFUND or CANCEL request, then opens the popup where
	 * the user enters it.
	 */
	public class ResendOTP extends AsyncTask<Void, Void, String>
	{
		private ProgressDialog pd;
		private String transId, type;
		int mPosition;

		public ResendOTP(String tranId, String type, int position) {
			this.transId = tranId;
			this.type = type;
			this.mPosition = position;
		}
		private Button btnSubmitCode;
		private EditText txtVerify;
		private ImageView imgClose;
		private TextView lblResendOTP;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(getActivity());
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) 
		{
			SimpleDateFormat format = new SimpleDateFormat(getActivity().getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();
			Map<String, String> requestMap = new HashMap<String, String>();
			requestMap.put("RequestTime", format.format(date));
			requestMap.put("ServerIP", AppUtils.getIPAddress(true));
			requestMap.put("TokenKey", prefs.getString("mToken", ""));
			requestMap.put("UserName", prefs.getString("mUserName", ""));
			// The id sent is the one given to the constructor.
			requestMap.put("RequestId", transId);
			requestMap.put("RequestType", type);

			Gson gson = new GsonBuilder().create();
			String mRequest = gson.toJson(requestMap,Map.class);

			String url = "https://203.0.113.10:847/DRService.svc/SendOTPRequest";
			return AppUtils.postHTPPRequest(url,mRequest);
		}

		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			try
			{
				pd.dismiss();
				Log.d("TAG" , "SEND OTP for view transaction response :: " + result);
				if(result != null)
				{
					JSONObject json = new JSONObject(result);
					String mErrorCode = json.getString(TAG_ERRORCODE);
					String mTranID = transId;
					// Codes other than 0 and 2 show no message.
					if(mErrorCode.equalsIgnoreCase("2"))
					{
						AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
					}
					else if(mErrorCode.equalsIgnoreCase("0"))
					{
						Bundle bundle = new Bundle();
						bundle.putString("TransactionId", mTranID);
						bundle.putString("MobileNumber", tranRecMobile);
						bundle.putString("CustomerName", custname);
						bundle.putString("TransactionStatus", tranStatus);
						bundle.putString("TransactionMode", tranMode);

						LayoutInflater mInflater = LayoutInflater.from(getActivity());
						verifyDialogView = mInflater.inflate(R.layout.popup_transaction_action, mViewGroup, false);
						// Replaces the shared popup field so VerfiyTask dismisses this popup on
						// success.
						popupWindow = new PopupWindow(verifyDialogView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
						popupWindow.showAtLocation(verifyDialogView, Gravity.CENTER, 0, 0);
						btnSubmitCode = (Button)verifyDialogView.findViewById(R.id.btnSubmit);
						imgClose = (ImageView)verifyDialogView.findViewById(R.id.imgClose);
						txtVerify = (EditText)verifyDialogView.findViewById(R.id.txtVerify);
						lblResendOTP = (TextView)verifyDialogView.findViewById(R.id.lblResendOTP);

						lblResendOTP.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v) 
							{
								popupWindow.dismiss();
								// Resends with the same type but the fragment's current tranId.
								new ResendOTP(tranId,type, 0).execute();
							}
						});
						
						imgClose.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view) 
							{
								popupWindow.dismiss();
							}
						});
						
						btnSubmitCode.setOnClickListener(new View.OnClickListener() 
						{
							@Override
							public void onClick(View v) 
							{
								String mOTP = txtVerify.getText().toString().trim();
								if(mOTP.length() > 0 && mOTP.length() == 4)
								{
									InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
											Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(btnSubmitCode.getWindowToken(), 0);
									// Passes this task's transId, though VerfiyTask sends the
									// fragment's tranId field instead.
									new VerfiyTask(mOTP, transId, type).execute();
								}
								else
								{
									AppUtils.showToast(getActivity(), getResources().getString(R.string.valid_verfication));
								}
							}
						});
					}
				}
				else
				{
					AppUtils.showAlert(getActivity(), getResources().getString(R.string.service_check), mViewGroup);
				}

			}catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}

	}
}
