/*
 * Shows a searchable list of past transactions and lets the user query each one's status through
 * MainTransactionActivity. A search type from the spinner, a from/to date range (three days ago to
 * today by default) and a typed value are posted as JSON by a background task, and the returned
 * array fills transactionModelList, which CustomViewTransactionAdapter displays. Each row's button
 * starts MainTransactionActivity with an encrypted request and header, and onActivityResult
 * decrypts the returned result and shows it in a dialog. The fields mobile and searchId are
 * written on the UI thread and read by the task.
 */
package com.dortalio.neo.aeps;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvario.finosdk.activity.MainTransactionActivity;
import com.ralvario.finosdk.encryption.AES_BC;
import com.ralvario.finosdk.helpers.Utils;
import com.ralvario.finosdk.models.ErrorSingletone;
import com.google.gson.GsonBuilder;
import com.dortalio.neo.R;
import com.dortalio.neo.models.AEPSModel;
import com.dortalio.neo.util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewAEPSTransaction extends AppCompatActivity implements
		DatePickerDialog.OnDateSetListener {
	/**
	 * Whole-string match of zero to ten digits, so "98765" and the empty string match while "98a"
	 * does not.
	 */
	private static final Pattern MOBILE_PATTERN = Pattern
			.compile("[0-9]{0,10}");
	CustomViewTransactionAdapter mAdapter;

	/**
	 * Backing list for mAdapter; the task appends parsed rows here and mAdapter.clear() empties it
	 * before each new search.
	 */
	ArrayList<AEPSModel> transactionModelList;
	private AppCompatSpinner spnrSearchBy;
	private Button btnSearch, btnFromDate, btnToDate;
	private TextView lblFromDate, lblToDate;
	private EditText txtMob;
	private ListView listTransaction;

	/**
	 * mobile is captured on each Search click and sent as SearchByIdValue; mdialogType records
	 * which date label the next picker result fills.
	 */
	private String mobile, mdialogType;
	private int year, monthOfYear, dayOfMonth;
	/**
	 * Guards the default date fill in onCreate and becomes 1 once it has run.
	 */
	private int initCount = 0;
	/**
	 * One-based spinner choice sent as SearchById; stays 0 until the spinner listener first fires.
	 */
	private int searchId = 0;
	/**
	 * Reference point for the future-date check in onDateSet; showDatePicker resets it before each
	 * dialog.
	 */
	private Calendar cal;
	private SimpleDateFormat dateFormat;
	private SharedPreferences prefs;

	/**
	 * Returns true for up to ten digits, including an empty string.
	 */
	protected boolean CheckMbile(String mobile) {
		return MOBILE_PATTERN.matcher(mobile).matches();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_aeps_transaction);
		prefs = getSharedPreferences("app_prefs", MODE_PRIVATE);
		// The same resource pattern formats the default labels and parses them back before a
		// search.
		dateFormat = new SimpleDateFormat(
				getResources().getString(R.string.tran_date_format));
		Date d1 = new Date();
		cal = Calendar.getInstance();
		long time = cal.getTimeInMillis();
		findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		transactionModelList = new ArrayList<AEPSModel>();
		mAdapter = new CustomViewTransactionAdapter(this, transactionModelList);
		txtMob = (EditText) findViewById(R.id.txtDetails);
		spnrSearchBy = (AppCompatSpinner) findViewById(R.id.spnrSearchBy);
		btnFromDate = (Button) findViewById(R.id.btnFromDate);
		btnToDate = (Button) findViewById(R.id.btnToDate);
		lblFromDate = (TextView) findViewById(R.id.lblFromDate);
		lblToDate = (TextView) findViewById(R.id.lblToDate);
		listTransaction = (ListView) findViewById(R.id.listTransaction);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		// date set in date fields
		if (initCount == 0) {
			// 1000*60*60*24 is 86,400,000 ms, one day; multiplying by 3L gives a long three-day
			// offset.
			lblFromDate.setText(dateFormat
					.format(time - (1000 * 60 * 60 * 24 * 3L)));
			lblToDate.setText(dateFormat.format(d1));
			initCount++;
		}
		String[] options = getResources().getStringArray(R.array.aeps_options);

		ArrayAdapter<String> adp1 = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, options);
		adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spnrSearchBy.setAdapter(adp1);
		spnrSearchBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Spinner positions start at 0, so the first option becomes searchId 1.
				searchId = position + 1;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mobile = txtMob.getText().toString().trim();
				// Either label blank stops the search with a toast.
				if (lblFromDate.getText().toString().trim().length() == 0
						|| lblToDate.getText().toString().trim().length() == 0) {
					AppUtils.showToast(ViewAEPSTransaction.this,
							getResources().getString(R.string.select_date));
					return;
				}
				if (lblFromDate.getText().toString().trim().length() == 0
						&& lblToDate.getText().toString().trim().length() == 0) {
					if (mobile.length() != 10)
						AppUtils.showToast(
								ViewAEPSTransaction.this,
								getResources().getString(R.string.valid_mobile));
					else if (!CheckMbile(mobile))
						AppUtils.showToast(
								ViewAEPSTransaction.this,
								getResources().getString(R.string.valid_mobile));
					else if (Integer.parseInt(Character.toString(mobile
							.charAt(0))) <= 6)
						AppUtils.showToast(
								ViewAEPSTransaction.this,
								getResources().getString(R.string.valid_mobile));
					else {
						mAdapter.clear();
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(btnSearch.getWindowToken(),
								0);
						new ViewTransactionTask().execute();
					}
				} else {
					// Both labels are parsed with dateFormat; a from-date later than the to-date
					// shows an alert, equal dates pass, and a parse failure is only printed, so no
					// search runs.
					try {
						Date firstDate = dateFormat.parse(lblFromDate.getText()
								.toString());
						Date secondDate = dateFormat.parse(lblToDate.getText()
								.toString());
						if (firstDate.after(secondDate)
								|| secondDate.before(firstDate)) {
							AppUtils.showAlert(
									ViewAEPSTransaction.this,
									getResources().getString(
											R.string.select_date));
							return;
						}
						// Clears results of the previous search so rows from two queries never
						// mix, then hides the keyboard.
						mAdapter.clear();
						InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(btnSearch.getWindowToken(),
								0);
						// A fresh task is needed for each search because an AsyncTask instance can
						// execute only once.
						new ViewTransactionTask().execute();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		btnFromDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker("fromDate");
			}
		});
		btnToDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePicker("toDate");
			}
		});
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// handle date selection here.
		Calendar c = Calendar.getInstance();
		// Both c and cal carry the same +1 month offset, so they compare like with like; cal holds
		// today plus one day, so today passes and dates beyond tomorrow are rejected.
		c.set(view.getYear(), view.getMonth() + 1, view.getDayOfMonth());
		// Any dialog type other than "fromDate" fills the to-date label.
		if (mdialogType.equalsIgnoreCase("fromDate")) {
			if (c.after(cal))
				AppUtils.showAlert(ViewAEPSTransaction.this,
						getResources().getString(R.string.future_date));
			else
				lblFromDate.setText(new StringBuilder().append(
						view.getDayOfMonth()).append("/")
						.append(view.getMonth() + 1).append("/")
						.append(view.getYear()));
		} else {
			if (c.after(cal))
				AppUtils.showAlert(ViewAEPSTransaction.this,
						getResources().getString(R.string.future_date));
			else
				lblToDate.setText(new StringBuilder().append(
						view.getDayOfMonth()).append("/")
						.append(view.getMonth() + 1).append("/")
						.append(view.getYear()));
		}
	}

	/**
	 * Opens a picker preset to today; Calendar.MONTH is zero-based, which DatePickerDialog also
	 * expects.
	 */
	public void showDatePicker(String dt) {
		final Calendar c1 = Calendar.getInstance();
		year = c1.get(Calendar.YEAR);
		monthOfYear = c1.get(Calendar.MONTH);
		dayOfMonth = c1.get(Calendar.DAY_OF_MONTH);
		mdialogType = dt;
		// Moves the future-date limit to today plus one day, in the same shifted-month form
		// onDateSet builds.
		cal.set(year, monthOfYear + 1, dayOfMonth + 1);
		DatePickerDialog dp = new DatePickerDialog(this, this, year,
				monthOfYear, dayOfMonth);
		dp.show();
	}

	/**
	 * Shows a non-cancelable progress dialog, posts the query off the UI thread, then parses the
	 * response into the list on the UI thread.
	 */
	private class ViewTransactionTask extends
			AsyncTask<Void, Void, String> {
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = new ProgressDialog(ViewAEPSTransaction.this);
			pd.setMessage(getResources().getString(R.string.loading));
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... arg) {
			String fromdt = "\n" + lblFromDate.getText().toString() + "/";
			String todt = "\n" + lblToDate.getText().toString() + "/";

			String msg = "";
			SimpleDateFormat requiredDateTimeFormat = new SimpleDateFormat(
					getResources().getString(R.string.DateTimeFormate));
			Date date = new Date();
			String currentDateTimeString = requiredDateTimeFormat
					.format(date);

			// Request body; TokenKey and UserName fall back to empty strings when absent from
			// preferences, and FromDate/ToDate are sent as the label text.
			Map<String, Object> paramMap = new HashMap<String, Object>();
			paramMap.put("RequestTime", currentDateTimeString);
			paramMap.put("ServerIP", AppUtils.getIPAddress(true));
			paramMap.put("TokenKey", prefs.getString("mToken", ""));
			paramMap.put("UserName", prefs.getString("mUserName", ""));
			paramMap.put("SearchById", searchId);
			paramMap.put("StatusId", "");
			paramMap.put("SearchByIdValue", mobile);
			paramMap.put("FromDate", lblFromDate.getText().toString());
			paramMap.put("ToDate", lblToDate.getText().toString());

			// Gson serializes the map as a single JSON object.
			String myJSON = new GsonBuilder().create().toJson(paramMap,
					Map.class);
			String urlFindTransaction = "https://aeps-service.example/NationalAEPS/AEPSService.svc/GetTransactions";

			// onPostExecute treats a null result as a service failure and shows an alert.
			msg = AppUtils.postHTPPRequest(urlFindTransaction, myJSON);

			Log.d("TAG", "Request URL :: " + urlFindTransaction);
			Log.d("TAG", "Response:: " + msg);

			return msg;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				// Dismissed first so the dialog closes even when parsing throws.
				pd.dismiss();
				if (result != null) {
					// The response must be a top-level JSON array; any other text throws
					// JSONException, caught below, and nothing is listed, while an empty array
					// gives a "No Data found" toast.
					JSONArray array = new JSONArray(result);
					if (array.length() == 0)
						AppUtils.showToast(ViewAEPSTransaction.this,
								"No Data found");
					else {
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							int _statusId = 0;
							int _amount = 0;
							int _transactionId = 0;
							int _serviceCharge = 0;
							String _transactionDateTime = "";
							String _mobile = "";
							String _RRN = "";
							String _bankName = "";
							// Each element needs all eight keys; a missing one throws, ending the
							// loop with earlier rows already added but the adapter not refreshed.
							_statusId = obj.getInt("StatusId");
							_amount = obj.getInt("Amount");
							_transactionId = obj.getInt("TransactionId");
							_transactionDateTime = obj.getString("TransactionDateTime");
							_mobile = obj.getString("Mobile");
							_RRN = obj.getString("RRN");
							_bankName = obj.getString("BankName");
							_serviceCharge = obj.getInt("ServiceCharge");

							AEPSModel transactionModel = new AEPSModel(_amount,
									_bankName, _mobile, _RRN, _serviceCharge,
									_statusId, _transactionDateTime, _transactionId);
							transactionModelList.add(transactionModel);
						}
						// The adapter is attached after the first successful parse and notified so
						// the new rows draw.
						listTransaction.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}
				} else
					AppUtils.showAlert(ViewAEPSTransaction.this,
							getResources().getString(R.string.service_check));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Binds AEPSModel rows to row_aeps_min_details, reusing recycled views through a ViewHolder
	 * stored in each row's tag.
	 */
	public class CustomViewTransactionAdapter extends ArrayAdapter<AEPSModel> {

		/**
		 * Reassigned from the row's tag on every getView call, so it only ever holds the holder of
		 * the row being bound.
		 */
		private ViewHolder viewHolder;

		public CustomViewTransactionAdapter(Context context,
				ArrayList<AEPSModel> transactionModel) {
			super(context, 0, transactionModel);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final AEPSModel mTransactionModel = getItem(position);

			// Inflates and caches view lookups only when there is no recycled view to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.row_aeps_min_details, parent, false);

				viewHolder = new ViewHolder();

				viewHolder.lblTransId = (TextView) convertView
						.findViewById(R.id.lblTransId);
				viewHolder.lblDate = (TextView) convertView
						.findViewById(R.id.dateTime);
				viewHolder.lblAmount = (TextView) convertView
						.findViewById(R.id.amount);
				viewHolder.lblStatus = (TextView) convertView
						.findViewById(R.id.status);
				viewHolder.btnCheckStatus = (Button) convertView
						.findViewById(R.id.btnCheckStatus);
				convertView.setTag(viewHolder);
			}

			viewHolder = (ViewHolder) convertView.getTag();
			if (mTransactionModel != null) {
				viewHolder.lblDate.setText(mTransactionModel.transactionDateTime);
				viewHolder.lblTransId.setText(String
						.valueOf(mTransactionModel.transactionId));
				viewHolder.lblAmount.setText(getResources().getString(
						R.string.Rs)
						+ String.valueOf(mTransactionModel.amount));

				// Status codes 0 to 3 map to labels; any other code leaves whatever text a
				// recycled row last showed.
				if (mTransactionModel.statusId == 0)
					viewHolder.lblStatus.setText("Pending");
				else if (mTransactionModel.statusId == 1)
					viewHolder.lblStatus.setText("Success");
				else if (mTransactionModel.statusId == 2)
					viewHolder.lblStatus.setText("Failure");
				else if (mTransactionModel.statusId == 3)
					viewHolder.lblStatus.setText("In Dispute");
			}

			// Reset on every bind so a recycled row's button acts on the transaction currently
			// shown.
			viewHolder.btnCheckStatus
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							callSDKActivity(mTransactionModel.transactionId);
						}
					});

			return convertView;
		}

		public class ViewHolder {
			TextView lblTransId;
			TextView lblDate;
			TextView lblAmount;
			TextView lblStatus;
			Button btnCheckStatus;
		}

	}

	/**
	 * Request code 2 is what onActivityResult checks for; ReturnTime is passed as is.
	 */
	private void callSDKActivity(int transId) {
		Intent i = new Intent(ViewAEPSTransaction.this,
				MainTransactionActivity.class);
		// Encrypted request
		i.putExtra("RequestData", getEncryptedRequest(transId));
		// Encrypted header
		i.putExtra("HeaderData", getEncryptedHeader());
		i.putExtra("ReturnTime", 5);
		startActivityForResult(i, 2);
	}

	/**
	 * Builds the status request with the merchant id from preferences and transId as ClientRefID,
	 * then encrypts it; any exception returns the empty string instead.
	 */
	public String getEncryptedRequest(int transId) {
		String encryptedRequest = "";
		// Plain JSON request string
		JSONObject reqJSon = new JSONObject();
		try {
			// Form JSon request
			reqJSon.put("MerchantId", prefs.getString("mobile", ""));
			reqJSon.put("SERVICEID", "154");
			reqJSon.put("RETURNURL",
					"https://partner.finopaymentbank.in/PaymentBankBCAPI/pg/PgHandler.ashx");
			reqJSon.put("Version", "1000");
			reqJSon.put("Amount", "0");
			reqJSon.put("ClientRefID", transId);
			// Encryption of request
			encryptedRequest = AES_BC.getInstance().encryptEncode(reqJSon.toString(),
					"YOUR_TRANSACTION_ENC_KEY");
			encryptedRequest = Utils.replaceNewLine(encryptedRequest);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return encryptedRequest;
	}

	/**
	 * Encrypts the fixed auth fields; a JSONException leaves the result empty.
	 */
	private static String getEncryptedHeader() {
		// Plain JSon header string
		JSONObject headJSon = new JSONObject();
		String encryptedHead = "";
		try {
			// Form JSon header
			headJSon.put("AuthKey", "<AUTH_KEY>");
			headJSon.put("ClientId", "<CLIENT_ID>");
			// Encryption of header
			encryptedHead = AES_BC.getInstance().encryptEncode(headJSon.toString(),
					"<HEADER_KEY>");
			encryptedHead = Utils.replaceNewLine(encryptedHead);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return encryptedHead;
	}

	@Override
	/**
	 * Here data received back from Main Transaction Activity. Handle as per need
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results for request code 2 are handled; the presence of
		// DeviceConnectionDtls chooses between the transaction branch and the device-connection
		// branch below.
		if (data != null & resultCode == RESULT_OK && requestCode == 2 && !data.hasExtra("DeviceConnectionDtls")) {

			if (data.hasExtra("ClientResponse")) {
				String encResp = data.getStringExtra("ClientResponse");
				// Decrypted with the same key used to encrypt the request.
				String resp = AES_BC.getInstance().decryptDecode(Utils.replaceNewLine(encResp),
						"YOUR_TRANSACTION_ENC_KEY");
				JSONObject jsonResp = null;
				try {
					jsonResp = new JSONObject(resp);
					// Only responses with a non-empty BankName are shown; a missing key throws and
					// is caught below.
					if (!TextUtils.isEmpty(jsonResp.getString("BankName"))) {
						String status = jsonResp.getString("Status");
						if (status.equalsIgnoreCase("Success")) {

						} else if (status.equalsIgnoreCase("Failure"))

						{

						}
						String rrn = jsonResp.getString("RRN");
						// get plus valueOf accepts the amount whether it arrives as a number or a
						// string.
						String amount = String.valueOf(jsonResp.get("Amount"));
						String adhaarNo = String.valueOf(jsonResp.get("AdhaarNo"));
						Utils.showOneBtnDialog(ViewAEPSTransaction.this, "Info", "Status : " + status + "\nRRN : " + rrn + "\nAmount : " + amount, false);

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (data.hasExtra("ErrorDtls")) {
				// If there is any error in SDK then this method will be
				// executed
				String errMsg = data.getStringExtra("ErrorDtls");

				if (!errMsg.equalsIgnoreCase("")) {
					try {
						// Splits on a literal pipe and shows the first part; a non-empty string
						// always yields at least one part.
						String[] arr = errMsg.split("\\|");
						if (arr.length > 0) {
							Utils.showOneBtnDialog(ViewAEPSTransaction.this, "Info",
									"Error Message : " + arr[0], false);
						}
					} catch (ArrayIndexOutOfBoundsException e) {
						e.printStackTrace();
					}
				}
			}
			// Runs after every non-device result, whichever extra was present.
			ErrorSingletone.getFreshInstance();
		} else if (data != null & resultCode == RESULT_OK && requestCode == 2
				&& data.hasExtra("DeviceConnectionDtls")) {
			String deviceConnectionVal = data.getStringExtra("DeviceConnectionDtls");

			if (!deviceConnectionVal.equalsIgnoreCase("")) {
				try {
					String[] arr = deviceConnectionVal.split("\\|");
					// Needs at least two pipe-separated parts, shown as status and details;
					// otherwise nothing is displayed.
					if (arr.length > 1) {
						Utils.showOneBtnDialog(ViewAEPSTransaction.this, "Info",
								"Status : " + arr[0] + "\nDetails : " + arr[1],
								false);
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
